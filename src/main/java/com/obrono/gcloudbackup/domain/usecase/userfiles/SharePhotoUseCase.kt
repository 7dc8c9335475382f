package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import timber.log.Timber
import java.io.File
import javax.inject.Inject

class SharePhotoUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    private val getLargeThumbnailUrlUseCase: GetLargeThumbnailUrlUseCase,
    private val getLocalFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val downloadFileUseCase: DownloadFileUseCase,
    private val createShareIntentUseCase: CreateShareIntentUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase
) {
    /**
     * Shares a photo/video by trying local original file first, then downloading from server.
     */
    suspend operator fun invoke(
        photoId: Long, 
        isVideo: Boolean,
        useLargeThumb: Boolean = true
    ): Intent? {
        return try {
            // Try to get local file first
            val localPath = getLocalFilePathByIdUseCase(photoId)
            // The local original always wins. If reading it throws, the error is logged and the
            // thumbnail path runs instead of failing the share.
            if (!localPath.isNullOrEmpty()) {
                try {
                    val localFile = File(localPath)
                    if (localFile.exists() && localFile.canRead()) {
                        Timber.d("Found original file to share: $localPath")
                        return createShareIntentUseCase(localFile, isVideo)
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error accessing original file: ${e.message}")
                }
            }
            
            // For videos, we don't download thumbnails since they're not playable
            // Video sharing should use ShareMultipleFilesUseCase with downloaded originals
            if (isVideo) {
                // A video with no readable local copy returns null and downloads nothing.
                Timber.d("Video not available locally, cannot share thumbnail - use ShareMultipleFilesUseCase instead")
                return null
            }
            
            // For images, download thumbnail as fallback
            Timber.d("Image not available locally, using large thumbnail instead")
            val thumbnailUrl = if (useLargeThumb) {
                getLargeThumbnailUrlUseCase(photoId, isVideo = false)
            } else {
                getThumbnailUrlUseCase(photoId, isVideo = false)
            }
            
            if (!thumbnailUrl.isNullOrEmpty()) {
                Timber.d("Downloading thumbnail: $thumbnailUrl")
                
                // Get photo details to retrieve the actual file name
                val photoDetails = getPhotoDetailsUseCase(photoId)
                // If the details or the name are null, this falls back to e.g. "image_42" for
                // photoId 42, which becomes "image_42.jpg".
                val originalFileName = photoDetails?.name ?: "image_${photoId}"
                
                // For images, download to external cache with original file name
                val imageFile = createTempFileWithName(photoId, originalFileName, isVideo = false)
                // A null result here means the download failed, and the share returns null.
                val downloadedFile = downloadFileUseCase(thumbnailUrl, imageFile.absolutePath)
                
                if (downloadedFile != null) {
                    try {
                        createShareIntentUseCase(downloadedFile, isVideo = false)
                    } catch (e: Exception) {
                        Timber.e(e, "Error with sharing: ${e.message}")
                        // The file is deleted only when building the intent fails. After a
                        // successful share it stays in the cache directory.
                        downloadedFile.delete() // Clean up if failed
                        null
                    }
                } else {
                    Timber.e("Failed to download thumbnail for sharing")
                    null
                }
            } else {
                Timber.e("No thumbnail URL found for photo $photoId")
                null
            }
        } catch (e: Exception) {
            // Every failure, including exceptions from the use cases above, comes back to the
            // caller as null.
            Timber.e(e, "Error sharing photo $photoId: ${e.message}")
            null
        }
    }

    /**
     * Creates a temporary file for sharing in external cache directory.
     * Replaces any previous file with the same name.
     */
    private fun createTempFile(photoId: Long, isVideo: Boolean): File {
        // The name is fixed per id, e.g. photoId 42 as a video gives "share_temp_42.mp4".
        val fileName = "share_temp_${photoId}.${if (isVideo) "mp4" else "jpg"}"

        // Create in external cache directory for sharing compatibility
        val cacheDir = context.externalCacheDir ?: context.cacheDir
        // The cache directory may not exist yet, so it is created before the file path is built.
        cacheDir.mkdirs()

        val file = File(cacheDir, fileName)
        if (file.exists()) {
            file.delete()
        }

        return file
    }

    /**
     * Creates a temporary file for sharing in external cache directory with original file name.
     * Preserves the original file name when sharing.
     */
    private fun createTempFileWithName(photoId: Long, originalName: String, isVideo: Boolean): File {
        // Create in external cache directory for sharing compatibility
        val cacheDir = context.externalCacheDir ?: context.cacheDir
        cacheDir.mkdirs()

        // Clean the original name to remove invalid characters but preserve the base structure
        val cleanOriginalName = originalName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        
        // Ensure the file has the correct extension based on media type
        val expectedExtension = if (isVideo) "mp4" else "jpg"
        // The check ignores case, so "a.JPG" is kept as is. "IMG 1.png" is cleaned to "IMG_1.png"
        // and then becomes "IMG_1.jpg". A name with no dot, like "photo", becomes "photo.jpg".
        val fileName = if (!cleanOriginalName.lowercase().endsWith(".${expectedExtension}")) {
            // If no extension or wrong extension, replace/add the correct one
            val nameWithoutExt = cleanOriginalName.substringBeforeLast('.')
            "$nameWithoutExt.${expectedExtension}"
        } else {
            cleanOriginalName
        }

        val file = File(cacheDir, fileName)
        // Photos whose cleaned names match share this path, so a later share overwrites an earlier
        // file.
        if (file.exists()) {
            file.delete()
        }

        return file
    }
}
