/*
 * Logs the outcome of a clear-history request: success at debug level, and failure with its
 * message at error level. Loading and other states are ignored, and no UI state is changed.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * FlowCollector for clearHistory() result.
 */
internal class ClearHistoryCollector : FlowCollector<RequestState<Unit>> {
    override suspend fun emit(value: RequestState<Unit>) {
        when (value) {
            is RequestState.Success -> {
                Timber.tag("AIChat").d("Chat history cleared successfully")
            }
            is RequestState.Error -> {
                Timber.tag("AIChat").e("Failed to clear chat history on server: ${value.message}")
            }
            else -> {}
        }
    }
}
