/*
 * Publishes each both-delete result into the view model's state so the UI can show it. For
 * success, partial success and either failure, it clears the pending file ids and resets the state
 * to null after a pause.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collector for the both-delete permission result flow.
 */
internal class BothDeletePermissionCollector(
    private val viewModel: AISearchResultsViewModel,
) : FlowCollector<BothDeletionResult> {
    override suspend fun emit(value: BothDeletionResult) {
        // Assigned before the branch so every variant is published, including those the when
        // ignores.
        viewModel._bothDeleteState.value = value

        when (value) {
            is BothDeletionResult.BothSuccess -> {
                Timber.tag("AISearchResultsVM").d("Both deletion permission result - successful")
                viewModel._pendingBothDeleteFileIds.value = null
                // emit does not return until the pause ends, so no further result is taken
                // meanwhile. Partial success waits 3000 ms and failures wait 5000 ms.
                delay(2000)
                viewModel._bothDeleteState.value = null
            }
            is BothDeletionResult.PartialSuccess -> {
                viewModel._pendingBothDeleteFileIds.value = null
                delay(3000)
                viewModel._bothDeleteState.value = null
            }
            is BothDeletionResult.LocalFailure,
            is BothDeletionResult.ServerFailure -> {
                viewModel._pendingBothDeleteFileIds.value = null
                delay(5000)
                viewModel._bothDeleteState.value = null
            }
            else -> { }
        }
    }
}
