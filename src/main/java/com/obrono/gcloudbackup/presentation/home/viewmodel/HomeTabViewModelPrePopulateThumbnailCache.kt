/*
 * Fetches thumbnail URLs for a list of photos in one batch call and stores them in the shared
 * ThumbnailUrlCache. Keys combine the file id, the video flag and a size flag. Any exception is
 * logged and swallowed, and entries stored before the failure stay in the cache.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.components.ThumbnailUrlCache
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

internal suspend fun HomeTabViewModel.prePopulateThumbnailCache(initialPhotos: List<PhotoModel>) {
    try {
        val fileIds = initialPhotos.map { it.id }
        val thumbnailMap = getThumbnailsBatchUseCase(fileIds)
        // Small thumbnails use the _false suffix and large ones _true, so a video with id 42 gets
        // 42_true_false for its small thumbnail.
        thumbnailMap.forEach { (fileId, urls) ->
            urls.smallThumb?.let { smallUrl ->
                ThumbnailUrlCache.put("${fileId}_${urls.isVideo}_false", smallUrl)
            }
            urls.largeThumb?.let { largeUrl ->
                ThumbnailUrlCache.put("${fileId}_${urls.isVideo}_true", largeUrl)
            }

            // For videos, videoThumb is written last under both keys, replacing any small or large
            // URL stored just above.
            if (urls.isVideo) {
                urls.videoThumb?.let { videoUrl ->
                    ThumbnailUrlCache.put("${fileId}_true_false", videoUrl)
                    ThumbnailUrlCache.put("${fileId}_true_true", videoUrl)
                }
            }
        }
        Timber.d("Pre-populated thumbnail cache with ${thumbnailMap.size} photos")
    } catch (e: Exception) {
        Timber.e(e, "Error pre-populating thumbnail cache")
    }
}
