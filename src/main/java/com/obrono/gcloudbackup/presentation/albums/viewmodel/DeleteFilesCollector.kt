/*
 * Publishes each local file-deletion result to the view model and logs it; when user permission is
 * required, it also records which file ids were being deleted.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class DeleteFilesCollector(
    private val viewModel: AlbumDetailsViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteResult> {

    override suspend fun emit(result: DeleteResult) {
        viewModel._deleteResult.value = result
        when (result) {
            is DeleteResult.Success -> {
                Timber.d("AlbumDetailsViewModel: Local delete operation successful")
            }
            is DeleteResult.RequiresPermission -> {
                Timber.d("AlbumDetailsViewModel: Local delete operation requires user permission")
                // The ids come from the constructor, not the result, and are saved as pending
                // local deletions.
                viewModel._pendingLocalDeleteFileIds.value = fileIds
            }
            is DeleteResult.Failure -> {
                Timber.e("AlbumDetailsViewModel: Local delete operation failed: ${result.message}")
            }
        }
    }
}
