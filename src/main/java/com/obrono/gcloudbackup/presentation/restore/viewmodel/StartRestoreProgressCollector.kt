/*
 * Collects RestoreProgress values into ContactPreviewViewModel's state, logging each one. On the
 * COMPLETED phase it also clears the selected contact indices, turns off restoring and cancelling,
 * and marks the restore as completed.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class StartRestoreProgressCollector(
    private val viewModel: ContactPreviewViewModel
) : FlowCollector<RestoreProgress> {

    override suspend fun emit(progress: RestoreProgress) {
        Timber.d("Restore progress: ${progress.phase}, ${progress.current}/${progress.total}")
        // Runs before the phase check, so the final COMPLETED value also stays in restoreProgress.
        viewModel._uiState.update {
            it.copy(
                restoreProgress = progress
            )
        }

        if (progress.phase == RestoreProgress.Phase.COMPLETED) {
            Timber.d("Restore completed successfully")
            // This is a second update, so a state observer may briefly see COMPLETED progress
            // while isRestoring is still true.
            viewModel._uiState.update {
                it.copy(
                    selectedContactIndices = emptySet(),
                    isRestoring = false,
                    isCancelling = false,
                    restoreCompleted = true
                )
            }
        }
    }
}
