/*
 * Looks up a photo's stored thumbnail string through the repository and catches any exception from
 * it, logging the error and returning null so that callers never see the failure.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import timber.log.Timber

class GetThumbnailUrlUseCase @Inject constructor(
    private val repository: FileRepository
) {
    suspend operator fun invoke(photoId: Long, isVideo: Boolean): String? {
        return try {
            repository.getThumbnailForPhoto(photoId, isVideo)
        } catch (e: Exception) {
            Timber.e(e, "Error getting thumbnail URL for photo $photoId")
            null
        }
    }
}
