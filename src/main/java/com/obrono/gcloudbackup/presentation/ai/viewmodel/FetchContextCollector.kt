/*
 * Logs the result of an AI context fetch under Timber's default tag. On success it logs the cached
 * flag and the label and face counts, and on failure it logs the error message.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AIContextResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * FlowCollector for fetchContext() result.
 */
internal class FetchContextCollector : FlowCollector<RequestState<AIContextResult>> {
    override suspend fun emit(value: RequestState<AIContextResult>) {
        // Loading and any other state fall through to the empty branch, so nothing is logged for
        // them.
        when (value) {
            is RequestState.Success -> {
                Timber.d("AI context fetched: cached=${value.data.cached}, labels=${value.data.labelsCount}, faces=${value.data.facesCount}")
            }
            is RequestState.Error -> {
                Timber.e("Failed to fetch AI context: ${value.message}")
            }
            else -> {}
        }
    }
}
