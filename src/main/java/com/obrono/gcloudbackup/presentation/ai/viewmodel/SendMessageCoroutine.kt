/*
 * Posts the user's text to the chat, adds a placeholder typing entry, then calls the chat use case
 * and hands every emitted state to SendMessageResultCollector. The user message is added to the UI
 * state and saved before the backend call starts. The collector receives the trimmed text so it
 * can reuse it as a search prompt.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.MessageType
import kotlinx.coroutines.flow.update
import timber.log.Timber
import java.util.UUID

/**
 * Send a message to AI
 */
internal suspend fun AIChatViewModel.sendMessageCoroutine(trimmedMessage: String) {
    // Add user message
    val userMessage = ChatMessage(
        id = UUID.randomUUID().toString(),
        content = trimmedMessage,
        isUser = true,
        timestamp = System.currentTimeMillis(),
        type = MessageType.TEXT
    )

    // Clears the input, sets isLoading and hides the welcome view in one update, before any
    // backend work begins.
    _uiState.update { state ->
        state.copy(
            messages = state.messages + userMessage,
            currentInput = "",
            isLoading = true,
            showWelcome = false
        )
    }

    // Save user message
    saveMessage(userMessage)
    triggerScrollToBottom()

    // Add typing indicator
    val typingIndicator = ChatMessage(
        id = "typing",
        content = "",
        isUser = false,
        timestamp = System.currentTimeMillis(),
        type = MessageType.LOADING
    )

    // The typing entry uses the fixed id "typing" rather than a UUID like the user message.
    _uiState.update { state ->
        state.copy(messages = state.messages + typingIndicator)
    }

    // Scroll to bottom to show typing indicator
    triggerScrollToBottom()

    // Call the backend
    Timber.tag("AIChat").d("sendMessage: Calling sendAIChatMessageUseCase...")
    // collect suspends until the use case flow completes, so this function returns only after
    // every emitted state has been handled.
    sendAIChatMessageUseCase(trimmedMessage).collect(SendMessageResultCollector(this, trimmedMessage))
}
