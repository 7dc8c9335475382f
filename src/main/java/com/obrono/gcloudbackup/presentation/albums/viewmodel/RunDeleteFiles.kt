/*
 * Chooses one of three delete use cases from the delete option and collects its flow with a
 * collector that writes back into this view model's state. The call suspends until the chosen flow
 * completes.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import timber.log.Timber

/**
 * Runs the appropriate delete use case based on [deleteOption] and applies [LocalDeleteResultCollector],
 * [ServerDeleteStateCollector] or [BothDeleteStateCollector] to keep UI state in sync.
 */
internal suspend fun AlbumDetailsViewModel.runDeleteFiles(fileIds: List<Long>, deleteOption: DeleteOption) {
    try {
        Timber.d("AlbumDetailsViewModel: Starting delete operation for ${fileIds.size} files with option: $deleteOption")

        when (deleteOption) {
            DeleteOption.LOCAL_ONLY -> {
                // The local and both paths hand fileIds to their collectors, while the server-only
                // collector gets none.
                deleteLocalFilesOnlyUseCase(fileIds).collect(LocalDeleteResultCollector(this, fileIds))
            }
            DeleteOption.SERVER_ONLY -> {
                deleteFilesFromServerOnlyUseCase(fileIds).collect(ServerDeleteStateCollector(this))
            }
            DeleteOption.BOTH -> {
                deleteFilesBothUseCase(fileIds).collect(BothDeleteStateCollector(this, fileIds))
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "AlbumDetailsViewModel: Error during delete operation")
        // Any exception from a use case or a collector ends here as a Failure, and the message is
        // "Unknown error" when the exception has none.
        _deleteResult.value = DeleteResult.Failure(e.message ?: "Unknown error")
    }
}
