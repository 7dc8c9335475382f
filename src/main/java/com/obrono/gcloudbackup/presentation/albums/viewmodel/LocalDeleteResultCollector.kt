/*
 * Acts as the collector for each DeleteResult that a local delete flow emits, writing straight
 * into the view model's mutable state fields. It must be built with the same file IDs that the
 * delete was started for.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collects [DeleteResult] from [com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase]
 * and updates the view model's delete result and, when permission is required,
 * the pending local delete IDs.
 */
internal class LocalDeleteResultCollector(
    private val viewModel: AlbumDetailsViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteResult> {

    override suspend fun emit(result: DeleteResult) {
        // Set before the branch, so every result, including a failure, becomes the current delete
        // result and replaces any earlier one.
        viewModel._deleteResult.value = result

        when (result) {
            is DeleteResult.Success -> {
                Timber.d("AlbumDetailsViewModel: Local delete operation successful")
            }

            is DeleteResult.RequiresPermission -> {
                Timber.d("AlbumDetailsViewModel: Local delete operation requires user permission")
                // The IDs come from the constructor, not from the result, and are stored only in
                // this case; this collector does not clear them on success or failure.
                viewModel._pendingLocalDeleteFileIds.value = fileIds
            }

            is DeleteResult.Failure -> {
                Timber.e("AlbumDetailsViewModel: Local delete operation failed: ${result.message}")
            }
        }
    }
}
