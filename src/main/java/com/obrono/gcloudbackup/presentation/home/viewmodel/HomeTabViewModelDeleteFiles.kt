/*
 * Routes a delete request by DeleteOption to one of three use cases and collects the returned flow
 * with a matching collector, which writes the results into the view model's state. The call
 * suspends until that flow completes.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

internal suspend fun HomeTabViewModel.runDeleteFiles(
    fileIds: List<Long>,
    deleteOption: DeleteOption
) {
    // Any exception from the use cases or the collectors, other than cancellation, ends up as a
    // DeleteResult.Failure.
    try {
        Timber.d("HomeTabViewModel: Starting delete operation for ${fileIds.size} files with option: $deleteOption")

        when (deleteOption) {
            DeleteOption.LOCAL_ONLY -> {
                deleteLocalFilesOnlyUseCase(fileIds).collect(
                    HomeTabViewModelDeleteFilesLocalCollector(
                        this,
                        fileIds
                    )
                )
            }

            DeleteOption.SERVER_ONLY -> {
                deleteFilesFromServerOnlyUseCase(fileIds).collect(HomeTabViewModelDeleteFilesServerCollector(this))
            }

            DeleteOption.BOTH -> {
                deleteFilesBothUseCase(fileIds).collect(
                    DeleteFilesBothCollector(
                        this,
                        fileIds
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the calling coroutine is not reported as a failed deletion;
        // otherwise the Exception branch below would catch it.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "HomeTabViewModel: Error during delete operation")
        // Only the mapped message reaches the UI state; the exception itself is logged above.
        _deleteResult.value = DeleteResult.Failure(ErrorHandler.mapException(e).message)
    }
}
