package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.Context
import android.os.Environment
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import timber.log.Timber

class CheckFilesForSharingUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getLocalFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase
) {

    enum class DownloadType {
        NONE,                    // File is available locally, no download needed
        FULL_VIDEO,              // Need to download full video for sharing
        LARGE_THUMBNAIL          // Need to download a large thumbnail for sharing
    }

    /**
     * Invariants: needsDownload is always !isAvailableLocally, downloadType is NONE exactly when
     * no download is needed, and localFilePath is non-null only when the file is available.
     */
    data class FileAvailability(
        val photoId: Long,
        val isVideo: Boolean,
        val isAvailableLocally: Boolean,
        val localFilePath: String?,
        val needsDownload: Boolean,
        val downloadType: DownloadType
    )

    /**
     * Checks availability of multiple files for sharing
     * Items missing from isVideoMap are treated as images
     * For videos: needs full video download
     * For images: needs large thumbnail download
     *
     * Check order: local file → temp cache → Downloads folder → download
     *
     * @param photoIds IDs of files to check
     * @param isVideoMap Map of photoId → isVideo
     * @param fileNamesMap Optional map of photoId → file name used for the Downloads lookup
     */
    suspend operator fun invoke(
        photoIds: List<Long>,
        isVideoMap: Map<Long, Boolean>,
        fileNamesMap: Map<Long, String>? = null
    ): List<FileAvailability> {
        /**
         * The result keeps the order and length of photoIds, and each duplicate ID is checked
         * again.
         */
        return photoIds.map { photoId ->
            val isVideo = isVideoMap[photoId] ?: false
            val providedFileName = fileNamesMap?.get(photoId)
            checkSingleFile(photoId, isVideo, providedFileName)
        }
    }

    /**
     * Checks a single file for availability
     *
     * CHECK ORDER:
     * 1. Local file path (getLocalFilePathByIdUseCase)
     * 2. Temp cache
     * 3. Copy in Downloads folder
     * 4. If none exist → mark as needsDownload
     */
    private suspend fun checkSingleFile(
        photoId: Long,
        isVideo: Boolean,
        providedFileName: String? = null
    ): FileAvailability {
        var isAvailable = false
        var localPath: String? = null

        // 1. Check local file path
        localPath = getLocalFilePathByIdUseCase(photoId)
        if (!localPath.isNullOrEmpty()) {
            val file = File(localPath)
            // An empty file counts as missing, here and in the later steps.
            isAvailable = file.exists() && file.canRead() && file.length() > 0
        }
        // A path that failed the checks is cleared so it is never reported for a file that must be
        // downloaded.
        if (!isAvailable) {
            localPath = null
        }

        // 2. Check temp cache
        if (!isAvailable) {
            val tempFile = getTempCacheFile(photoId, isVideo)
            if (tempFile.exists() && tempFile.canRead() && tempFile.length() > 0) {
                isAvailable = true
                localPath = tempFile.absolutePath
                Timber.d("File $photoId found in temp cache: ${tempFile.absolutePath}")
            }
        }

        // 3. Check if exists in Downloads
        if (!isAvailable) {
            // A provided name wins; otherwise the details are fetched again after the temp-cache
            // lookup. If neither yields a name, the Downloads step is skipped.
            val fileName = providedFileName ?: getPhotoDetailsUseCase(photoId)?.name
            if (fileName != null) {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
                // The name is used as-is here, unlike the sanitized temp-cache name.
                val downloadedFile = File(downloadsDir, fileName)
                if (downloadedFile.exists() && downloadedFile.canRead() && downloadedFile.length() > 0) {
                    isAvailable = true
                    localPath = downloadedFile.absolutePath
                    Timber.d("File $photoId found in Downloads: ${downloadedFile.absolutePath}")
                }
            }
        }

        // 4. Determine if and what needs to be downloaded
        val needsDownload = !isAvailable
        // NONE is tested first, so isVideo only picks the download kind.
        val downloadType = when {
            !needsDownload -> DownloadType.NONE
            isVideo -> DownloadType.FULL_VIDEO
            else -> DownloadType.LARGE_THUMBNAIL
        }

        Timber.d("File $photoId (video=$isVideo): available=$isAvailable, path=$localPath, downloadType=$downloadType")

        return FileAvailability(
            photoId = photoId,
            isVideo = isVideo,
            isAvailableLocally = isAvailable,
            localFilePath = localPath,
            needsDownload = needsDownload,
            downloadType = downloadType
        )
    }

    /**
     * Returns the file in the temp directory for a photoId
     */
    private suspend fun getTempCacheFile(photoId: Long, isVideo: Boolean): File {
        // externalCacheDir is null when external storage is unavailable, so the internal cache is
        // used instead.
        val cacheDir = context.externalCacheDir ?: context.cacheDir
        val photoName = getPhotoDetailsUseCase(photoId)?.name

        if (!photoName.isNullOrEmpty()) {
            // Use the original name with unsafe characters replaced
            var safeName = photoName.replace(Regex("[^a-zA-Z0-9._-]"), "_")

            // Ensure .mp4 extension for video
            if (isVideo) {
                if (!safeName.lowercase().endsWith(".mp4")) {
                    // With no dot, substringBeforeLast returns the whole name, so "clip" becomes
                    // "clip.mp4" and "clip.MOV" becomes "clip.mp4".
                    safeName = "${safeName.substringBeforeLast('.')}.mp4"
                }
            } else {
                // For images, ensure it has an extension
                if (!safeName.contains('.')) {
                    // Any dot counts as an extension, so "a.b" is kept unchanged.
                    safeName = "$safeName.jpg"
                }
            }

            return File(cacheDir, safeName)
        } else {
            // Fallback: generic name
            val suffix = if (isVideo) "mp4" else "jpg"
            // For example, a video with ID 42 maps to "share_temp_42.mp4".
            return File(cacheDir, "share_temp_$photoId.$suffix")
        }
    }
}
