/*
 * Mirrors each restore progress value into the view model's _uiState, so it only has an effect
 * while it is passed to the restore flow's collect. Only the COMPLETED phase ends the restore in
 * state; other phases change restoreProgress alone.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Single thread restore progress collector
 */
internal class SingleThreadRestoreCollector(
    private val viewModel: MessagePreviewViewModel
) : FlowCollector<RestoreMessagesUseCase.RestoreProgress> {
    override suspend fun emit(value: RestoreMessagesUseCase.RestoreProgress) {
        Timber.d("Single thread restore progress: ${value.phase}, ${value.current}/${value.total}")
        viewModel._uiState.update {
            it.copy(restoreProgress = value)
        }

        // Completion is applied as a second update, so observers can briefly see COMPLETED
        // progress while isRestoring is still true.
        if (value.phase == RestoreMessagesUseCase.RestoreProgress.Phase.COMPLETED) {
            Timber.d("Single thread restore completed successfully")
            viewModel._uiState.update {
                it.copy(isRestoring = false, restoreCompleted = true)
            }
        }
    }
}
