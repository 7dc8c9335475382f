package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class RestoreProgressCollector(
    private val viewModel: ContactPreviewViewModel,
) : FlowCollector<RestoreContactsUseCase.RestoreProgress> {
    override suspend fun emit(progress: RestoreContactsUseCase.RestoreProgress) {
        Timber.d("Single contact restore progress: ${progress.phase}, ${progress.progress}/${progress.total}")
        // Every progress update, including the final one, is stored before the completion check.
        viewModel._uiState.update {
            it.copy(restoreProgress = progress)
        }

        // Only COMPLETED clears isRestoring. A flow that ends in any other phase leaves the
        // restoring flag as it was.
        if (progress.phase == RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED) {
            Timber.d("Single contact restore completed successfully")
            viewModel._uiState.update {
                it.copy(restoreCompleted = true, isRestoring = false)
            }
        }
    }
}
