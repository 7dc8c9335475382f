/*
 * Turns each photo search result into a bot chat message in the view model's UI state. On success
 * or error it removes the typing indicator and builds a message with a new random id. It then
 * either swaps that message in for the placeholder whose id is pendingSearchMessageId or, when
 * none is set, appends it. Finally it clears loading, scrolls to the bottom and resets
 * pendingSearchMessageId. Only successful results go to saveMessage.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.MessageType
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * FlowCollector for executePhotoSearch() result.
 */
internal class PhotoSearchCollector(
    private val viewModel: AIChatViewModel
) : FlowCollector<RequestState<PhotoSearchResult>> {
    override suspend fun emit(value: RequestState<PhotoSearchResult>) {
        // Any other state falls to the empty branch and changes nothing, so the typing indicator
        // stays until Success or Error arrives.
        when (value) {
            is RequestState.Success -> {
                Timber.tag("AIChat").d("executePhotoSearch: SUCCESS - message=${value.data.message}, totalCount=${value.data.totalCount}, files=${value.data.files.size}")
                with(viewModel) { removeTypingIndicator() }
                val resultMessage = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    content = value.data.message,
                    isUser = false,
                    timestamp = System.currentTimeMillis(),
                    type = MessageType.PHOTO_SEARCH,
                    searchResult = value.data
                )

                viewModel._uiState.update { state ->
                    val updatedMessages = if (viewModel.pendingSearchMessageId != null) {
                        // If no message has the pending id, map leaves the list unchanged, and the
                        // result message does not appear in the UI state.
                        state.messages.map {
                            if (it.id == viewModel.pendingSearchMessageId) resultMessage else it
                        }
                    } else {
                        state.messages + resultMessage
                    }
                    // The raw search data is also kept as pendingSearchResult, alongside the copy
                    // carried by the message's searchResult.
                    state.copy(
                        messages = updatedMessages,
                        isLoading = false,
                        pendingSearchResult = value.data
                    )
                }

                with(viewModel) { triggerScrollToBottom() }
                // Reset only after the update, because the update lambda reads
                // pendingSearchMessageId. Clearing it earlier would make the result append instead
                // of replacing the placeholder.
                viewModel.pendingSearchMessageId = null

                // Called last, after the UI state already holds the message.
                with(viewModel) { saveMessage(resultMessage) }
            }

            is RequestState.Error -> {
                Timber.tag("AIChat").e("executePhotoSearch: ERROR - ${value.message}")
                with(viewModel) { removeTypingIndicator() }
                val errorMessage = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    content = value.message,
                    isUser = false,
                    timestamp = System.currentTimeMillis(),
                    type = MessageType.ERROR
                )

                viewModel._uiState.update { state ->
                    val updatedMessages = if (viewModel.pendingSearchMessageId != null) {
                        state.messages.map { if (it.id == viewModel.pendingSearchMessageId) errorMessage else it }
                    } else {
                        state.messages + errorMessage
                    }
                    // Copies the request's errorInfo into the state and leaves pendingSearchResult
                    // as it was.
                    state.copy(
                        messages = updatedMessages,
                        isLoading = false,
                        errorInfo = value.errorInfo
                    )
                }

                with(viewModel) { triggerScrollToBottom() }
                // This branch does not call saveMessage, so the error message exists only in the
                // UI state.
                viewModel.pendingSearchMessageId = null
            }

            else -> {}
        }
    }
}
