package com.obrono.gcloudbackup.domain.model.ai

/**
 * Type of a chat message.
 */
enum class MessageType {
    /**
     * Reordering or inserting entries changes each ordinal and the order values() returns.
     */
    TEXT, PHOTO_SEARCH, HELP, ERROR, LOADING, CONVERSATION
}
