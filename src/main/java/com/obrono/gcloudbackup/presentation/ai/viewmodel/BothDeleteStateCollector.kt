/*
 * Collects the results of deleting files both locally and on the server, and copies each result
 * into the view model's state before acting on it. After a full or partial success, the given file
 * ids are removed from the UI, and the state is cleared after a pause. A permission request stores
 * the ids as pending and raises a delete result that needs permission.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class BothDeleteStateCollector(
    private val model: AISearchResultsViewModel,
    private val fileIds: List<Long>,
) : FlowCollector<BothDeletionResult> {
    override suspend fun emit(value: BothDeletionResult) {
        // Each value is published first, so observers see it before any delay below runs.
        model._bothDeleteState.value = value

        when (value) {
            is BothDeletionResult.BothSuccess -> {
                Timber.tag("AISearchResultsVM").d("Both deletion successful")
                model.removeDeletedFilesFromUi(fileIds)
                // The success state stays visible for 2 seconds and then resets to null. The
                // collector is suspended during the pause, so later values wait.
                kotlinx.coroutines.delay(2000)
                model._bothDeleteState.value = null
            }
            is BothDeletionResult.PartialSuccess -> {
                Timber.tag("AISearchResultsVM").w("Partial deletion success")
                model.removeDeletedFilesFromUi(fileIds)
                kotlinx.coroutines.delay(3000)
                model._bothDeleteState.value = null
            }
            is BothDeletionResult.PermissionRequired -> {
                Timber.tag("AISearchResultsVM").d("Both deletion requires permission for local files")
                // The state is not cleared here, so the permission result stays until other code
                // resets it.
                model._pendingBothDeleteFileIds.value = fileIds
                model._deleteResult.value = DeleteResult.RequiresPermission(value.intent)
            }
            is BothDeletionResult.LocalFailure, is BothDeletionResult.ServerFailure -> {
                Timber.tag("AISearchResultsVM").e("Both deletion failed")
                // Failures leave the files in the UI and show the failure state for 5 seconds.
                kotlinx.coroutines.delay(5000)
                model._bothDeleteState.value = null
            }
            else -> {}
        }
    }
}
