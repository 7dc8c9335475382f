/*
 * Asks the file repository whether the file with the given id is in cold storage and logs the
 * answer.
 */
package com.obrono.gcloudbackup.domain.usecase.files

import com.obrono.gcloudbackup.domain.repository.FileRepository
import timber.log.Timber
import javax.inject.Inject

class IsFileColdStorageUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(fileId: Long): Boolean {
        return try {
            fileRepository.isFileColdStorage(fileId).also {
                Timber.d("IsFileColdStorageUseCase: File $fileId is cold storage: $it")
            }
        } catch (e: Exception) {
            Timber.e(e, "IsFileColdStorageUseCase: Error checking cold storage status for file $fileId")
            // Because every exception becomes false, callers cannot tell a failed check from a
            // file that is not in cold storage.
            false // Default to false if there's an error
        }
    }
}
