/*
 * Mirrors the other progress collector: each RestoreProgress is logged and stored in
 * ContactPreviewViewModel's state. COMPLETED additionally empties the contact selection, clears
 * isRestoring and isCancelling, and sets restoreCompleted.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class StartRestoreWithDialogProgressCollector(
    private val viewModel: ContactPreviewViewModel
) : FlowCollector<RestoreProgress> {

    override suspend fun emit(progress: RestoreProgress) {
        Timber.d("Restore progress: ${progress.phase}, ${progress.current}/${progress.total}")
        // Every phase, including COMPLETED, replaces restoreProgress, so the UI can show the last
        // count reached.
        viewModel._uiState.update {
            it.copy(
                restoreProgress = progress
            )
        }

        // Any other phase leaves the selection and the restoring flag untouched until COMPLETED
        // arrives.
        if (progress.phase == RestoreProgress.Phase.COMPLETED) {
            Timber.d("Restore completed successfully")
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
