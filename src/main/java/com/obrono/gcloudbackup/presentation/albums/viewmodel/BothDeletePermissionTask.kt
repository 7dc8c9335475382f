/*
 * Passes the result of a delete permission request to the combined local-and-server deletion use
 * case and mirrors each emitted stage into _bothDeleteState. Final results clear
 * _pendingBothDeleteFileIds, wait 2, 3 or 5 seconds depending on how well the deletion went, and
 * then reset the state to null. Progress stages are only logged. Any exception other than
 * cancellation ends in a LocalFailure state.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase

import kotlinx.coroutines.CancellationException
import timber.log.Timber

class BothDeletePermissionTask(
    private val fileIds: List<Long>,
    private val permissionGranted: Boolean,
    private val viewModel: AlbumDetailsViewModel
) {
    suspend fun run() {
        try {
            Timber.d("AlbumDetailsViewModel: Handling both delete permission result for ${fileIds.size} files, granted: $permissionGranted")
            // The handler returns a flow of stages, and collect runs the when block for each one
            // in turn. A delay inside a branch therefore holds up the handling of any later
            // emission until it finishes.
            viewModel.deleteFilesBothUseCase.handlePermissionResult(
                fileIds = fileIds,
                permissionGranted = permissionGranted
            ).collect { result ->
                viewModel._bothDeleteState.value = result

                // Every branch follows the state write above, so even the stages that are only
                // logged are shown in _bothDeleteState. PermissionRequired has an empty branch, so
                // the pending ids stay set for that result.
                when (result) {
                    is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                        Timber.d("AlbumDetailsViewModel: Both deletion permission result - completely successful")
                        viewModel._pendingBothDeleteFileIds.value = null
                        // A full success stays visible for 2000 ms before the state is cleared.
                        // Partial success stays for 3000 ms and failures for 5000 ms.
                        kotlinx.coroutines.delay(2000)
                        viewModel._bothDeleteState.value = null
                    }

                    is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                        Timber.w("AlbumDetailsViewModel: Both deletion permission result - partial success: local: ${result.localSuccess}, server: ${result.serverMessage}")
                        viewModel._pendingBothDeleteFileIds.value = null
                        kotlinx.coroutines.delay(3000)
                        viewModel._bothDeleteState.value = null
                    }

                    is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure,
                    is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                        Timber.e("AlbumDetailsViewModel: Both deletion permission result failed")
                        viewModel._pendingBothDeleteFileIds.value = null
                        kotlinx.coroutines.delay(5000)
                        viewModel._bothDeleteState.value = null
                    }

                    is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                    }

                    is DeleteFilesBothUseCase.BothDeletionResult.LocalInProgress -> {
                        Timber.d("AlbumDetailsViewModel: Both deletion permission result - local phase in progress")
                    }

                    is DeleteFilesBothUseCase.BothDeletionResult.LocalSuccess -> {
                        Timber.d("AlbumDetailsViewModel: Both deletion permission result - local phase successful")
                    }

                    is DeleteFilesBothUseCase.BothDeletionResult.ServerInProgress,
                    is DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess -> {
                        Timber.d("AlbumDetailsViewModel: Both deletion permission result server phase: $result")
                    }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation of the caller is not caught by the generic Exception
            // handler below, which would otherwise match it and record it as a failure.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error during both delete permission result handling")
            viewModel._pendingBothDeleteFileIds.value = null
            // Errors thrown by the use case or its flow clear the pending ids and are reported as
            // a LocalFailure carrying the exception message, or a fixed text when the message is
            // null.
            viewModel._bothDeleteState.value =
                DeleteFilesBothUseCase.BothDeletionResult.LocalFailure(e.message ?: "Unknown error")
        }
    }
}
