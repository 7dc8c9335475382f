/*
 * Looks up one file's local path by id through the repository, passing back a null result as is.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject

class GetLocalFilePathByIdUseCase @Inject constructor(private val repository: FileRepository) {
    suspend operator fun invoke(id: Long): String? {
        return repository.getLocalFilePathById(id)
    }
}
