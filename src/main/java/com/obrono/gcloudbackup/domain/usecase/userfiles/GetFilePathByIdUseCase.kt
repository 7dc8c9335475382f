/*
 * Passes an id to the repository and returns its file path, or null when it has none.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject

class GetFilePathByIdUseCase @Inject constructor(
    private val repository: FileRepository
) {
    suspend operator fun invoke(id: Long): String? = repository.getFilePathById(id)
}
