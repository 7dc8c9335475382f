/*
 * One chat entry, flagged as from the user or not, optionally carrying a search result or help
 * links.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class ChatMessage(
    val id: String,
    val content: String,
    val isUser: Boolean,
    val timestamp: Long,
    val type: MessageType,
    val searchResult: PhotoSearchResult? = null,
    val helpLinks: List<HelpLink>? = null
)
