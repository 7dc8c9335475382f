/*
 * Returns local path results for a list of file ids, passing the list straight to the repository
 * with no filtering or reordering here.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject

class GetListLocalFilePathsByIdUseCase @Inject constructor(
    private val repository: FileRepository
) {
    suspend operator fun invoke(ids: List<Long>): List<LocalFilePathResult> {
        return repository.getListLocalFilePathsByIds(ids)
    }
}
