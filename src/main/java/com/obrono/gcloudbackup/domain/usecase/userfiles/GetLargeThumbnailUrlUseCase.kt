/*
 * Asks the repository for the large thumbnail URL of a photo or video. A thrown exception is
 * logged and turned into null, so callers see a failure the same way as a missing URL.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import timber.log.Timber

class GetLargeThumbnailUrlUseCase @Inject constructor(
    private val repository: FileRepository
) {
    suspend operator fun invoke(photoId: Long, isVideo: Boolean): String? {
        return try {
            repository.getLargeThumbnailForPhoto(photoId, isVideo)
        } catch (e: Exception) {
            Timber.e(e, "Error getting thumbnail URL for photo $photoId")
            null
        }
    }
}
