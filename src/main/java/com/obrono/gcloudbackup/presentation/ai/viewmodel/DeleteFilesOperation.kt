/*
 * Runs one delete request. The chosen option picks a use case on the view model, and the matching
 * collector drains that use case's flow; each collector gets the view model and the file ids. Any
 * exception thrown while starting or collecting becomes a DeleteResult.Failure on the view model.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import timber.log.Timber

/**
 * Coroutine that runs the delete operation (local-only, server-only, or both).
 */
internal class DeleteFilesOperation(
    private val viewModel: AISearchResultsViewModel,
    private val fileIds: List<Long>,
    private val deleteOption: DeleteOption,
) {
    suspend fun run() {
        try {
            Timber.tag("AISearchResultsVM").d(
                "Starting delete operation for ${fileIds.size} files with option: $deleteOption",
            )
            // collect suspends until the use case's flow completes, so run returns only after the
            // whole deletion has been reported.
            when (deleteOption) {
                DeleteOption.LOCAL_ONLY -> {
                    viewModel.deleteLocalFilesOnlyUseCase(fileIds).collect(
                        DeleteResultCollector(viewModel, fileIds),
                    )
                }

                DeleteOption.SERVER_ONLY -> {
                    viewModel.deleteFilesFromServerOnlyUseCase(fileIds).collect(
                        ServerDeleteStateCollector(viewModel, fileIds),
                    )
                }

                DeleteOption.BOTH -> {
                    viewModel.deleteFilesBothUseCase(fileIds).collect(
                        BothDeleteStateCollector(viewModel, fileIds),
                    )
                }
            }
        } catch (e: Exception) {
            Timber.tag("AISearchResultsVM").e(e, "Error during delete operation")
            // Falls back to the localized unknown-error string when the exception carries no
            // message.
            val message = e.message ?: viewModel.context.getString(R.string.error_unknown)
            viewModel._deleteResult.value = DeleteResult.Failure(message)
        }
    }
}
