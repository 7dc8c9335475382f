/*
 * Receives each stage of a combined local-and-server file deletion and mirrors it into the album
 * details view model. Every result is first stored as the current both-delete state, and then its
 * type decides any extra work. A permission request also fills the pending ids and the plain
 * delete result. Full or partial success triggers an album sync, and final results are cleared to
 * null after a pause. Because those pauses happen inside emit, the call does not return until the
 * delay ends.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class BothDeleteStateCollector(
    private val viewModel: AlbumDetailsViewModel,
    private val fileIds: List<Long>,
) : FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {
    override suspend fun emit(result: DeleteFilesBothUseCase.BothDeletionResult) {
        // Stored before the branch so observers see every stage, including the in-progress and
        // phase-success ones that only log.
        viewModel._bothDeleteState.value = result

        when (result) {
            is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                Timber.d("AlbumDetailsViewModel: Both deletion requires permission for local files")
                // The ids come from this collector's constructor; only the intent is read from the
                // result itself.
                viewModel._pendingBothDeleteFileIds.value = fileIds
                viewModel._deleteResult.value = DeleteResult.RequiresPermission(result.intent)
            }

            is DeleteFilesBothUseCase.BothDeletionResult.LocalInProgress -> {
                Timber.d("AlbumDetailsViewModel: Both deletion - local phase in progress")
            }

            is DeleteFilesBothUseCase.BothDeletionResult.LocalSuccess -> {
                Timber.d("AlbumDetailsViewModel: Both deletion - local phase successful")
            }

            is DeleteFilesBothUseCase.BothDeletionResult.ServerInProgress -> {
                Timber.d("AlbumDetailsViewModel: Both deletion server phase: $result")
            }

            is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                Timber.d("AlbumDetailsViewModel: Both deletion successful")
                // Refresh the album list to reflect changes
                viewModel.syncUserAlbums()

                // Clear the result after a delay
                kotlinx.coroutines.delay(2000)
                // Reset after two seconds; partial success waits three and failures five, so
                // problems stay visible longer.
                viewModel._bothDeleteState.value = null
            }

            is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                Timber.w("AlbumDetailsViewModel: Partial deletion success - local: ${result.localSuccess}, server: ${result.serverMessage}")
                // Still refresh to show changes
                viewModel.syncUserAlbums()

                // Keep the result visible longer for partial success
                kotlinx.coroutines.delay(3000)
                viewModel._bothDeleteState.value = null
            }

            is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
                // Local and server failures are handled the same way: log, hold the result for
                // five seconds, then clear it.
                Timber.e("AlbumDetailsViewModel: Both deletion failed at some stage")
                // Keep the error visible before clearing it
                kotlinx.coroutines.delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                Timber.e("AlbumDetailsViewModel: Both deletion failed at some stage")
                // Keep the error visible before clearing it
                kotlinx.coroutines.delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess -> {
                // A server-phase success only logs; the album sync waits for BothSuccess or
                // PartialSuccess.
                Timber.d("AlbumDetailsViewModel: Both deletion server phase: $result")
            }
        }
    }
}
