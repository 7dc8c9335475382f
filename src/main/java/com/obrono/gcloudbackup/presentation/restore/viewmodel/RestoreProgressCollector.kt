/*
 * Copies restore progress from the contact and message restore flows into each view model's UI
 * state. Every emission stores the progress object as it is. A COMPLETED phase also ends the
 * restoring state. For messages, completion additionally clears the thread selection, hides the
 * progress dialog and may ask to switch back to the previous default SMS app.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class RestoreProgressCollector(
    private val viewModel: ContactPreviewViewModel,
) : FlowCollector<RestoreContactsUseCase.RestoreProgress> {
    override suspend fun emit(progress: RestoreContactsUseCase.RestoreProgress) {
        Timber.d("Single contact restore progress: ${progress.phase}, ${progress.current}/${progress.total}")
        viewModel._uiState.update {
            it.copy(restoreProgress = progress)
        }

        // The completion check comes after the progress is stored, so the final COMPLETED progress
        // is already in state when `restoreCompleted` becomes true.
        if (progress.phase == RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED) {
            Timber.d("Single contact restore completed successfully")
            viewModel._uiState.update {
                it.copy(restoreCompleted = true, isRestoring = false)
            }
        }
    }
}

internal class MessagePreviewRestoreProgressCollector(
    private val viewModel: MessagePreviewViewModel
) : FlowCollector<RestoreMessagesUseCase.RestoreProgress> {
    override suspend fun emit(progress: RestoreMessagesUseCase.RestoreProgress) {
        Timber.d("Restore progress: $progress")
        viewModel._uiState.update { currentState ->
            currentState.copy(restoreProgress = progress)
        }

        // Handle restore completion
        if (progress.phase == RestoreMessagesUseCase.RestoreProgress.Phase.COMPLETED) {
            // The selection is cleared together with the other flags in a single update, so no
            // state shows completion while threads are still selected.
            viewModel._uiState.update { currentState ->
                currentState.copy(
                    selectedThreadIndices = emptySet(),
                    isRestoring = false,
                    showRestoreProgressDialog = false,
                    restoreCompleted = true
                )
            }
            
            // Show default SMS app prompt if we have a previous default app
            val previousApp = viewModel._uiState.value.previousDefaultSmsApp
            // `previousDefaultSmsApp` is read after the completion update; only a non-null,
            // non-blank value opens the dialog, and otherwise completion shows no prompt.
            if (!previousApp.isNullOrBlank()) {
                viewModel._uiState.update { it.copy(showRestoreDefaultSmsAppDialog = true) }
            }
        }
    }
}
