/*
 * Applies grouped file changes to the local database through the repository's DAO, making one bulk
 * call per change type in a fixed order: deletions, favorite additions, favorite removals, then
 * cold storage restores. Only these four types are read from the map, and a type with no entry or
 * an empty id list is skipped. Before the delete call, each id is looked up only to log the file's
 * details. An exception is logged and rethrown, and bulk calls that already ran are not undone
 * here.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.FileChangeType
import timber.log.Timber

/**
 * Class for applying bulk database updates
 */
class ApplyBulkDatabaseUpdates(
    private val groupedChanges: Map<FileChangeType, List<Long>>,
    private val repository: FileRepositoryImpl
) {

    suspend operator fun invoke() {
        try {
            Timber.i("CHANGES_DEBUG: \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
            Timber.i("CHANGES_DEBUG: Applying Database Updates:")

            // Bulk update DELETE
            groupedChanges[FileChangeType.DELETE]?.let { ids ->
                if (ids.isNotEmpty()) {
                    Timber.d("FileRepositoryImpl: Bulk deleting ${ids.size} files")
                    Timber.w("CHANGES_DEBUG: Marking ${ids.size} files as DELETED:")
                    // Lookups run before markFilesAsDeleted, so the log shows each row as it was
                    // before marking. An id with no row is still passed to the bulk call.
                    ids.forEach { id ->
                        val file = repository.userFileDao.getFileById(id)
                        if (file != null) {
                            Timber.w("CHANGES_DEBUG:   Deleting: id=${file.id}, s3Key=${file.s3Key}, name=${file.name}, filePath=${file.filePath}")
                        } else {
                            Timber.w("CHANGES_DEBUG:   Deleting: id=$id (file not found in local DB)")
                        }
                    }
                    repository.userFileDao.markFilesAsDeleted(ids)
                }
            }

            // Bulk update ADD_TO_FAVORITE
            groupedChanges[FileChangeType.ADD_TO_FAVORITE]?.let { ids ->
                if (ids.isNotEmpty()) {
                    Timber.d("FileRepositoryImpl: Bulk adding ${ids.size} files to favorites")
                    Timber.i("CHANGES_DEBUG: Adding ${ids.size} files to FAVORITES: $ids")
                    // The value 1 sets the favorite flag, and removals below pass 0. Additions run
                    // first, so an id listed under both ADD_TO_FAVORITE and REMOVE_FROM_FAVORITE
                    // ends up with 0.
                    repository.userFileDao.updateFilesFavoriteStatus(ids, 1)
                }
            }

            // Bulk update REMOVE_FROM_FAVORITE
            groupedChanges[FileChangeType.REMOVE_FROM_FAVORITE]?.let { ids ->
                if (ids.isNotEmpty()) {
                    Timber.d("FileRepositoryImpl: Bulk removing ${ids.size} files from favorites")
                    Timber.i("CHANGES_DEBUG: Removing ${ids.size} files from FAVORITES: $ids")
                    repository.userFileDao.updateFilesFavoriteStatus(ids, 0)
                }
            }

            // Bulk update COLD_STORAGE_RESTORED
            groupedChanges[FileChangeType.COLD_STORAGE_RESTORED]?.let { ids ->
                if (ids.isNotEmpty()) {
                    Timber.d("FileRepositoryImpl: Bulk updating ${ids.size} files restored from cold storage")
                    Timber.i("CHANGES_DEBUG: Restoring ${ids.size} files from COLD STORAGE: $ids")
                    // Passing false clears the cold storage status for every listed id in one
                    // call.
                    repository.userFileDao.updateFilesColdStorageStatus(ids, false)
                }
            }

            Timber.d("FileRepositoryImpl: Bulk database updates completed successfully")

        } catch (e: Exception) {
            Timber.e(e, "Error applying bulk database updates")
            // The error is logged here and then rethrown, so the caller still sees the failure.
            throw e
        }
    }
}
