/*
 * Fetches path results for a batch of file ids by passing the id list unchanged to the file
 * repository and returning its result.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.data.local.dao.FilePathResult
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject

class GetListFilePathsByIdsUseCase @Inject constructor(
    private val repository: FileRepository
) {
    suspend operator fun invoke(ids: List<Long>): List<FilePathResult> {
        return repository.getFilePathsByIds(ids)
    }
}
