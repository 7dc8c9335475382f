/*
 * Passes the outcome of a local delete permission prompt to the local-only deletion use case and
 * copies each emitted DeleteResult into _deleteResult. Only a Success or Failure result clears
 * _pendingLocalDeleteFileIds.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import timber.log.Timber

class LocalDeletePermissionTask(
    private val fileIds: List<Long>,
    private val permissionGranted: Boolean,
    private val viewModel: AlbumDetailsViewModel
) {
    suspend fun run() {
        try {
            Timber.d("AlbumDetailsViewModel: Handling local delete permission result for ${fileIds.size} files, granted: $permissionGranted")
            viewModel.deleteLocalFilesOnlyUseCase.handlePermissionResult(
                fileIds = fileIds,
                permissionGranted = permissionGranted
            ).collect { result ->
                viewModel._deleteResult.value = result
                // Any other DeleteResult is stored but leaves the pending ids in place, so the
                // request stays pending until a final outcome arrives.
                if (result is DeleteResult.Success) {
                    Timber.d("AlbumDetailsViewModel: Local deletion after permission - successful")
                    viewModel._pendingLocalDeleteFileIds.value = null
                } else if (result is DeleteResult.Failure) {
                    Timber.e("AlbumDetailsViewModel: Local deletion after permission - failed: ${result.message}")
                    viewModel._pendingLocalDeleteFileIds.value = null
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error during local delete permission result handling")
            viewModel._pendingLocalDeleteFileIds.value = null
            // Any thrown error also clears the pending ids and becomes a Failure carrying the
            // exception message, or a fixed text when it has none.
            viewModel._deleteResult.value = DeleteResult.Failure(e.message ?: "Unknown error")
        }
    }
}
