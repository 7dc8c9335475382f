package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collector for handling the result of delete both operation after permission was granted.
 * Extension class for PersonDetailViewModel to handle delete operations.
 */
private class BothDeletePermissionCollector(
    private val viewModel: PersonDetailViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {

    /**
     * This collector handles the retry after permission. Every terminal outcome clears the pending
     * ids so that a later retry cannot reuse them.
     */
    override suspend fun emit(result: DeleteFilesBothUseCase.BothDeletionResult) {
        when (result) {
            is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                Timber.tag("PersonDetailVM").d("Both deletion after permission successful")
                viewModel._pendingBothDeleteFileIds.value = null
                viewModel.removeDeletedFilesFromUi(fileIds)
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                Timber.tag("PersonDetailVM").w("Partial deletion after permission: local=${result.localSuccess}, server=${result.serverMessage}")
                viewModel._pendingBothDeleteFileIds.value = null
                viewModel.removeDeletedFilesFromUi(fileIds)
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure,
            is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                // Both failure kinds share one generic message, and their details are not logged
                // here.
                Timber.tag("PersonDetailVM").e("Deletion after permission failed")
                viewModel._pendingBothDeleteFileIds.value = null
                viewModel._events.emit(
                    PersonDetailEvent.ShowError(
                        viewModel.context.getString(R.string.error_delete_operation_issue)
                    )
                )
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                // A second permission request is only logged. The pending ids stay set and nothing
                // is shown to the user.
                Timber.tag("PersonDetailVM").w("Unexpected permission required in permission result handler")
            }
            else -> {
                // This branch covers the in-progress and single-side states. They leave the
                // pending ids untouched.
                Timber.tag("PersonDetailVM").d("Both deletion after permission in progress: $result")
            }
        }
    }
}
