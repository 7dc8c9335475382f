/*
 * Sends a batch change of favorite flags for local files to the remote API and reports progress
 * and outcome as RequestState values through a FlowCollector. The map of file ID to desired flag
 * is checked, each file's device ID is read from the DAO, and one batch request is built and sent.
 * The server response is read leniently for success, then the local favorite flags are updated
 * only for files the server did not list as failed. Each run emits Loading first and then one
 * Success or Error, unless the coroutine is cancelled.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.BatchFavoriteFileItem
import com.obrono.gcloudbackup.data.remote.dto.SetFavoriteBatchRequestBody
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Holds the requested flags, keyed by file ID with true meaning favorite, and the repository whose
 * userFileDao and api it uses; it keeps no other state between runs.
 */
internal class SetFavoriteStatusFlow(
    private val files: Map<Long, Boolean>,
    private val repository: FileRepositoryImpl
) {
    /**
     * Meant to be called from a flow builder with its collector; each early return ends the run
     * with one Error already emitted.
     */
    suspend operator fun invoke(collector: FlowCollector<RequestState<SetFavoriteResult>>) {
        // Loading is emitted before any checks, so a collector sees it even when validation fails
        // at once.
        collector.emit(RequestState.Loading)
        try {
            Timber.d("setFavoriteStatus: Processing ${files.size} file(s)")

            // An empty map ends the run here rather than sending an empty batch to the server.
            if (files.isEmpty()) {
                collector.emit(RequestState.Error("No files to process"))
                return
            }

            val fileIds = files.keys.toList()

            // VALIDATION: Check for valid file IDs
            val invalidFileIds = fileIds.filter { it <= 0L }
            // Any ID of zero or below rejects the whole batch; for example IDs [5, 0, -2] emit
            // "Invalid file IDs: [0, -2]" and nothing is sent.
            if (invalidFileIds.isNotEmpty()) {
                Timber.e("Invalid file IDs detected: $invalidFileIds")
                collector.emit(RequestState.Error("Invalid file IDs: $invalidFileIds"))
                return
            }

            // Get device IDs - batch or single based on file count
            val deviceIdMap = if (fileIds.size == 1) {
                // Single file - direct query
                val deviceId = repository.userFileDao.getDeviceIdByFileId(fileIds.first())
                // A null from the DAO, or a device ID of zero or below, counts as a missing file
                // and stops the whole operation.
                if (deviceId == null || deviceId <= 0) {
                    Timber.e("Invalid or missing device ID for file ${fileIds.first()}")
                    collector.emit(RequestState.Error("File ${fileIds.first()} not found or has invalid device ID"))
                    return
                }
                Timber.d("Single file: deviceId=$deviceId for fileId=${fileIds.first()}")
                mapOf(fileIds.first() to deviceId)
            } else {
                // Multiple files - batch query
                val deviceIdMappings = repository.userFileDao.getDeviceIdsByFileIds(fileIds)
                // If the DAO returns the same file ID more than once, associate keeps the last
                // row's device ID.
                val map = deviceIdMappings.associate { it.id to it.deviceId }

                // Verify all files were found with valid device IDs
                val missingOrInvalidFileIds = fileIds.filter { fileId ->
                    val deviceId = map[fileId]
                    // Each requested ID must map to a positive device ID; one bad file fails the
                    // whole batch, not just that file.
                    deviceId == null || deviceId <= 0
                }
                if (missingOrInvalidFileIds.isNotEmpty()) {
                    Timber.e("Files not found or have invalid device IDs: $missingOrInvalidFileIds")
                    // The message lists at most three IDs; for missing IDs [7, 8, 9, 10, 11] it
                    // reads "7, 8, 9 and 2 more".
                    collector.emit(
                        RequestState.Error(
                            "Files not found or have invalid device IDs: ${missingOrInvalidFileIds.take(3).joinToString()}${if (missingOrInvalidFileIds.size > 3) " and ${missingOrInvalidFileIds.size - 3} more" else ""}"
                        )
                    )
                    return
                }

                Timber.d("Multiple files: Retrieved valid device IDs for all ${map.size} files")
                map
            }

            // Build batch request items
            val itemsList = files.entries.mapNotNull { (fileId, isFavorite) ->
                deviceIdMap[fileId]?.let { deviceId ->
                    BatchFavoriteFileItem(
                        fileID = fileId,
                        fileDeviceID = deviceId,
                        isSet = isFavorite
                    )
                }
            }

            if (itemsList.isEmpty()) {
                collector.emit(RequestState.Error("No valid files found for batch operation"))
                return
            }

            val request = SetFavoriteBatchRequestBody(files = itemsList)

            Timber.d("Calling batch API with ${itemsList.size} file(s)")
            // A thrown network or parsing error goes to the catch block below and becomes an Error
            // built by ErrorHandler.
            val response = repository.api.setFavoriteBatch(request)

            Timber.d(
                "FileRepositoryImpl: Raw batch API response - " +
                        "success: ${response.success}, message: '${response.message}', " +
                        "processedCount: ${response.processedCount}"
            )

            // Success if the server flag is set, the message reports completion,
            // or errorCode is 0 with at least one processed file
            val isSuccessful = response.success ||
                    (response.message?.contains("operation completed", ignoreCase = true) == true) ||
                    (response.message?.contains("successfully", ignoreCase = true) == true) ||
                    (response.message?.contains("bulk favorite operation completed", ignoreCase = true) == true) ||
                    (response.errorCode == 0 && (response.processedCount ?: 0) > 0)

            // isSuccessful holds if any one signal matches: the success flag, one of the three
            // message phrases, or errorCode 0 with a positive processedCount.
            Timber.d(
                "FileRepositoryImpl: Success detection - " +
                        "isSuccessful=$isSuccessful (server.success=${response.success}, errorCode=${response.errorCode}, processedCount=${response.processedCount})"
            )

            // Missing fields get defaults: processedCount 0, totalFiles the number of items sent,
            // and no failed files.
            val processedCount = response.processedCount ?: 0
            val totalFiles = response.totalFiles ?: itemsList.size
            val failedFilesList = response.failedFiles ?: emptyList()
            val failedFileIds = failedFilesList.map { it.fileID }.toSet()
            // If the server lists a file ID twice, only its last error is kept here, while the set
            // above holds the ID once.
            val failedFilesErrors = failedFilesList.associate { it.fileID to it.error }

            if (failedFilesList.isNotEmpty()) {
                Timber.w("FileRepositoryImpl: ${failedFilesList.size} files failed in batch operation:")
                failedFilesList.forEach { failedFile ->
                    Timber.w("  - File ${failedFile.fileID}: ${failedFile.error}")
                }
            }

            Timber.d(
                "FileRepositoryImpl: Server result=${response.result}, " +
                        "errorCode=${response.errorCode}, processed=$processedCount/$totalFiles"
            )

            // Complete failure
            if (!isSuccessful || processedCount <= 0) {
                // Even with success reported, a processedCount of zero or null ends in Error; for
                // example success=true with no processedCount gives "Operation failed".
                val errorMsg = when {
                    // Single file failed - use its error
                    totalFiles == 1 && failedFileIds.size == 1 -> {
                        // Uses the server's own error text only when exactly one file was
                        // requested and exactly one failed.
                        failedFilesList.firstOrNull()?.error ?: "File operation failed"
                    }
                    // Multiple files failed - show generic message
                    failedFileIds.isNotEmpty() -> "All files failed to process"
                    // Generic failure
                    else -> "Operation failed"
                }
                Timber.e("Batch API operation failed: $errorMsg, errorCode=${response.errorCode}")
                collector.emit(RequestState.Error(errorMsg))
                return
            }

            // Successfully processed - update only successful files in database
            val successfulFileIds = itemsList.map { it.fileID }.toSet() - failedFileIds
            // successfulFileIds is the IDs sent minus the IDs reported failed; sending {1, 2, 3}
            // with failed {2} leaves {1, 3}.
            Timber.d("FileRepositoryImpl: Updating database for ${successfulFileIds.size} successful files out of ${itemsList.size} requested")

            // Update only the successfully processed files
            val successfulFiles = files.filterKeys { it in successfulFileIds }
            // Favorite and unfavorite IDs are split so each group is written with one DAO call,
            // with 1 or 0 as the flag.
            val filesToFavorite = successfulFiles.filterValues { it }.keys.toList()
            val filesToUnfavorite = successfulFiles.filterValues { !it }.keys.toList()

            if (filesToFavorite.isNotEmpty()) {
                Timber.d("FileRepositoryImpl: Updating ${filesToFavorite.size} successful files to favorite: $filesToFavorite")
                repository.userFileDao.updateFilesFavoriteStatus(filesToFavorite, 1)
            }
            if (filesToUnfavorite.isNotEmpty()) {
                Timber.d("FileRepositoryImpl: Updating ${filesToUnfavorite.size} successful files to unfavorite: $filesToUnfavorite")
                repository.userFileDao.updateFilesFavoriteStatus(filesToUnfavorite, 0)
            }

            // Check if any files failed and build appropriate response
            if (failedFileIds.isNotEmpty()) {
                // A partial failure still emits Success with success=true, and the details go in
                // message and failedFiles for the caller to show.
                val failureMessage = buildString {
                    // Single file
                    if (totalFiles == 1) {
                        append("File operation failed")
                    } else {
                        // Partial failure
                        append("Operation partially completed: ")
                        // The succeeded count is the server's processedCount, not a local count; 4
                        // sent, processedCount 3 and failed {12} gives "3 succeeded, 1 failed".
                        append("$processedCount succeeded, ${failedFileIds.size} failed")
                    }

                    // Include error details for partial failures
                    if (failedFilesErrors.isNotEmpty()) {
                        append("\n\nFailed files:")
                        // Each failed file adds its own line after a blank line, e.g. "- File 12:"
                        // followed by the server's error text.
                        failedFilesErrors.forEach { (fileId, error) ->
                            append("\n- File $fileId: $error")
                        }
                    }
                }

                // The local database was already updated above, before this emit, for the files
                // that did not fail.
                collector.emit(
                    RequestState.Success(
                        SetFavoriteResult(
                            success = true,
                            processedCount = processedCount,
                            failedCount = failedFileIds.size,
                            message = failureMessage,
                            failedFiles = failedFileIds.toList()
                        )
                    )
                )
                Timber.w("Batch operation partially successful: $processedCount succeeded, ${failedFileIds.size} failed")
            } else {
                // Complete success - all files processed
                // Database already updated above
                collector.emit(
                    RequestState.Success(
                        SetFavoriteResult(
                            success = true,
                            processedCount = processedCount,
                            failedCount = 0,
                            message = null,
                            failedFiles = null
                        )
                    )
                )
                Timber.d("Batch operation fully successful: $processedCount files processed")
            }

        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, rather than being turned into an
            // Error emission.
            if (e is CancellationException) throw e
            Timber.e(e, "Exception in setFavoriteStatus")
            // Any other exception is mapped to an error info whose message and details are both
            // carried by the emitted Error.
            val errorInfo = ErrorHandler.mapException(e)
            collector.emit(RequestState.Error(errorInfo.message, errorInfo = errorInfo))
        }
    }
}
