/*
 * Writes each restore progress value to the view model's shared _uiState as it arrives and logs
 * the full value. Only the COMPLETED phase clears isRestoring and sets restoreCompleted; earlier
 * phases update restoreProgress alone.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Restore progress collector
 */
internal class StartRestoreCollector(
    private val viewModel: MessagePreviewViewModel
) : FlowCollector<RestoreMessagesUseCase.RestoreProgress> {
    override suspend fun emit(value: RestoreMessagesUseCase.RestoreProgress) {
        Timber.d("Restore progress: $value")
        viewModel._uiState.update {
            it.copy(restoreProgress = value)
        }

        // This runs after restoreProgress is written, so the completed progress is already in
        // state when the flags change.
        if (value.phase == RestoreMessagesUseCase.RestoreProgress.Phase.COMPLETED) {
            // Restore completed
            viewModel._uiState.update {
                it.copy(isRestoring = false, restoreCompleted = true)
            }
        }
    }
}
