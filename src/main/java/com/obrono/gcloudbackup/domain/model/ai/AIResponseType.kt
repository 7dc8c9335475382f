/*
 * Ties each response type to its string value.
 */
package com.obrono.gcloudbackup.domain.model.ai

enum class AIResponseType(val value: String) {
    PHOTO_SEARCH("photo_search"),
    HELP("help"),
    CONVERSATION("conversation");

    companion object {
        fun fromValue(value: String): AIResponseType {
            // Lookup is an exact, case-sensitive match, and unknown strings become CONVERSATION.
            return AIResponseType.entries.find { it.value == value } ?: CONVERSATION
        }
    }
}
