/*
 * Deletes pending backup rows for data types whose permission is missing and tells callers which
 * file types to skip. BackupPermissionChecker does each check using the application context. For
 * each denied type, the cleanup maps the data type string to a FileType and calls UserFileDao,
 * counting the rows first and then deleting them. shouldSkipFileType maps the other way with its
 * own table, so the two mappings must be changed together. Every public method runs on
 * Dispatchers.IO.
 */
package com.obrono.gcloudbackup.util

import android.content.Context
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.domain.model.FileType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Cleans up pending files from data types when permissions are missing.
 */
@Singleton
class PermissionAwareFileCleanup @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userFileDao: UserFileDao,
    private val permissionChecker: BackupPermissionChecker
) {
    companion object {
        private const val TAG = "PermissionAwareFileCleanup"
    }

    /**
     * Maps data type strings to FileType enum values.
     */
    private fun mapDataTypeToFileType(dataType: String): FileType? {
        // An unrecognised string gives null, so the caller logs a warning and deletes nothing for
        // it.
        return when (dataType) {
            "call_logs" -> FileType.CALL_LOGS
            "photos" -> FileType.PHOTO
            "videos" -> FileType.VIDEO
            "contacts" -> FileType.CONTACTS
            "messages" -> FileType.MESSAGES
            "music" -> FileType.AUDIO
            "documents" -> FileType.DOCUMENT
            else -> null
        }
    }

    /**
     * Returns the total count of pending rows found before deletion, over all denied types.
     * Example: photos denied with 5 pending, music denied with 0, and contacts granted give 5. An
     * empty list, all types granted, or every attempt failing gives 0.
     */
    suspend fun cleanupPendingFilesWithoutPermissions(dataTypes: List<String>): Int =
        withContext(Dispatchers.IO) {
            Timber.d("$TAG: Checking permissions and cleaning up pending files for ${dataTypes.size} data types")
            
            var totalDeleted = 0
            // Only types that actually had rows deleted are kept here, and only for the final
            // summary log.
            val deletedDataTypes = mutableListOf<String>()

            dataTypes.forEach { dataType ->
                val permissionResult = permissionChecker.checkPermissionForDataType(context, dataType)

                // Granted types are skipped without any DAO call.
                if (!permissionResult.hasPermission) {
                    Timber.w("$TAG: No permission for $dataType, cleaning up pending files")
                    
                    // Map data type to FileType and delete pending files
                    val fileType = mapDataTypeToFileType(dataType)
                    if (fileType != null) {
                        // A failure is logged and the loop moves on to the next type. Its rows are
                        // not added to the total, even if the count call had already succeeded.
                        try {
                            // Count pending files before deleting them
                            val pendingCount = userFileDao.getPendingFilesCountByType(fileType.value)
                            
                            // When the count is zero, the delete call is skipped entirely.
                            if (pendingCount > 0) {
                                userFileDao.deletePendingFilesByType(fileType.value)
                                Timber.d("$TAG: Deleted $pendingCount pending files for $dataType")
                                deletedDataTypes.add(dataType)
                                totalDeleted += pendingCount
                            } else {
                                Timber.d("$TAG: No pending files to clean for $dataType")
                            }
                        } catch (e: Exception) {
                            Timber.e(e, "$TAG: Error cleaning pending files for $dataType")
                        }
                    } else {
                        Timber.w("$TAG: Could not map data type $dataType to FileType")
                    }
                }
            }

            // The summary is logged only when at least one row was deleted.
            if (totalDeleted > 0) {
                Timber.i("$TAG: Cleaned $totalDeleted pending files for data types without permissions: $deletedDataTypes")
            }

            totalDeleted
        }

    /**
     * Checks if a file type should be skipped based on current permissions.
     */
    suspend fun shouldSkipFileType(fileType: FileType): Boolean = withContext(Dispatchers.IO) {
        // FileType values not listed return false at once, so they are never skipped and no
        // permission is checked for them.
        val dataType = when (fileType) {
            FileType.PHOTO -> "photos"
            FileType.VIDEO -> "videos"
            FileType.DOCUMENT -> "documents"
            FileType.AUDIO -> "music"
            FileType.CONTACTS -> "contacts"
            FileType.MESSAGES -> "messages"
            FileType.CALL_LOGS -> "call_logs"
            else -> return@withContext false
        }

        val permissionResult = permissionChecker.checkPermissionForDataType(context, dataType)

        // The result is true exactly when the checker reports the permission as missing.
        if (!permissionResult.hasPermission) {
            Timber.d("$TAG: Skipping $fileType due to missing permission")
            true
        } else {
            false
        }
    }

    /**
     * Filters a list of files, removing those for which permissions are missing.
     */
    suspend fun filterFilesWithPermissions(
        files: List<Pair<String, FileType>>
    ): List<Pair<String, FileType>> = withContext(Dispatchers.IO) {
        // The permission is checked again for every element, even when many elements share a type.
        // Input order is kept, and an empty list gives an empty result.
        files.filter { (_, fileType) ->
            !shouldSkipFileType(fileType)
        }
    }
}
