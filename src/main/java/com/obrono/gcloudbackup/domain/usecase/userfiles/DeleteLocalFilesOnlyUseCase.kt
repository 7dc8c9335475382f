package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.domain.model.FileType
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeletedFile
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class DeleteLocalFilesOnlyUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val fileRepository: FileRepository,
    private val getLocalFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val getFileTypeByIdUseCase: GetFileTypeByIdUseCase,
) {

    /**
     * This history lives only in this instance's memory. It is newest last, capped at
     * maxHistorySize, and gone when the instance is.
     */
    private val deletedFilesHistory = mutableListOf<UndoDeleteOperation>()
    private val maxHistorySize = 10

    // Directory for temporary deleted files (only created when needed)
    private val tempDeleteDir: File by lazy {
        // The directory is created on first access to this property. Cleanup methods that touch it
        // will create it if it is missing.
        File(context.cacheDir, "temp_deleted").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Permanently deletes files from local storage only (cloud files remain untouched).
     * Returns Flow for permission coordination.
     *
     * @param fileIds List of file IDs to delete permanently from local storage
     * @return Flow<DeleteResult> that may emit RequiresPermission for user consent
     */
    suspend operator fun invoke(fileIds: List<Long>): Flow<DeleteResult> = flow {
        // This runs when the flow is collected and sits outside the try. An empty list therefore
        // reaches the collector as IllegalArgumentException, not as a Failure result.
        require(fileIds.isNotEmpty()) { "File IDs list cannot be empty" }
        var resultEmitted = false

        try {
            Timber.d("DeleteLocalFilesOnlyUseCase: Starting permanent local delete for ${fileIds.size} files")

            // Android 11+ (API 30+) - Coordinate permissions via Flow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Get all MediaStore URIs for files to be deleted
                val uris = getMediaStoreUrisForFiles(fileIds)

                if (uris.isNotEmpty()) {
                    // Build the delete request
                    val request = MediaStore.createDeleteRequest(context.contentResolver, uris)
                    Timber.d("DeleteLocalFilesOnlyUseCase: Android 11+ - Permission required for ${uris.size} files")
                    // Nothing has been deleted yet. The caller must show the request and then call
                    // handlePermissionResult with the same fileIds. Ids without a MediaStore entry
                    // are not part of the request but are still deleted in that later call.
                    resultEmitted = true
                    emit(DeleteResult.RequiresPermission(request))
                    return@flow
                } else {
                    // If no MediaStore URIs found, proceed with direct deletion
                    Timber.d("DeleteLocalFilesOnlyUseCase: No files found in MediaStore, proceeding with direct deletion")
                    val result = deleteFilesPermanently(fileIds)
                    resultEmitted = true
                    emit(result)
                    return@flow
                }
            } else {
                // Android 10 and below - Check permission directly
                val permissionResult = checkAndroidQPermission(fileIds)
                if (permissionResult != null) {
                    resultEmitted = true
                    emit(permissionResult)
                    return@flow
                }
            }

            // If we reach here, files can be deleted directly
            val result = deleteFilesPermanently(fileIds)
            resultEmitted = true
            emit(result)
        } catch (e: Exception) {
            if (resultEmitted) throw e
            Timber.e(e, "DeleteLocalFilesOnlyUseCase: Error during delete operation")
            // An exception thrown before any emit becomes a Failure carrying its message.
            emit(DeleteResult.Failure(e.message ?: "Unknown error occurred"))
        }
    }

    /**
     * Handles permission result from UI and proceeds with deletion if granted.
     */
    suspend fun handlePermissionResult(
        fileIds: List<Long>,
        permissionGranted: Boolean
    ): Flow<DeleteResult> = flow {
        if (permissionGranted) {
            Timber.d("DeleteLocalFilesOnlyUseCase: Permission granted, proceeding with deletion")
            // On Android 10 the consent covers one file: the scan deletes it and asks again for
            // the next file that needs consent, until none is left
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                checkAndroidQPermission(fileIds)?.let { emit(it); return@flow }
            }
            val result = deleteFilesPermanently(fileIds)
            emit(result)
        } else {
            Timber.w("DeleteLocalFilesOnlyUseCase: Permission denied by user")
            // A denial deletes nothing and clears no database paths.
            emit(DeleteResult.Failure("Permission denied for local deletion"))
        }
    }

    /**
     * Checks Android Q (API 29) permission and returns RequiresPermission if needed.
     */
    private suspend fun checkAndroidQPermission(fileIds: List<Long>): DeleteResult.RequiresPermission? = withContext(Dispatchers.IO) {
        try {
            val contentResolver = context.contentResolver
            val allLocalPaths = fileRepository.getListLocalFilePathsByIds(fileIds)

            for (localFile in allLocalPaths) {
                if (localFile.localFilePath.isNullOrEmpty()) continue

                // On Android 10 this call really deletes each file that needs no consent. Files
                // before the first RecoverableSecurityException are already gone when
                // RequiresPermission is returned. The later pass finds them missing and counts
                // them as success.
                val uri = getMediaStoreUriFromPath(localFile.localFilePath)
                if (uri != null) {
                    // Try deleting - this will throw RecoverableSecurityException on Android Q if permission needed
                    try {
                        contentResolver.delete(uri, null, null)
                        Timber.d("DeleteLocalFilesOnlyUseCase: Android 10 - Direct deletion successful")
                    } catch (securityException: SecurityException) {
                        if (securityException is RecoverableSecurityException) {
                            Timber.d("DeleteLocalFilesOnlyUseCase: Android 10 - Permission required")
                            // Scanning stops at the first file that needs consent. The returned
                            // intent covers only that one file, so files after it in the list have
                            // not been tried yet.
                            return@withContext DeleteResult.RequiresPermission(securityException.userAction.actionIntent)
                        }
                        throw securityException // Re-throw if not recoverable
                    }
                }
            }
            null // No permission required
        } catch (e: Exception) {
            Timber.e(e, "DeleteLocalFilesOnlyUseCase: Error checking Android Q permission")
            // Any error here, including a rethrown non-recoverable SecurityException, returns
            // null. The caller reads null as "no permission needed" and goes straight on to
            // deleteFilesPermanently.
            null // Assume permission is available if check fails
        }
    }

    /**
     * Performs the actual permanent deletion of files from local storage.
     * This method assumes necessary permissions have been obtained.
     */
    private suspend fun deleteFilesPermanently(fileIds: List<Long>): DeleteResult = withContext(Dispatchers.IO) {
        try {
            val errors = mutableListOf<String>()
            var successCount = 0
            var failureCount = 0
            val failedIds = mutableListOf<Long>()

            val allLocalPaths = fileRepository.getListLocalFilePathsByIds(fileIds)
            Timber.d("DeleteLocalFilesOnlyUseCase: Processing ${fileIds.size} files total. Retrieved ${allLocalPaths.size} file path records from database")

            // Process file deletions
            for (localFile in allLocalPaths) {
                val fileId = localFile.id
                val filePath = localFile.localFilePath

                // A null or empty path counts as success, not failure.
                if (!filePath.isNullOrEmpty()) {
                    try {
                        val file = File(filePath)

                        // If file doesn't exist locally, treat as success (already deleted)
                        if (!file.exists()) {
                            successCount++
                            Timber.d("DeleteLocalFilesOnlyUseCase: File doesn't exist locally: $filePath - counting as success (successCount now: $successCount)")
                            continue
                        }

                        // Try MediaStore deletion first
                        val mediaUri = getMediaStoreUriFromPath(filePath)
                        var deleted = false

                        if (mediaUri != null) {
                            try {
                                // Any call that does not throw counts as deleted, whatever row
                                // count it returns. A throwing call falls back to File.delete.
                                context.contentResolver.delete(mediaUri, null, null)
                                deleted = true
                                Timber.d("DeleteLocalFilesOnlyUseCase: Deleted via MediaStore: ${file.name}")
                            } catch (e: Exception) {
                                Timber.w(e, "DeleteLocalFilesOnlyUseCase: MediaStore deletion failed, trying direct delete")
                            }
                        }

                        // Fallback to direct file deletion
                        if (!deleted) {
                            deleted = file.delete()
                            if (deleted) {
                                Timber.d("DeleteLocalFilesOnlyUseCase: Deleted directly: ${file.name}")
                            }
                        }

                        if (deleted) {
                            successCount++
                        } else {
                            failureCount++
                            failedIds.add(fileId)
                            errors.add("Failed to delete ${file.name}")
                        }

                    } catch (e: Exception) {
                        failureCount++
                        failedIds.add(fileId)
                        errors.add("Error deleting ${File(filePath).name}: ${e.message}")
                        Timber.e(e, "DeleteLocalFilesOnlyUseCase: Error deleting file $filePath")
                    }
                } else {
                    // File already has null/empty localFilePath - consider it as already deleted
                    successCount++
                    Timber.d("DeleteLocalFilesOnlyUseCase: File ID $fileId has null/empty localFilePath - already deleted from phone (successCount now: $successCount)")
                }
            }

            // Update database to remove local file paths
            var dbUpdateFailed = false
            try {
                // Paths are cleared for every requested id, except ids whose file failed to
                // delete above.
                fileRepository.clearLocalFilePaths(fileIds.filterNot { it in failedIds })
                Timber.d("DeleteLocalFilesOnlyUseCase: Cleared local file paths for ${fileIds.size} files in database")
            } catch (e: Exception) {
                Timber.e(e, "DeleteLocalFilesOnlyUseCase: Error clearing local file paths in database")
                errors.add("Warning: Database update failed, but files were deleted from device")
                dbUpdateFailed = true
            }

            Timber.d("DeleteLocalFilesOnlyUseCase: Final counts - successCount: $successCount, fileIds.size: ${fileIds.size}, failureCount: $failureCount, databaseUpdateFailed: $dbUpdateFailed")

            // Only return Success if all files were successfully handled
            // Database failure doesn't prevent success since files were already deleted from device
            return@withContext when {
                // Success needs successCount to equal the number of requested ids, not the number
                // of rows returned. If 3 ids yield only 2 path records and both are deleted, the
                // result is "Partially deleted: 2 of 3".
                successCount == fileIds.size && !dbUpdateFailed -> {
                    Timber.d("DeleteLocalFilesOnlyUseCase: All files handled successfully")
                    DeleteResult.Success
                }
                // When every file is handled, a database failure still returns Success. The
                // warning added to errors is not reported in this branch.
                successCount == fileIds.size -> {
                    // Files deleted from device but DB update failed - still consider success
                    Timber.w("All files deleted from device but database update failed")
                    DeleteResult.Success
                }
                successCount > 0 -> {
                    Timber.w("DeleteLocalFilesOnlyUseCase: Partial success - $successCount of ${fileIds.size} files. Errors: ${errors.joinToString(", ")}")
                    DeleteResult.Failure("Partially deleted: $successCount of ${fileIds.size} files. Errors: ${errors.joinToString(", ")}")
                }
                else -> {
                    Timber.e("DeleteLocalFilesOnlyUseCase: Complete failure. Errors: ${errors.joinToString(", ")}")
                    DeleteResult.Failure("Failed to delete files: ${errors.joinToString(", ")}")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "DeleteLocalFilesOnlyUseCase: Error in deleteFilesPermanently")
            DeleteResult.Failure("Delete operation failed: ${e.message}")
        }
    }


    /**
     * Gets MediaStore URIs for files that need deletion.
     * Used for createDeleteRequest in Android 11+.
     */
    private suspend fun getMediaStoreUrisForFiles(fileIds: List<Long>): List<Uri> = withContext(Dispatchers.IO) {
        val uris = mutableListOf<Uri>()
        val allLocalPaths = fileRepository.getListLocalFilePathsByIds(fileIds)

        for (localFile in allLocalPaths) {
            if (localFile.localFilePath.isNullOrEmpty()) continue

            val uri = getMediaStoreUri(localFile)
            if (uri != null) {
                uris.add(uri)
            }
        }
        uris
    }

    /**
     * Gets MediaStore URI for a local file based on its file type.
     * Used for creating MediaStore delete requests.
     */
    private suspend fun getMediaStoreUri(localFile: LocalFilePathResult): Uri? {
        return try {

            // Any error in the type lookup or the query returns null. That file is then left out
            // of the delete request.
            val fileType = getFileTypeByIdUseCase(localFile.id)

            val collection = when (fileType) {
                FileType.PHOTO.value -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                FileType.VIDEO.value -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }

            val projection = arrayOf(MediaStore.MediaColumns._ID)
            val selection = "${MediaStore.MediaColumns.DATA} = ?"
            val selectionArgs = arrayOf(localFile.localFilePath)

            context.contentResolver.query(
                collection,
                projection,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                    Uri.withAppendedPath(collection, id.toString())
                } else null
            }
        } catch (e: Exception) {
            Timber.e(e, "Error getting MediaStore URI for file ID: ${localFile.id}")
            null
        }
    }


    /**
     * Gets MediaStore URI from file path by searching the image, video and audio collections.
     */
    private fun getMediaStoreUriFromPath(filePath: String): Uri? {
        return try {
            val file = File(filePath)
            // A file missing on disk gets no MediaStore lookup. Rows that still point at it are
            // left alone.
            if (!file.exists()) return null

            // Try different MediaStore collections
            val collections = listOf(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            )

            val projection = arrayOf(MediaStore.MediaColumns._ID)
            val selection = "${MediaStore.MediaColumns.DATA}=?"
            val selectionArgs = arrayOf(filePath)

            // Collections are tried in order and the first match wins. The return exits the whole
            // function from inside the inlined use block, and the cursor is still closed.
            for (collection in collections) {
                context.contentResolver.query(
                    collection,
                    projection,
                    selection,
                    selectionArgs,
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                        return ContentUris.withAppendedId(collection, id)
                    }
                }
            }

            null
        } catch (e: Exception) {
            Timber.e(e, "Error getting MediaStore URI for file: $filePath")
            null
        }
    }


    /**
     * Undoes the last delete operation if possible.
     * Moves files back from temp to original locations and triggers a media scan.
     *
     * @return Flow<DeleteResult> indicating success or failure of undo operation
     */
    suspend fun undoLastDelete(): Flow<DeleteResult> = flow {
        val lastOperation = deletedFilesHistory.lastOrNull()
            ?: return@flow run {
                emit(DeleteResult.Failure("No recent delete operations to undo"))
            }

        try {
            // Remove from history before attempting undo
            deletedFilesHistory.remove(lastOperation)

            // Attempt to restore files from temp directory
            val restoreResult = restoreFilesFromTemp(lastOperation.deletedFiles)
            emit(restoreResult)

        } catch (e: Exception) {
            Timber.e(e, "Error during undo operation")
            emit(DeleteResult.Failure("Failed to undo delete: ${e.message}"))
        }
    }

    /**
     * Restores files from temporary directory to their original locations.
     */
    private suspend fun restoreFilesFromTemp(deletedFiles: List<DeletedFile>): DeleteResult = withContext(Dispatchers.IO) {
        try {
            val errors = mutableListOf<String>()
            var successCount = 0

            for (deletedFile in deletedFiles) {
                try {
                    val tempFile = File(deletedFile.tempPath ?: "")
                    val originalFile = File(deletedFile.originalPath)

                    if (tempFile.exists()) {
                        // Ensure parent directory exists
                        originalFile.parentFile?.let { parentDir ->
                            if (!parentDir.exists()) {
                                parentDir.mkdirs()
                            }
                        }

                        // Use rename for atomic operation
                        if (tempFile.renameTo(originalFile)) {
                            successCount++
                            Timber.d("Restored file from temp: ${deletedFile.fileName}")
                            try {
                                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                scanIntent.data = Uri.fromFile(originalFile)
                                // The broadcast asks the media scanner to index the restored path
                                // again, so it shows up in MediaStore queries. A failure here does
                                // not undo the restore.
                                context.sendBroadcast(scanIntent)
                            } catch (e: Exception) {
                                Timber.w(e, "Failed to trigger media scan for restored file")
                            }
                        } else {
                            // Fallback: copy and delete
                            try {
                                // overwrite = true replaces any file now at the original path with
                                // the saved copy.
                                tempFile.copyTo(originalFile, overwrite = true)
                                if (originalFile.exists()) {
                                    // Only delete temp file after successful copy
                                    val tempDeleted = tempFile.delete()
                                    if (tempDeleted) {
                                        successCount++
                                        Timber.d("Copied and cleaned temp file: ${deletedFile.fileName}")
                                    } else {
                                        // File was restored but temp cleanup failed - still consider success
                                        successCount++
                                        errors.add("Restored ${deletedFile.fileName} but failed to clean temp file")
                                    }
                                    try {
                                        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                        scanIntent.data = Uri.fromFile(originalFile)
                                        context.sendBroadcast(scanIntent)
                                    } catch (e: Exception) {
                                        Timber.w(e, "Failed to trigger media scan for restored file")
                                    }
                                } else {
                                    errors.add("Failed to restore ${deletedFile.fileName} - copy unsuccessful")
                                }
                            } catch (e: Exception) {
                                errors.add("Failed to restore ${deletedFile.fileName}")
                                Timber.e(e, "Error copying file from temp: ${deletedFile.fileName}")
                            }
                        }
                    } else {
                        errors.add("Temp file not found for ${deletedFile.fileName}")
                    }
                } catch (e: Exception) {
                    errors.add("Error restoring ${deletedFile.fileName}: ${e.message}")
                    Timber.e(e, "Error restoring file from temp: ${deletedFile.fileName}")
                }
            }

            when {
                // An empty list gives 0 == 0 and returns Success.
                successCount == deletedFiles.size -> DeleteResult.Success
                successCount > 0 -> DeleteResult.Failure(
                    "Partially restored: $successCount of ${deletedFiles.size} files. Errors: ${errors.joinToString(", ")}"
                )
                else -> DeleteResult.Failure("Failed to restore files: ${errors.joinToString(", ")}")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in restoreFilesFromTemp")
            DeleteResult.Failure("Restore operation failed: ${e.message}")
        }
    }

    /**
     * Checks if files exist locally based on their localFilePath in the database.
     * This method checks the database's localFilePath field and also verifies file existence.
     *
     * @param fileIds List of file IDs to check locally
     * @return Map of file ID to existence status (true = exists locally and in database)
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> = withContext(Dispatchers.IO) {
        val result = mutableMapOf<Long, Boolean>()

        // Duplicate ids share one map key, so the map can be smaller than fileIds.
        for (fileId in fileIds) {
            try {
                val localFilePath = getLocalFilePathByIdUseCase(fileId)
                // A null path maps to false, the same as a path whose file is missing.
                val exists = localFilePath?.let { File(it).exists() } ?: false
                result[fileId] = exists
            } catch (e: Exception) {
                Timber.e(e, "Error checking file existence for ID: $fileId")
                // Lookup errors report the file as missing rather than failing the whole check.
                result[fileId] = false // Treat as missing if error
            }
        }

        return@withContext result
    }

    /**
     * Gets the history of recent delete operations.
     * Useful for UI to show undo options.
     *
     * @return List of recent delete operations
     */
    fun getDeleteHistory(): List<UndoDeleteOperation> {
        // Returns a copy, so callers cannot change the internal history through it.
        return deletedFilesHistory.toList()
    }

    /**
     * Clears the delete history and cleans up temp files.
     */
    fun clearDeleteHistory() {
        // Cleanup runs while the history still holds its references, so referenced temp files
        // younger than 10 minutes survive this call. A later cleanup removes them once they are
        // unreferenced.
        cleanupTempFiles()
        deletedFilesHistory.clear()
    }

    /**
     * Cleans up temporary files on app start (more aggressive than regular cleanup).
     * Should be called when app starts to remove orphaned temp files from crashes/kills.
     * Files older than 5 minutes are considered orphaned and safe to delete.
     */
    fun cleanupTempFilesOnAppStart() {
        try {
            // Reading tempDeleteDir creates the directory on first access. This return only
            // happens if mkdirs failed.
            if (!tempDeleteDir.exists()) return

            val currentTime = System.currentTimeMillis()
            // 5 minutes - files older than this are likely orphaned from app crashes/kills
            val veryOldThreshold = 300000L // 5 minutes

            Timber.d("Starting app start cleanup - checking temp files older than 5 minutes")

            var removedCount = 0
            var preservedCount = 0

            tempDeleteDir.listFiles()?.forEach { file ->
                try {
                    val fileAge = currentTime - file.lastModified()

                    if (fileAge > veryOldThreshold) {
                        // File is very old - likely orphaned, safe to delete
                        if (file.delete()) {
                            removedCount++
                            Timber.d("App start cleanup: Removed old temp file: ${file.name}")
                        } else {
                            Timber.w("App start cleanup: Failed to delete temp file: ${file.name}")
                        }
                    } else {
                        // File is recent - might be from current session, preserve it
                        preservedCount++
                        Timber.d("App start cleanup: Preserved recent temp file: ${file.name}")
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error processing temp file during app start cleanup: ${file.name}")
                }
            }

            // Clean up history references to non-existent files
            val operationsToRemove = mutableListOf<UndoDeleteOperation>()
            // An operation stays in history if at least one of its temp files still exists.
            // Operations with none left, or with only null tempPaths, are dropped.
            deletedFilesHistory.forEach { operation ->
                val hasValidFiles = operation.deletedFiles.any { file ->
                    file.tempPath?.let { path -> File(path).exists() } ?: false
                }
                if (!hasValidFiles) {
                    operationsToRemove.add(operation)
                }
            }
            operationsToRemove.forEach { deletedFilesHistory.remove(it) }

            Timber.d("App start cleanup completed: $removedCount files removed, $preservedCount files preserved, ${operationsToRemove.size} operations removed from history")

        } catch (e: Exception) {
            Timber.e(e, "Error during app start temp file cleanup")
        }
    }

    /**
     * Adds delete operation to history for undo functionality.
     */
    private fun addToHistory(deletedFiles: List<DeletedFile>) {
        // An empty list adds nothing and skips cleanup.
        if (deletedFiles.isNotEmpty()) {
            val operation = UndoDeleteOperation(
                deletedFiles = deletedFiles,
                deleteOption = DeleteOption.LOCAL_ONLY
            )

            deletedFilesHistory.add(operation)

            // Trim history to max size
            while (deletedFilesHistory.size > maxHistorySize) {
                // The oldest operation sits at index 0. Trimming keeps at most maxHistorySize (10)
                // entries and deletes the temp files of each one it drops.
                val oldOperation = deletedFilesHistory.removeAt(0)
                // Clean up temp files for old operations
                cleanupOperationTempFiles(oldOperation)
            }

            // Clean up orphaned temp files
            cleanupTempFiles()

            Timber.d("Added local delete operation to history: ${deletedFiles.size} files")
        }
    }

    /**
     * Cleans up all orphaned temp files and references.
     * This method removes temp files that are older than 10 minutes or have no valid references.
     */
    private fun cleanupTempFiles() {
        try {
            if (!tempDeleteDir.exists()) return

            // Age is measured against the wall clock, so a clock change shifts which files count
            // as old.
            val currentTime = System.currentTimeMillis()
            val maxAge = 600000L // 10 minutes as safety net

            // Get all referenced temp file paths from history
            val allDeletedFiles = mutableListOf<DeletedFile>()
            deletedFilesHistory.forEach { operation ->
                allDeletedFiles.addAll(operation.deletedFiles)
            }

            val referencedTempPaths = allDeletedFiles.mapNotNull { it.tempPath }.toSet()

            // Clean up orphaned temp files (not in any history operation)
            tempDeleteDir.listFiles()?.forEach { tempFile ->
                try {
                    val fileAge = currentTime - tempFile.lastModified()

                    // Safe to delete if:
                    // 1. Not referenced in any history, OR
                    // 2. File is older than 10 minutes (safety net)
                    if (!referencedTempPaths.contains(tempFile.absolutePath) || fileAge > maxAge) {
                        if (tempFile.delete()) {
                            Timber.d("Cleaned up temp file: ${tempFile.name}")
                        } else {
                            Timber.w("Failed to delete temp file: ${tempFile.name}")
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error processing temp file: ${tempFile.name}")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error during temp file cleanup")
        }
    }

    /**
     * Cleans up temp files for a specific operation.
     */
    private fun cleanupOperationTempFiles(operation: UndoDeleteOperation) {
        operation.deletedFiles.forEach { deletedFile ->
            deletedFile.tempPath?.let { tempPath ->
                try {
                    val tempFile = File(tempPath)
                    // A temp file already missing is skipped without a log line.
                    if (tempFile.exists() && tempFile.delete()) {
                        Timber.d("Cleaned up temp file for expired operation: ${deletedFile.fileName}")
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error cleaning up temp file: ${deletedFile.fileName}")
                }
            }
        }
    }
}
