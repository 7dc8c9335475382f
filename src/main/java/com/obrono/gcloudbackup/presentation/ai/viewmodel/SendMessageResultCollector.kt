/*
 * Turns each request state from the chat use case into chat changes on the view model. On success
 * the response type picks the path: a photo search stores the criteria, prompt and AI message id
 * on the model, replaces the typing entry with the AI's text followed by a fresh typing entry, and
 * then starts the search. Help and conversation replies each add one AI message of the matching
 * type. An error replaces the typing entry with an error message and clears isLoading; any other
 * state is ignored.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIResponseType
import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.MessageType
import com.obrono.gcloudbackup.domain.repository.AIChatResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Flow collector for sendMessage.
 */
internal class SendMessageResultCollector(
    private val model: AIChatViewModel,
    private val trimmedMessage: String
) : FlowCollector<RequestState<AIChatResult>> {
    override suspend fun emit(value: RequestState<AIChatResult>) {
        when (value) {
            is RequestState.Success -> {
                val result = value.data
                val responseType = AIResponseType.fromValue(result.responseType)
                Timber.tag("AIChat").d("sendMessage: SUCCESS - responseType=${result.responseType}, message=${result.message}")
                // searchCriteria may be null, so its labels are read with a safe call and log as
                // null when absent.
                Timber.tag("AIChat").d("sendMessage: searchCriteria labels=${result.searchCriteria?.labels}")

                when (responseType) {
                    AIResponseType.PHOTO_SEARCH -> {
                        Timber.tag("AIChat").d("sendMessage: Handling PHOTO_SEARCH response")
                        // Save search criteria and prompt
                        model.pendingSearchCriteria = result.searchCriteria
                        // The stored prompt is the user's trimmed text, not the AI's reply.
                        model.pendingSearchPrompt = trimmedMessage

                        // Remove the typing indicator
                        model.removeTypingIndicator()

                        // Add the AI's message
                        val aiMessageId = model.addAIMessage(result.message, MessageType.TEXT, false)
                        model.pendingSearchMessageId = aiMessageId

                        // Add a new typing indicator
                        val newTypingMessage = ChatMessage(
                            id = "typing",
                            content = "",
                            isUser = false,
                            timestamp = System.currentTimeMillis(),
                            type = MessageType.LOADING
                        )
                        // A new typing entry replaces the one removed above and is added after the
                        // AI message, so the indicator shows last in the list.
                        model._uiState.update { state ->
                            state.copy(messages = state.messages + newTypingMessage)
                        }

                        // Scroll to bottom to show typing indicator
                        model.triggerScrollToBottom()

                        // Execute the search
                        model.executePhotoSearch(result.searchCriteria)
                    }
                    AIResponseType.HELP -> {
                        Timber.tag("AIChat").d("sendMessage: Handling HELP response")
                        model.addAIMessage(result.message, MessageType.HELP)
                    }
                    AIResponseType.CONVERSATION -> {
                        Timber.tag("AIChat").d("sendMessage: Handling CONVERSATION response")
                        model.addAIMessage(result.message, MessageType.CONVERSATION)
                    }
                }
            }
            is RequestState.Error -> {
                Timber.tag("AIChat").e("sendMessage: ERROR - ${value.message}")
                // The typing entry is removed first so the error message takes its place at the
                // end of the list.
                model.removeTypingIndicator()
                model.addErrorMessage(value.message)
                // isLoading is cleared here directly because no AI reply follows on this path.
                model._uiState.update { it.copy(isLoading = false) }
            }
            else -> {}
        }
    }
}
