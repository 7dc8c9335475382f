/*
 * Merges each emitted chat history into the view model's UI state and keeps any message with id
 * "typing" at the end of the list. The welcome flag is set only when nothing at all is shown. When
 * a history that held real messages becomes empty, the collector asks the view model to fetch the
 * welcome screen again.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * FlowCollector for observeChatHistory() — collects chat history Flow.
 * Uses atomic update {} to keep an existing typing indicator.
 */
internal class ChatHistoryCollector(
    private val viewModel: AIChatViewModel
) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        Timber.tag("AIChat").d("Chat history updated: ${value.size} messages")
        // Read before the update and with the typing entry ignored, so it describes the history as
        // it was before this emission.
        val hadMessages = viewModel._uiState.value.messages.any { it.id != "typing" }
        viewModel._uiState.update { state ->
            // Preserve typing indicator
            val typingMsg = state.messages.find { it.id == "typing" }
            // For example, 3 stored messages plus a typing entry give 4 messages, with the typing
            // entry last.
            val newMessages = if (typingMsg != null) value + typingMsg else value
            state.copy(
                messages = newMessages,
                showWelcome = value.isEmpty() && typingMsg == null
            )
        }
        // Fetches only when a non-empty history becomes empty. An empty first emission with no
        // earlier messages does not refetch.
        if (hadMessages && value.isEmpty()) {
            Timber.tag("AIChat").d("Chat history cleared — fetching welcome screen")
            viewModel.fetchWelcome()
        }
    }
}
