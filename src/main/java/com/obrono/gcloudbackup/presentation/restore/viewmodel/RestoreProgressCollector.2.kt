package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase.RestoreProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

private class RestoreProgressCollector(
    private val viewModel: MessagePreviewViewModel
) : FlowCollector<RestoreProgress> {
    override suspend fun emit(progress: RestoreProgress) {
        Timber.d("Restore progress: $progress")
        // Every emission, COMPLETED included, is stored first, so the last progress stays visible.
        viewModel._uiState.update { currentState ->
            currentState.copy(restoreProgress = progress)
        }

        // Handle restore completion
        if (progress.phase == RestoreProgress.Phase.COMPLETED) {
            // Completion clears the selection and closes the dialog in a single update.
            viewModel._uiState.update { currentState ->
                currentState.copy(
                    selectedMessageIds = emptySet(),
                    isRestoreInProgress = false,
                    showRestoreDialog = false,
                    isRestoreCompleted = true
                )
            }
            
            // Show default SMS app prompt if we have a previous default app
            val previousApp = viewModel._uiState.value.previousDefaultSmsApp
            // The default SMS prompt appears only when a non-blank previous app is recorded.
            if (!previousApp.isNullOrBlank()) {
                viewModel._uiState.update { it.copy(showDefaultSmsPrompt = true) }
            }
        }
    }
}
