/*
 * Loads thumbnail results for a list of photo ids from the file repository, splitting large lists
 * into fixed-size chunks and merging the per-chunk maps. Any exception is logged and gives an
 * empty map instead of being thrown.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.data.local.dao.ThumbnailBatchResult
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import timber.log.Timber

class GetThumbnailsBatchUseCase @Inject constructor(
    private val repository: FileRepository,
) {
    suspend operator fun invoke(photoIds: List<Long>): Map<Long, ThumbnailBatchResult> {
        return try {
            if (photoIds.isEmpty()) return emptyMap()
            // Lists of up to 500 ids go in one call; 1,200 ids become calls of 500, 500 and 200.
            val chunkSize = 500
            if (photoIds.size <= chunkSize) {
                repository.getThumbnailsBatch(photoIds)
            } else {
                val result = mutableMapOf<Long, ThumbnailBatchResult>()
                photoIds.chunked(chunkSize).forEach { chunk ->
                    val batch = repository.getThumbnailsBatch(chunk)
                    result.putAll(batch)
                }
                result
            }
        } catch (e: Exception) {
            Timber.e(e, "Error batch loading thumbnails for ${photoIds.size} photos")
            emptyMap()
        }
    }
}
