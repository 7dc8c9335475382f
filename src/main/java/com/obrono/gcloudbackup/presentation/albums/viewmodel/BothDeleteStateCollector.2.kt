package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collects [com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult]
 * and updates [AlbumDetailsViewModel._bothDeleteState], pending IDs and [DeleteResult],
 * clearing the state after a delay once the deletion has finished.
 */
internal class BothDeleteStateCollector(
    private val viewModel: AlbumDetailsViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {

    override suspend fun emit(result: DeleteFilesBothUseCase.BothDeletionResult) {
        // Every phase is published as it arrives. Only terminal phases are later reset to null;
        // in-progress and single-side success phases stay until the next emission.
        viewModel._bothDeleteState.value = result

        when (result) {
            is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                Timber.d("AlbumDetailsViewModel: Both deletion requires permission for local files")
                // IDs go to the both-delete pending list rather than the local one. The intent is
                // also sent through _deleteResult, so the same permission prompt as a local-only
                // delete is triggered.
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
            is DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess -> {
                Timber.d("AlbumDetailsViewModel: Both deletion server phase: $result")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                Timber.d("AlbumDetailsViewModel: Both deletion successful")
                // Terminal states are held for display before being reset: 2000 ms on success,
                // 3000 on partial success and 5000 on either failure. Each delay suspends
                // collection.
                delay(2000)
                viewModel._bothDeleteState.value = null
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                Timber.w("AlbumDetailsViewModel: Partial deletion success - local: ${result.localSuccess}, server: ${result.serverMessage}")
                delay(3000)
                viewModel._bothDeleteState.value = null
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
                // LocalFailure and ServerFailure are handled the same way. Neither updates
                // _deleteResult.
                Timber.e("AlbumDetailsViewModel: Both deletion failed at some stage")
                delay(5000)
                viewModel._bothDeleteState.value = null
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                Timber.e("AlbumDetailsViewModel: Both deletion failed at some stage")
                delay(5000)
                viewModel._bothDeleteState.value = null
            }
        }
    }
}
