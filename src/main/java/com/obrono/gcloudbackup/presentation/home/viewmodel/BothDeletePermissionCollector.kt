/*
 * Reacts to each BothDeletionResult emitted after the user answers the delete permission prompt:
 * every result is first published to the view model's _bothDeleteState, and then the subtype
 * decides what else happens. Progress and intermediate results are only logged. Every terminal
 * result (BothSuccess, PartialSuccess, LocalFailure, ServerFailure) clears
 * _pendingBothDeleteFileIds, waits, and then resets the state to null, so the outcome stays
 * visible for a limited time.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Custom FlowCollector for handling permission result with BothDeletionResult
 */
class BothDeletePermissionCollector(
    private val viewModel: HomeTabViewModel
) : FlowCollector<BothDeletionResult> {
    override suspend fun emit(result: BothDeletionResult) {
        // Published before the when, so every subtype, PermissionRequired included, reaches the
        // state holder.
        viewModel._bothDeleteState.value = result

        when (result) {
            is BothDeletionResult.LocalInProgress -> {
                Timber.d("HomeTabViewModel: Both deletion permission result - local phase in progress")
            }

            is BothDeletionResult.LocalSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion permission result - local phase successful")
            }

            is BothDeletionResult.ServerInProgress -> {
                Timber.d("HomeTabViewModel: Both deletion permission result server phase: $result")
            }

            is BothDeletionResult.ServerSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion permission result server phase: $result")
            }

            is BothDeletionResult.BothSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion permission result - completely successful")
                // Pending IDs are cleared before the delay, so they are gone as soon as the
                // terminal result arrives rather than after it has been shown.
                viewModel._pendingBothDeleteFileIds.value = null
                // Clear state after a delay
                kotlinx.coroutines.delay(2000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.PartialSuccess -> {
                Timber.w("HomeTabViewModel: Both deletion permission result - partial success: local: ${result.localSuccess}, server: ${result.serverMessage}")
                viewModel._pendingBothDeleteFileIds.value = null
                // Clear state after a longer delay
                kotlinx.coroutines.delay(3000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.LocalFailure -> {
                Timber.e("HomeTabViewModel: Both deletion permission result failed")
                viewModel._pendingBothDeleteFileIds.value = null
                // Clear state after a longer delay
                kotlinx.coroutines.delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.ServerFailure -> {
                Timber.e("HomeTabViewModel: Both deletion permission result failed")
                viewModel._pendingBothDeleteFileIds.value = null
                // Clear state after a longer delay
                kotlinx.coroutines.delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.PermissionRequired -> {
                // This shouldn't happen in permission result handling
                Timber.w("HomeTabViewModel: Unexpected permission required in permission result handler")
            }
        }
    }
}
