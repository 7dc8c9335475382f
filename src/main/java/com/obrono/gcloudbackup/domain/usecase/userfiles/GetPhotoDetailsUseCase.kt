/*
 * Fetches the details result for one photo id from the file repository and returns it unchanged,
 * including a null.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject

class GetPhotoDetailsUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(photoId: Long): PhotoDetailsResult? {
        return fileRepository.getPhotoDetails(photoId)
    }
}
