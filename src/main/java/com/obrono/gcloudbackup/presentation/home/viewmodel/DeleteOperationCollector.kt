/*
 * Handles the results of a both-to-both deletion that starts without a granted permission. Every
 * result is published to _bothDeleteState. PermissionRequired also parks the file IDs in
 * _pendingBothDeleteFileIds and hands its intent to _deleteResult as
 * DeleteResult.RequiresPermission. Those pending IDs are cleared by BothDeletePermissionCollector
 * and by the error path of handleBothDeletePermissionResult.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Custom FlowCollector for handling deletion operations with BothDeletionResult
 */
class DeleteOperationCollector(
    private val viewModel: HomeTabViewModel,
    private val fileIds: List<Long>
) : FlowCollector<BothDeletionResult> {
    /**
     * fileIds is the list given at construction, and it is stored as pending only when the result
     * is PermissionRequired.
     */
    override suspend fun emit(result: BothDeletionResult) {
        viewModel._bothDeleteState.value = result

        when (result) {
            is BothDeletionResult.PermissionRequired -> {
                Timber.d("HomeTabViewModel: Both deletion requires permission for local files")
                // Stored before the permission request is published, so the IDs are already in
                // place when _deleteResult changes.
                viewModel._pendingBothDeleteFileIds.value = fileIds
                viewModel._deleteResult.value = DeleteResult.RequiresPermission(result.intent)
            }

            is BothDeletionResult.LocalInProgress -> {
                Timber.d("HomeTabViewModel: Both deletion - local phase in progress")
            }

            is BothDeletionResult.LocalSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion - local phase successful")
            }

            is BothDeletionResult.ServerInProgress -> {
                Timber.d("HomeTabViewModel: Both deletion server phase: $result")
            }

            is BothDeletionResult.ServerSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion server phase: $result")
            }

            is BothDeletionResult.BothSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion successful")
                // Clear state after a delay
                kotlinx.coroutines.delay(2000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.PartialSuccess -> {
                Timber.w("HomeTabViewModel: Partial deletion success - local: ${result.localSuccess}, server: ${result.serverMessage}")
                // Clear state after a longer delay
                kotlinx.coroutines.delay(3000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.LocalFailure -> {
                Timber.e("HomeTabViewModel: Both deletion failed at some stage")
                // Clear state after a longer delay
                kotlinx.coroutines.delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.ServerFailure -> {
                Timber.e("HomeTabViewModel: Both deletion failed at some stage")
                // Clear state after a longer delay
                kotlinx.coroutines.delay(5000)
                viewModel._bothDeleteState.value = null
            }
        }
    }
}
