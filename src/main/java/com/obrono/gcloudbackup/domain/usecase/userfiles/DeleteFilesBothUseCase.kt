/*
 * Deletes a set of files from device storage and from the server, and reports progress as a Flow
 * of BothDeletionResult events. invoke picks a path by SDK level. On API 30 and up, a MediaStore
 * delete request is built whenever any file has a MediaStore row. On API 29, files are deleted
 * through the content resolver until the first RecoverableSecurityException. Older releases go
 * straight to deletion. A PermissionRequired event ends the flow, and the caller must then call
 * handlePermissionResult with the ids to continue; otherwise every path ends in
 * proceedWithLocalAndServerDeletion or the server-only use case.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.app.PendingIntent
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.data.remote.dto.DeleteFilesResponse
import com.obrono.gcloudbackup.domain.model.FileType
import com.obrono.gcloudbackup.domain.repository.FileRepository
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Dependencies are injected and the class keeps no mutable fields, so each call works only from
 * the ids passed in and what the repository returns for them.
 */
class DeleteFilesBothUseCase @Inject constructor(
    private val context: Context,
    private val fileRepository: FileRepository,
    private val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    private val markFileAsDeletedUseCase: MarkFileAsDeletedUseCase,
    private val getFileTypeByIdUseCase: GetFileTypeByIdUseCase
) {

    /**
     * Events a caller sees in order. For example, a run with no permission prompt emits
     * LocalInProgress, then LocalSuccess or LocalFailure, then ServerInProgress, then whatever the
     * server collector emits.
     */
    sealed class BothDeletionResult {
        data object LocalInProgress : BothDeletionResult()
        data object LocalSuccess : BothDeletionResult()
        data class LocalFailure(val message: String) : BothDeletionResult()
        /**
         * Carries the system intent. Nothing further is deleted until the caller launches it and
         * reports the answer through handlePermissionResult.
         */
        data class PermissionRequired(val intent: PendingIntent) : BothDeletionResult()
        data object ServerInProgress : BothDeletionResult()  // Server deletion in progress
        data class ServerSuccess(val response: DeleteFilesResponse) : BothDeletionResult()
        data class ServerFailure(val message: String) : BothDeletionResult()
        data class BothSuccess(val deletedCount: Int) : BothDeletionResult()
        data class PartialSuccess(val localSuccess: Boolean, val serverMessage: String? = null) : BothDeletionResult()
    }

    /**
     * The flow is cold: nothing runs until it is collected. Each branch's inner flow is collected
     * here and its events are emitted again, so the caller sees one stream. Any exception escaping
     * a branch, including one rethrown after deletion started, becomes a single LocalFailure, even
     * if server events were already emitted.
     */
    suspend operator fun invoke(fileIds: List<Long>): Flow<BothDeletionResult> = flow {
        Timber.d("DeleteFilesBothUseCase: Starting delete both for ${fileIds.size} files")

        try {
            // R (API 30) is tested before Q (API 29) because an API 30 device also passes the Q
            // test and would otherwise take the middle branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ (API 30+) - Use MediaStore permission request
                handleAndroid11PlusDelete(fileIds).collect { emit(it) }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 (API 29) - Direct deletion might work for app-created files
                handleAndroid10Delete(fileIds).collect { emit(it) }
            } else {
                // Android 9 and below - Always use direct file deletion
                handleLegacyAndroidDelete(fileIds).collect { emit(it) }
            }
        } catch (exception: Exception) {
            Timber.e(exception, "DeleteFilesBothUseCase: Unexpected error during delete both")
            emit(BothDeletionResult.LocalFailure("Unexpected error: ${exception.message}"))
        }
    }

    /**
     * All URIs that were found go into one createDeleteRequest. Ids with no MediaStore row get no
     * URI in the request, but they are still deleted later if the caller passes the full id list
     * to handlePermissionResult.
     */
    internal suspend fun handleAndroid11PlusDelete(fileIds: List<Long>): Flow<BothDeletionResult> = flow {
        var deletionStarted = false
        try {
            // The lookup drops ids with a null or empty path and ids with no matching row. For
            // example, three ids where one has a null path and one is not indexed yield a single
            // URI.
            val mediaStoreUris = getMediaStoreUrisForFiles(fileIds)

            if (mediaStoreUris.isNotEmpty()) {
                // This only builds a PendingIntent that asks the user to confirm. No file is
                // removed at this point.
                val pendingIntent = MediaStore.createDeleteRequest(
                    context.contentResolver,
                    mediaStoreUris
                )

                Timber.d("DeleteFilesBothUseCase: Android 11+ - Permission required for ${mediaStoreUris.size} files")
                emit(BothDeletionResult.PermissionRequired(pendingIntent))
                // Ending here leaves disk, database and server untouched; that work happens only
                // in handlePermissionResult.
                return@flow
            } else {
                // Files not found in MediaStore, try direct deletion
                Timber.d("DeleteFilesBothUseCase: No files found in MediaStore, proceeding with direct deletion")
                deletionStarted = true
                proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
                return@flow
            }
        } catch (exception: Exception) {
            // Any failure while looking up URIs or building the request, including
            // createDeleteRequest throwing, falls back to the same path as when no URI is found.
            // A failure inside that deletion itself is passed on instead of running it again.
            if (deletionStarted) throw exception
            Timber.e(exception, "DeleteFilesBothUseCase: Error in Android 11+ delete handling")
            // Fall back to direct deletion
            proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
        }
    }
    
    /**
     * Files are deleted one at a time. Those before the first RecoverableSecurityException stay
     * deleted, the loop breaks there, and the single intent returned covers only that file. Files
     * already removed here are later counted as deleted by deleteFilesLocallyPermanently, because
     * they no longer exist on disk.
     */
    internal suspend fun handleAndroid10Delete(fileIds: List<Long>): Flow<BothDeletionResult> = flow {
        var deletionStarted = false
        try {
            val contentResolver = context.contentResolver
            val localFilePaths = fileRepository.getListLocalFilePathsByIds(fileIds)
            var permissionIntent: PendingIntent? = null
            
            // Try to delete files directly and check if permission is needed
            for (localFile in localFilePaths) {
                if (localFile.localFilePath.isNullOrEmpty()) continue
                
                // A null result means the file is missing or not indexed in the image, video or
                // audio collections. Such files are left for the direct deletion that follows.
                val mediaStoreUri = getMediaStoreUriFromPath(localFile.localFilePath!!)
                if (mediaStoreUri != null) {
                    try {
                        // Try direct deletion first
                        contentResolver.delete(mediaStoreUri, null, null)
                        Timber.d("DeleteFilesBothUseCase: Android 10 - Direct deletion successful for ${localFile.localFilePath}")
                    } catch (securityException: SecurityException) {
                        if (securityException is RecoverableSecurityException) {
                            // Create permission request intent
                            permissionIntent = securityException.userAction.actionIntent
                            Timber.d("DeleteFilesBothUseCase: Android 10 - Permission required")
                            break
                        } else {
                            // The rethrown exception reaches the outer catch with deletionStarted
                            // still false, so that catch runs the full fallback deletion for all
                            // ids.
                            throw securityException
                        }
                    }
                }
            }
            
            // A non-null intent means the loop stopped early, and the remaining files are not
            // attempted in this call.
            if (permissionIntent != null) {
                emit(BothDeletionResult.PermissionRequired(permissionIntent))
            } else {
                // Direct deletion succeeded, mark files as deleted and delete from server
                deletionStarted = true
                proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
            }
            
        } catch (exception: Exception) {
            // A failure inside the local-and-server deletion is passed on instead of running it
            // again.
            if (deletionStarted) throw exception
            Timber.e(exception, "DeleteFilesBothUseCase: Error in Android 10 delete handling")
            // Fall back to direct deletion
            proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
        }
    }

    /**
     * No MediaStore permission step is attempted on these releases.
     */
    private suspend fun handleLegacyAndroidDelete(fileIds: List<Long>): Flow<BothDeletionResult> = flow {
        Timber.d("DeleteFilesBothUseCase: Legacy Android - proceeding with direct deletion")
        proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
    }
    
    /**
     * Continues the deletion once the user has answered the delete permission request
     */
    suspend fun handlePermissionResult(fileIds: List<Long>, permissionGranted: Boolean): Flow<BothDeletionResult> = flow {
        Timber.d("DeleteFilesBothUseCase: Processing permission result: $permissionGranted for ${fileIds.size} files")

        if (permissionGranted) {
            // Permission was granted, proceed with deletion
            proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
        } else {
            Timber.d("DeleteFilesBothUseCase: Permission denied, skipping local deletion, proceeding with server only")
            emit(BothDeletionResult.LocalFailure("Permission denied for local file access"))
            
            // Still try to delete from server
            emit(BothDeletionResult.ServerInProgress)
            // Passing this hands the outer FlowCollector to LocalFailureServerCollector, so
            // anything it emits appears in this same stream.
            deleteFilesFromServerOnlyUseCase(fileIds).collect(LocalFailureServerCollector(this))
        }
    }
    
    /**
     * The server deletion runs after either local outcome. Only the collector differs: after
     * success it is BothDeletionServerCollector, which also receives fileIds.
     */
    internal suspend fun proceedWithLocalAndServerDeletion(fileIds: List<Long>): Flow<BothDeletionResult> = flow {
        // Step 1: Delete locally and permanently
        emit(BothDeletionResult.LocalInProgress)
        // This call switches to the IO dispatcher and reports failures as a result value rather
        // than throwing.
        val localResult = deleteFilesLocallyPermanently(fileIds)

        when (localResult) {
            is LocalDeletionResult.Success -> {
                Timber.d("DeleteFilesBothUseCase: Local deletion successful")
                emit(BothDeletionResult.LocalSuccess)

                // Step 2: Server deletion after local success
                Timber.d("DeleteFilesBothUseCase: Step 3 - Deleting files from server")
                emit(BothDeletionResult.ServerInProgress)  // Show server progress now
                deleteFilesFromServerOnlyUseCase(fileIds).collect(BothDeletionServerCollector(this, fileIds))
            }
            is LocalDeletionResult.Failure -> {
                Timber.e("DeleteFilesBothUseCase: Local deletion failed: ${localResult.message}")
                emit(BothDeletionResult.LocalFailure(localResult.message))

                // Step 2: Server deletion after local failure
                Timber.d("DeleteFilesBothUseCase: Proceeding with server deletion despite local failure")
                emit(BothDeletionResult.ServerInProgress)  // Show server progress
                deleteFilesFromServerOnlyUseCase(fileIds).collect(LocalFailureServerCollector(this))
            }
        }
    }
    
    /**
     * Worked example: for four ids where one has an empty path, totalCount is 3. If one file is
     * already missing, one is deleted via MediaStore and one fails both methods, deletedCount is
     * 2. errors is not empty, but 2 > 0, so the result is Success. If all three fail, the result
     * is Failure("Deleted 0/3 files. Errors: ...").
     */
    private suspend fun deleteFilesLocallyPermanently(fileIds: List<Long>): LocalDeletionResult = withContext(Dispatchers.IO) {
        var deletedCount = 0
        var totalCount = 0
        val errors = mutableListOf<String>()

        try {
            // Get local_file_path column from database for ALL file IDs
            val localFilePaths = fileRepository.getListLocalFilePathsByIds(fileIds)

            for (localFile in localFilePaths) {
                if (localFile.localFilePath.isNullOrEmpty()) continue

                totalCount++
                var fileDeleted = false

                try {
                    val file = File(localFile.localFilePath!!)
                    // A missing file counts as deleted, so running the deletion again over the
                    // same ids does not fail on files already removed.
                    if (!file.exists()) {
                        deletedCount++
                        Timber.d("DeleteFilesBothUseCase: File doesn't exist locally: ${localFile.localFilePath}")
                        continue
                    }

                    // Method 1: Try MediaStore deletion first
                    val mediaStoreUri = getMediaStoreUriFromPath(localFile.localFilePath!!)
                    if (mediaStoreUri != null) {
                        try {
                            // Any exception from the resolver is swallowed, and the direct
                            // File.delete below becomes the fallback.
                            context.contentResolver.delete(mediaStoreUri, null, null)
                            fileDeleted = true
                            Timber.d("DeleteFilesBothUseCase: Successfully deleted via MediaStore: ${file.name}")
                        } catch (exception: Exception) {
                            Timber.w(exception, "DeleteFilesBothUseCase: MediaStore deletion failed, trying direct delete")
                        }
                    }

                    // Method 2: Direct file deletion (fallback)
                    if (!fileDeleted) {
                        // File.delete reports failure by returning false instead of throwing, and
                        // the error is recorded below.
                        fileDeleted = file.delete()
                        if (fileDeleted) {
                            Timber.d("DeleteFilesBothUseCase: Successfully deleted directly: ${file.name}")
                        }
                    }

                    if (fileDeleted) {
                        deletedCount++
                    } else {
                        errors.add("Failed to delete ${file.name}")
                    }

                } catch (exception: Exception) {
                    Timber.e(exception, "DeleteFilesBothUseCase: Error deleting file ${localFile.localFilePath}")
                    errors.add("Error deleting ${File(localFile.localFilePath!!).name}: ${exception.message}")
                }
            }

            // Mark files as deleted in local database (regardless of physical deletion outcome)
            try {
                // Every id passed in is marked as deleted, including ids with empty paths and ids
                // whose file could not be removed.
                markFileAsDeletedUseCase(fileIds)
                Timber.d("DeleteFilesBothUseCase: Marked ${fileIds.size} files as deleted in database")
            } catch (dbException: Exception) {
                Timber.e(dbException, "DeleteFilesBothUseCase: Error marking files as deleted in database")
                // Still add to errors but don't fail the entire operation
                errors.add("Failed to update database: ${dbException.message}")
            }

            // Return result based on deletion outcome and error state
            // If we have significant errors but deleted some files, we might consider it a partial success
            return@withContext if (errors.isNotEmpty()) {
                // A database error alone still yields Success when any file was deleted. With no
                // usable paths (totalCount 0), a database error yields Failure("Deleted 0/0
                // files...").
                val errorMessage = "Deleted ${deletedCount}/${totalCount} files. Errors: ${errors.joinToString("; ")}"
                if (deletedCount > 0) {
                    Timber.w("DeleteFilesBothUseCase: $errorMessage")
                    LocalDeletionResult.Success // Consider partial success as success for continuing operation
                } else {
                    LocalDeletionResult.Failure(errorMessage)
                }
            } else {
                Timber.d("DeleteFilesBothUseCase: Successfully deleted $deletedCount local files")
                LocalDeletionResult.Success
            }

        } catch (exception: Exception) {
            // This is reached mainly when the path lookup throws, because per-file and database
            // errors are caught inside.
            Timber.e(exception, "DeleteFilesBothUseCase: Unexpected error during local deletion")
            return@withContext LocalDeletionResult.Failure("Unexpected error: ${exception.message}")
        }
    }
    
    /**
     * Success carries no counts, so partial local deletion looks the same as full deletion to
     * proceedWithLocalAndServerDeletion.
     */
    private sealed class LocalDeletionResult {
        data object Success : LocalDeletionResult()
        data class Failure(val message: String) : LocalDeletionResult()
    }
    
    /**
     * Get MediaStore URIs for the specified file IDs
     */
    private suspend fun getMediaStoreUrisForFiles(fileIds: List<Long>): List<Uri> = withContext(Dispatchers.IO) {
        val mediaStoreUris = mutableListOf<Uri>()
        
        // Get local file paths for the file IDs
        val localFilePaths = fileRepository.getListLocalFilePathsByIds(fileIds)
        
        for (localFile in localFilePaths) {
            if (localFile.localFilePath.isNullOrEmpty()) continue
            
            val uri = getMediaStoreUri(localFile)
            if (uri != null) {
                mediaStoreUris.add(uri)
            }
        }
        
        return@withContext mediaStoreUris
    }
    
    /**
     * Convert LocalFilePathResult to MediaStore URI
     */
    private suspend fun getMediaStoreUri(localFile: LocalFilePathResult): Uri? {
        return try {
            val fileType = getFileTypeByIdUseCase(localFile.id)

            // Determine MediaStore collection based on file type
            val contentUri = when (fileType) {
                FileType.PHOTO.value -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                FileType.VIDEO.value -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }

            // Query MediaStore to find the file
            val projection = arrayOf(MediaStore.MediaColumns._ID)
            // DATA holds the file's path, and the match is an exact string comparison. A path
            // stored in a different form than MediaStore's record therefore finds no row.
            val selection = "${MediaStore.MediaColumns.DATA} = ?"
            val selectionArgs = arrayOf(localFile.localFilePath)

            // use closes the cursor, and a null cursor makes the whole expression null.
            context.contentResolver.query(
                contentUri,
                projection,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val id = cursor.getLong(idColumn)
                    Uri.withAppendedPath(contentUri, id.toString())
                } else {
                    Timber.w("File not found in MediaStore: ${localFile.localFilePath}")
                    null
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "Error getting MediaStore URI for file ID: ${localFile.id}")
            null
        }
    }
    
    /**
     * Get MediaStore URI from file path by trying different MediaStore collections
     */
    private fun getMediaStoreUriFromPath(filePath: String): Uri? {
        try {
            val file = File(filePath)
            if (!file.exists()) return null

            // Try different MediaStore collections
            val possibleUris = listOf(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            )

            for (uri in possibleUris) {
                val projection = arrayOf(MediaStore.MediaColumns._ID)
                val selection = "${MediaStore.MediaColumns.DATA}=?"
                val selectionArgs = arrayOf(filePath)

                context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                        val id = cursor.getLong(idColumn)
                        // use is inline, so this return exits the whole function while the cursor
                        // is still closed.
                        return ContentUris.withAppendedId(uri, id)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error getting MediaStore URI for file: $filePath")
        }
        return null
    }
    
    /**
     * Convenience method to delete a single file from both locations
     */
    suspend fun deleteSingleFile(fileId: Long): Flow<BothDeletionResult> {
        Timber.d("DeleteFilesBothUseCase: Deleting single file from both locations: $fileId")
        return invoke(listOf(fileId))
    }
}
