/*
 * Turns each stage result of a combined local-and-server delete into changes on
 * PersonDetailViewModel. One instance is bound to a fixed list of file ids, which it uses for
 * every emission. On full or partial success it removes those ids from the UI, and when permission
 * is needed it saves them as pending for a retry. It writes the view model's underscore-prefixed
 * state and event holders directly.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collector for handling the result of delete both operation.
 * Extension class for PersonDetailViewModel to handle delete operations.
 */
internal class BothDeleteCollector(
    private val viewModel: PersonDetailViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {

    /**
     * Called once per value emitted by the deletion flow, and the same fileIds list applies to
     * every stage, so a different set of files needs its own collector.
     */
    override suspend fun emit(result: DeleteFilesBothUseCase.BothDeletionResult) {
        when (result) {
            is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                Timber.tag("PersonDetailVM").d("Both deletion successful")
                viewModel.removeDeletedFilesFromUi(fileIds)
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                Timber.tag("PersonDetailVM").w("Partial deletion success: local=${result.localSuccess}, server=${result.serverMessage}")
                // Partial success is treated like full success for the UI: every id in fileIds is
                // removed, and only the log records localSuccess and the server message.
                viewModel.removeDeletedFilesFromUi(fileIds)
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess -> {
                // Single-side successes are only logged; removal from the UI happens only on
                // BothSuccess or PartialSuccess.
                Timber.tag("PersonDetailVM").d("Server deletion successful in both-delete flow")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalSuccess -> {
                Timber.tag("PersonDetailVM").d("Local deletion successful in both-delete flow")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                Timber.tag("PersonDetailVM").d("Both delete requires permission - storing file IDs for retry")
                // The ids are stored before the permission result is published, so anything
                // reacting to RequiresPermission can already read the pending ids for the retry.
                viewModel._pendingBothDeleteFileIds.value = fileIds
                viewModel._deleteResult.value = DeleteResult.RequiresPermission(result.intent)
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
                // A local failure is only logged; unlike a server failure, it raises no error
                // event for the user.
                Timber.tag("PersonDetailVM").e("Local deletion failed in both-delete: ${result.message}")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                Timber.tag("PersonDetailVM").e("Server deletion failed in both-delete: ${result.message}")
                viewModel._events.emit(
                    PersonDetailEvent.ShowError(
                        viewModel.context.getString(R.string.error_delete_operation_issue)
                    )
                )
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerInProgress,
            is DeleteFilesBothUseCase.BothDeletionResult.LocalInProgress -> {
                Timber.tag("PersonDetailVM").d("Delete in progress")
            }
        }
    }
}
