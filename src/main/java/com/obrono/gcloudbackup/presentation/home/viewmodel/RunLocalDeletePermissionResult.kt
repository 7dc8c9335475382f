/*
 * Passes a delete-permission decision to the local-delete use case and collects its emissions into
 * the view model; on failure it clears the pending file ids and publishes a mapped error as the
 * delete result.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.util.ErrorHandler

import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun HomeTabViewModel.runLocalDeletePermissionResult(
    fileIds: List<Long>,
    permissionGranted: Boolean,
) {
    try {
        Timber.d("HomeTabViewModel: Handling local delete permission result for ${fileIds.size} files, granted: $permissionGranted")
        deleteLocalFilesOnlyUseCase.handlePermissionResult(fileIds, permissionGranted)
            .collect(LocalDeletePermissionCollector(this))
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as a delete
        // failure.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "HomeTabViewModel: Error during local delete permission result handling")
        _pendingLocalDeleteFileIds.value = null
        _deleteResult.value = DeleteResult.Failure(ErrorHandler.mapException(e).message)
    }
}
