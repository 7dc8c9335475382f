/*
 * Passes an id to the repository and returns its integer file type, or null when it has none.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject

class GetFileTypeByIdUseCase @Inject constructor(
    private val repository: FileRepository
) {
    suspend operator fun invoke(id: Long): Int? = repository.getFileTypeById(id)
}
