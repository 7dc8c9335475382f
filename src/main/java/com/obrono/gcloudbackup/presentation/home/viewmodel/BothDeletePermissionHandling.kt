/*
 * Passes the user's answer to the permission prompt into deleteFilesBothUseCase and collects the
 * resulting flow with BothDeletePermissionCollector inside viewModelScope, so the collector's
 * delays also run in this coroutine.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Handle permission result for both-to-both deletions
 */
fun HomeTabViewModel.handleBothDeletePermissionResult(
    fileIds: List<Long>,
    permissionGranted: Boolean
) {
    viewModelScope.launch {
        try {
            Timber.d("HomeTabViewModel: Handling both delete permission result for ${fileIds.size} files, granted: $permissionGranted")
            val bothDeletionFlow = deleteFilesBothUseCase.handlePermissionResult(fileIds, permissionGranted)
            bothDeletionFlow.collect(BothDeletePermissionCollector(this@handleBothDeletePermissionResult))
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so that a cancelled viewModelScope stops the work instead
            // of being shown as a deletion failure.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error during both delete permission result handling")
            _pendingBothDeleteFileIds.value = null
            // Any other exception, whichever phase it comes from, is published as LocalFailure
            // carrying the message from ErrorHandler.mapException.
            _bothDeleteState.value = BothDeletionResult.LocalFailure(
                ErrorHandler.mapException(e).message
            )
        }
    }
}
