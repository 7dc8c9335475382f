package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.Context
import android.net.Uri
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.presentation.home.components.LocalThumbnailLoader
import com.obrono.gcloudbackup.util.ThumbnailCacheManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Smart State-Aware Thumbnail Use Case
 *
 * Decides whether to load:
 * - Local thumbnail as a data URI (if the file can be loaded locally)
 * - Stored thumbnail string (if the file is cloud-only)
 */
class GetSmartThumbnailUseCase @Inject constructor(
    private val repository: FileRepository,
    private val thumbnailCacheManager: ThumbnailCacheManager,
    @ApplicationContext private val context: Context
) {
    /**
     * Built from the application context, so the loader never holds onto an activity.
     */
    private val localThumbnailLoader = LocalThumbnailLoader(context)

    /**
     * smallThumb and largeThumb hold either a local JPEG data URI or the repository's stored
     * value. A null means neither source had one.
     */
    data class ThumbnailResult(
        val id: Long,
        val smallThumb: String?,    // Local data URI OR stored thumbnail
        val largeThumb: String?,    // Local data URI OR stored thumbnail
        val videoThumb: String?,    // Video thumbnail, only set for videos
        val isVideo: Boolean,
        val isLocal: Boolean        // true if generated from local resource
    )

    /**
     * Load a single thumbnail (small or large)
     *
     * @param isLargeThumbnail true for the large thumbnail, false for the small one
     */
    suspend operator fun invoke(
        photoId: Long,
        isVideo: Boolean,
        isLargeThumbnail: Boolean = false
    ): String? = withContext(Dispatchers.IO) {
        try {
            // Determine resolution based on thumbnail type
            val resolution = when {
                // Large thumbnails (1920x1080)
                isLargeThumbnail -> Pair(1920, 1080)

                // Small thumbnails (600x600)
                else -> Pair(600, 600)
            }

            // Check cache first
            val cachedUri = thumbnailCacheManager.getCachedThumbnail(
                photoId,
                resolution.first,
                resolution.second
            )

            // A cache hit returns before any repository lookup. Entries are keyed by resolution,
            // so the small (600x600) and large (1920x1080) copies of one photo are cached
            // separately.
            if (cachedUri != null) {
                return@withContext cachedUri
            }

            // Try local file/thumbnail
            val fileInfo = repository.getFileInfoWithPaths(photoId)

            if (fileInfo != null) {
                // Try loading from local source with correct thumbnail type
                val localThumb = localThumbnailLoader.loadThumbnail(
                    filePath = fileInfo.localFilePath,
                    contentUri = fileInfo.contentUri,
                    isVideo = isVideo,
                    isLargeThumbnail = isLargeThumbnail  // Pass through the parameter
                )

                // If the local load gives nothing, control falls through to the stored thumbnail.
                // It does not return null here.
                if (localThumb != null) {
                    // Convert bitmap to data URI
                    val dataUri = bitmapToDataUri(localThumb)

                    // Cache it with correct resolution
                    thumbnailCacheManager.cacheThumbnail(
                        photoId,
                        fileInfo.localFilePath,
                        localThumb,
                        resolution.first,
                        resolution.second
                    )

                    return@withContext dataUri
                }
            }

            // Fallback to cloud thumbnail (base64 string)
            // Get the specific thumbnail type needed
            val cloudThumb = if (isLargeThumbnail) {
                val largeThumb = repository.getLargeThumbnailForPhoto(photoId, isVideo)
                // An empty string counts as missing, just like null, so the small thumbnail is
                // tried next.
                if (!largeThumb.isNullOrEmpty()) {
                    largeThumb
                } else {
                    // Fallback: if large thumbnail is null/empty, try small thumbnail
                    Timber.d("GetSmartThumbnailUseCase: largeThumb empty for photo $photoId, falling back to smallThumb")
                    // A caller that asked for the large thumbnail can get the small one back, with
                    // no sign that it is smaller.
                    repository.getThumbnailForPhoto(photoId, isVideo)
                }
            } else {
                repository.getThumbnailForPhoto(photoId, isVideo)  // Small thumbnail
            }

            // Extra safety: if we got a local file path that no longer exists,
            // return null instead of the path
            if (cloudThumb != null && isLocalFilePathThatDoesntExist(cloudThumb)) {
                // Only path-like values are checked on disk. Stored remote or base64 strings are
                // returned as they are.
                null
            } else {
                cloudThumb
            }

        } catch (e: Exception) {
            // Any failure becomes null, the same result as "no thumbnail", so callers cannot tell
            // the two apart.
            Timber.e(e, "Error getting smart thumbnail for photo $photoId")
            null
        }
    }

    /**
     * Batch load thumbnails for multiple photos
     * Returns both small and large thumbnails (if available)
     */
    suspend fun getBatch(photoIds: List<Long>): Map<Long, ThumbnailResult> = withContext(Dispatchers.IO) {
        try {
            // One repository lookup covers all ids, not one query per photo.
            val fileInfoMap = repository.getFilesInfoWithPaths(photoIds)
            val result = mutableMapOf<Long, ThumbnailResult>()

            photoIds.forEach { photoId ->
                val fileInfo = fileInfoMap[photoId]

                // Each found file has two bitmaps decoded, small and large, before it is encoded.
                if (fileInfo != null) {
                    // Try local thumbnails first (both small and large)
                    val smallThumb = localThumbnailLoader.loadThumbnail(
                        filePath = fileInfo.localFilePath,
                        contentUri = fileInfo.contentUri,
                        isVideo = fileInfo.isVideo,
                        isLargeThumbnail = false  // Small thumbnail
                    )

                    val largeThumb = localThumbnailLoader.loadThumbnail(
                        filePath = fileInfo.localFilePath,
                        contentUri = fileInfo.contentUri,
                        isVideo = fileInfo.isVideo,
                        isLargeThumbnail = true  // Large thumbnail
                    )

                    // A local video reuses its small bitmap as videoThumb. This flag proves
                    // smallThumb is non-null, which is why the !! below cannot throw.
                    val isVideoWithLocalFile = fileInfo.isVideo && smallThumb != null

                    // isLocal is true if either size came from a local source, so the other size
                    // may still be a stored value.
                    result[photoId] = ThumbnailResult(
                        id = photoId,
                        smallThumb = if (smallThumb != null) bitmapToDataUri(smallThumb) else fileInfo.smallThumb,
                        largeThumb = if (largeThumb != null) bitmapToDataUri(largeThumb) else fileInfo.largeThumb,
                        videoThumb = if (isVideoWithLocalFile) bitmapToDataUri(smallThumb!!) else if (fileInfo.isVideo) fileInfo.videoThumb else null,
                        isVideo = fileInfo.isVideo,
                        isLocal = smallThumb != null || largeThumb != null
                    )
                } else {
                    // File not found, no thumbnails
                    result[photoId] = ThumbnailResult(
                        id = photoId,
                        smallThumb = null,
                        largeThumb = null,
                        videoThumb = null,
                        isVideo = false,
                        isLocal = false
                    )
                }
            }

            result

        } catch (e: Exception) {
            // A single failure drops the whole batch. Callers get no entry for any id, not partial
            // results.
            Timber.e(e, "Error in smart batch thumbnail loading")
            emptyMap()
        }
    }

    /**
     * Convert bitmap to a JPEG data URI
     */
    private fun bitmapToDataUri(bitmap: android.graphics.Bitmap): String {
        val baos = java.io.ByteArrayOutputStream()
        // JPEG at quality 80 drops any alpha channel.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, baos)
        // NO_WRAP keeps line breaks out of the URI. Base64 turns every 3 bytes into 4 characters,
        // so a 30,000-byte JPEG becomes 40,000 characters.
        val base64 = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP)
        return "data:image/jpeg;base64,$base64"
    }

    /**
     * IMPORTANT SAFEGUARD:
     *
     * If we get a local path (starts with '/' or 'file://' / 'content://') but the file
     * no longer exists on disk, callers get null instead of the path.
     */
    private fun isLocalFilePathThatDoesntExist(path: String): Boolean {
        return when {
            // Absolute paths, content:// or file:// URIs -> check on filesystem
            path.startsWith("/") || path.startsWith("content://") || path.startsWith("file://") -> {
                // If the path can't be inspected, it is not treated as missing, so the value is
                // passed through.
                try {
                    when {
                        path.startsWith("content://") ->
                            context.contentResolver.query(Uri.parse(path), null, null, null, null)
                                ?.use { !it.moveToFirst() } ?: false
                        path.startsWith("file://") -> !File(Uri.parse(path).path ?: path).exists()
                        else -> !File(path).exists()
                    }
                } catch (e: Exception) {
                    // If we can't even inspect it, don't treat it as missing
                    false
                }
            }
            // Everything else is assumed to be a remote URL / base64, so we pass it through
            else -> false
        }
    }
}
