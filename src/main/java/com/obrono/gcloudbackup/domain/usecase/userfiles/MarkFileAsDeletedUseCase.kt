package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Use case for marking files as deleted
 */
class MarkFileAsDeletedUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    /**
     * Mark multiple files as deleted
     *
     * @param fileIds List of file IDs to mark as deleted
     * @throws Exception if the operation fails
     */
    suspend operator fun invoke(fileIds: List<Long>) = withContext(Dispatchers.IO) {
        // Failures are logged with the full id list, then rethrown, so callers still see the
        // exception.
        try {
            Timber.d("MarkFileAsDeletedUseCase: Marking ${fileIds.size} files as deleted: $fileIds")
            fileRepository.markFilesAsDeleted(fileIds)
            Timber.d("MarkFileAsDeletedUseCase: Successfully marked ${fileIds.size} files as deleted")
        } catch (e: Exception) {
            Timber.e(e, "MarkFileAsDeletedUseCase: Error marking files as deleted: $fileIds")
            throw e
        }
    }

    /**
     * Mark a single file as deleted
     */
    suspend fun markSingleFileAsDeleted(fileId: Long) {
        // A single id goes through the same logging and rethrow path as a one-element list.
        return invoke(listOf(fileId))
    }
}
