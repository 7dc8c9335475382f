package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collector for handling the result of delete local operation.
 * Extension class for PersonDetailViewModel to handle delete operations.
 */
private class DeleteResultCollector(
    private val viewModel: PersonDetailViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteResult> {

    override suspend fun emit(result: DeleteResult) {
        // The raw result is published before branching, so observers see every outcome. This
        // includes RequiresPermission, which the UI needs in order to ask the user.
        viewModel._deleteResult.value = result

        when (result) {
            is DeleteResult.Success -> {
                Timber.tag("PersonDetailVM").d("Local delete operation successful")
                // Exactly one file uses the singular string. Any other count, including zero, uses
                // the plural string formatted with that count.
                val successMessage = if (fileIds.size == 1) {
                    viewModel.context.getString(R.string.delete_single_success)
                } else {
                    viewModel.context.getString(R.string.delete_multiple_success, fileIds.size)
                }
                viewModel._events.emit(PersonDetailEvent.ShowSuccess(successMessage))
            }
            is DeleteResult.RequiresPermission -> {
                Timber.tag("PersonDetailVM").d("Local delete requires permission - storing file IDs for retry")
                // The ids are kept so the delete can be retried on the same files once permission
                // is granted. Nothing in this collector clears them.
                viewModel._pendingLocalDeleteFileIds.value = fileIds
            }
            is DeleteResult.Failure -> {
                Timber.tag("PersonDetailVM").e("Local delete failed: ${result.message}")
                viewModel._events.emit(
                    PersonDetailEvent.ShowError(
                        viewModel.context.getString(R.string.error_delete_operation_issue)
                    )
                )
            }
        }
    }
}
