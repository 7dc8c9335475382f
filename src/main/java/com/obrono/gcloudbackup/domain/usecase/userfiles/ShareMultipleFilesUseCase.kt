package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Use case for sharing multiple files
 * Handles batch operations:
 * - Checks availability for all files
 * - Downloads missing files automatically
 * - Creates share intent
 */
class ShareMultipleFilesUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val checkFilesForSharingUseCase: CheckFilesForSharingUseCase,
    private val downloadVideoToTempUseCase: DownloadVideoToTempUseCase,
    private val downloadFileUseCase: DownloadFileUseCase,
    private val getLargeThumbnailUrlUseCase: GetLargeThumbnailUrlUseCase,
    private val createMultiFileShareIntentUseCase: CreateMultiFileShareIntentUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase
) {

    /**
     * Result wrapper for multi-file sharing operations
     */
    sealed class ShareResult {
        // Ready: Intent is created and ready to launch
        // tempFiles: List of temporary files that should be deleted after sharing
        data class ReadyToShare(
            val intent: Intent,
            val fileCount: Int,
            val tempFiles: List<File> = emptyList(),
            val failedCount: Int = 0  // Number of files that failed to download
        ) : ShareResult()
        
        // Download started: Some files need download
        data class DownloadStarted(
            val totalFiles: Int,
            val downloadIds: List<Long>
        ) : ShareResult()
        
        // Failed: Error occurred
        data class Failed(
            val message: String,
            val availableCount: Int,
            val totalCount: Int
        ) : ShareResult()
    }

    /**
     * The map lives in the companion object, so it is shared by every instance for the whole
     * process. Entries and the callbacks they hold stay until removeSharingBatch is called.
     */
    companion object {
        // Registered sharing batches by batch id
        private val sharingBatches = mutableMapOf<String, SharingBatchInfo>()
        
        data class SharingBatchInfo(
            val batchId: String,
            val photoIds: List<Long>,
            val onShareReady: (Intent) -> Unit
        )
        
        /**
         * Register a batch of photos for sharing
         */
        fun registerSharingBatch(
            batchId: String, 
            photoIds: List<Long>, 
            onShareReady: (Intent) -> Unit
        ) {
            // Registering an existing batchId replaces the earlier entry and its callback.
            sharingBatches[batchId] = SharingBatchInfo(batchId, photoIds, onShareReady)
            Timber.d("Registered sharing batch: $batchId for ${photoIds.size} files")
        }
        
        /**
         * Check if a batch is registered for sharing
         */
        fun isSharingBatch(batchId: String): Boolean {
            return sharingBatches.containsKey(batchId)
        }
        
        /**
         * Get sharing batch info
         */
        fun getSharingBatch(batchId: String): SharingBatchInfo? {
            return sharingBatches[batchId]
        }
        
        /**
         * Remove sharing batch after completion
         */
        fun removeSharingBatch(batchId: String) {
            // Removing an id that is not registered leaves the map unchanged.
            sharingBatches.remove(batchId)
            Timber.d("Removed sharing batch: $batchId")
        }
    }

    /**
     * Share the selected photos, downloading missing ones first, with progress updates
     * @param fileNamesMap Optional map of photoId to original filename
     * @param thumbnailUrlsMap Optional map of photoId to cached thumbnail URL
     */
    suspend operator fun invoke(
        selectedPhotos: List<Pair<Long, Boolean>>, // photoId to isVideo
        onProgressUpdate: ((Float) -> Unit)? = null,
        fileNamesMap: Map<Long, String>? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ): ShareResult {
        
        return try {
            Timber.d("Starting multi-file share for ${selectedPhotos.size} items")
            
            // Step 1: Check availability for all files
            val photoIds = selectedPhotos.map { it.first }
            // If a photoId appears twice, the last isVideo value wins in the map, while photoIds
            // keeps both entries.
            val photoIdToTypeMap = selectedPhotos.toMap()
            
            val availabilityResults = checkFilesForSharingUseCase(photoIds, photoIdToTypeMap, fileNamesMap)
            
            // Separate files by availability status
            val availableFiles = availabilityResults.filter { !it.needsDownload }
            val filesToDownload = availabilityResults.filter { it.needsDownload }
            
            Timber.d("Files status: ${availableFiles.size} available, ${filesToDownload.size} need download")
            
            // If no files need download, share immediately
            if (filesToDownload.isEmpty()) {
                // If the check returns no entries at all, shareAvailableFiles gets an empty list
                // and returns Failed.
                return shareAvailableFiles(availableFiles)
            }
            
            // Step 2: Handle missing files - check what was downloaded and what failed
            val downloadResult = downloadMissingFiles(filesToDownload, onProgressUpdate, thumbnailUrlsMap)
            
            // A Failed result here comes only from an exception outside the per-file try blocks,
            // because single-file errors are counted rather than thrown.
            when (downloadResult) {
                is DownloadResult.DownloadStarted -> {
                    return ShareResult.DownloadStarted(
                        totalFiles = selectedPhotos.size,
                        downloadIds = downloadResult.downloadIds
                    )
                }
                is DownloadResult.Failed -> {
                    // availableCount is only the files that were already local. Nothing that was
                    // downloaded counts toward it.
                    return ShareResult.Failed(
                        message = "Download failed: ${downloadResult.error}",
                        availableCount = availableFiles.size,
                        totalCount = selectedPhotos.size
                    )
                }
                is DownloadResult.Success -> {
                    // This counts only files whose download failed. Files lost at the read check
                    // below are not included.
                    val failedCount = downloadResult.failedCount
                    
                    // Create new list with downloaded files instead of mutating original
                    val allAvailableFiles = availableFiles.toMutableList()
                    
                    // Collect the downloaded temp files
                    filesToDownload.forEach { availability ->
                        val photoId = availability.photoId
                        
                        // Get original file name
                        val downloadedFileName = getPhotoDetailsUseCase(photoId)?.name 
                            ?: if (availability.isVideo) "video_$photoId" else "image_$photoId"
                        
                        // The path is rebuilt from the photo name instead of being returned by the
                        // download step, so it only finds the file if getPhotoDetailsUseCase
                        // returns the same name here as during the download and the naming rules
                        // match createTempFileWithName. For images both places fall back to
                        // "image_<id>" when no name is found.
                        val tempFile = getTempFilePathWithName(photoId, downloadedFileName, availability.isVideo)
                        
                        // Short delay before checking the file
                        delay(100)
                        
                        // Verify file is readable before adding to available files
                        val fileExists = tempFile.exists()
                        // canRead and length are only queried when the file exists. Otherwise they
                        // are reported as false and 0.
                        val canRead = if (fileExists) tempFile.canRead() else false
                        val fileSize = if (fileExists) tempFile.length() else 0L
                        
                        Timber.d("Checking downloaded temp file: ${availability.photoId}")
                        Timber.d("  Expected path: ${tempFile.absolutePath}")
                        Timber.d("  Parent dir exists: ${tempFile.parentFile?.exists()}")
                        Timber.d("  Parent dir readable: ${tempFile.parentFile?.canRead()}")
                        Timber.d("  Parent dir writable: ${tempFile.parentFile?.canWrite()}")
                        Timber.d("  File exists: $fileExists")
                        Timber.d("  Can read: $canRead")
                        Timber.d("  File size: $fileSize")
                        
                        // A file dropped here is left out of the share but is not added to
                        // failedCount, so fileCount plus failedCount can be less than the number
                        // of selected photos.
                        if (fileExists && canRead && fileSize > 0) {
                            allAvailableFiles.add(
                                CheckFilesForSharingUseCase.FileAvailability(
                                    photoId = availability.photoId,
                                    isVideo = availability.isVideo,
                                    isAvailableLocally = true,
                                    localFilePath = tempFile.absolutePath,
                                    needsDownload = false,
                                    downloadType = CheckFilesForSharingUseCase.DownloadType.NONE
                                )
                            )
                            Timber.d("Added downloaded file to available list: ${availability.photoId} -> ${tempFile.absolutePath}")
                        } else {
                            Timber.w("Downloaded temp file not found or invalid: ${availability.photoId} -> ${tempFile.absolutePath}")
                            Timber.w("  exists=$fileExists, canRead=$canRead, size=$fileSize")
                        }
                    }
                    
                    // Now share all available files including downloaded ones
                    return shareAvailableFiles(allAvailableFiles, failedCount)
                }
            }
            
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Error in multi-file share operation")
            // On an unexpected error nothing is reported as available, even if some files were
            // already local.
            ShareResult.Failed(
                message = "Sharing failed: ${e.message}",
                availableCount = 0,
                totalCount = selectedPhotos.size
            )
        }
    }

    /**
     * Sealed class to represent download result
     */
    private sealed class DownloadResult {
        data class DownloadStarted(val downloadIds: List<Long>) : DownloadResult()
        data class Success(val successfulCount: Int, val failedCount: Int) : DownloadResult()
        data class Failed(val error: String) : DownloadResult()
    }

    /**
     * Handle downloading missing files for sharing
     * @param thumbnailUrlsMap Optional map of photoId to cached thumbnail URL
     */
    private suspend fun downloadMissingFiles(
        filesToDownload: List<CheckFilesForSharingUseCase.FileAvailability>,
        onProgressUpdate: ((Float) -> Unit)? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ): DownloadResult {
        return try {
            // Separate videos and small files
            val videoFiles = filesToDownload.filter { it.downloadType == CheckFilesForSharingUseCase.DownloadType.FULL_VIDEO }
            // Entries whose downloadType is neither FULL_VIDEO nor LARGE_THUMBNAIL are not
            // downloaded here and are not counted as failed. invoke still looks for their temp
            // file afterwards.
            val imageFiles = filesToDownload.filter { it.downloadType == CheckFilesForSharingUseCase.DownloadType.LARGE_THUMBNAIL }
            
            val totalFiles = videoFiles.size + imageFiles.size
            // Each file gets an equal share of the bar, whatever its size. With 4 files each is
            // 0.25, and the second file half done reports 1 × 0.25 + 0.5 × 0.25 = 0.375. The zero
            // check avoids dividing by zero when nothing matched either type.
            val filePercentage = if (totalFiles > 0) 1f / totalFiles else 0f
            var completedFiles = 0
            
            // Track failures for debugging
            val failedVideoIds = mutableListOf<Long>()
            val failedImageIds = mutableListOf<Long>()
            
            Timber.d("📊 Starting downloads: $totalFiles total files, ${(filePercentage * 100)}% per file")
            
            // Download videos to temp with weighted progress tracking
            var successfulVideoDownloads = 0
            // Downloads run one at a time, videos first, so image progress starts from the video
            // count. completedFiles goes up on success, on failure and on exception alike, so the
            // base keeps advancing and reaches 1.0 after the last file.
            videoFiles.forEach { availability ->
                try {
                val result = downloadVideoToTempUseCase(
                    videoId = availability.photoId,
                    onProgress = { downloaded, total ->
                        // Calculate progress for this file (0.0 to 1.0)
                        val currentFileProgress = if (total > 0) (downloaded.toFloat() / total.toFloat()) else 0f
                        
                        // Calculate weighted progress: base progress from completed files + current file progress
                        val baseProgress = completedFiles * filePercentage
                        val currentFileContribution = currentFileProgress * filePercentage
                        val totalProgress = baseProgress + currentFileContribution
                        
                        Timber.d("🔄 Weighted progress: $completedFiles files done + ${(currentFileProgress * 100).toInt()}% of current = ${(totalProgress * 100).toInt()}% total")
                        onProgressUpdate?.invoke(totalProgress)
                    }
                )
                    
                    // The null check lets tempFile be used below without a null assertion.
                    if (result.success && result.tempFile != null) {
                        successfulVideoDownloads++
                        completedFiles++
                        Timber.d("✅ Downloaded video ${availability.photoId} to temp: ${result.tempFile.absolutePath}")
                        Timber.d("📊 Progress: $completedFiles/$totalFiles files completed")
                    } else {
                        failedVideoIds.add(availability.photoId)
                        val errorMsg = result.error ?: "Unknown error"
                        Timber.e("❌ Failed to download video ${availability.photoId}: $errorMsg")
                        completedFiles++
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    failedVideoIds.add(availability.photoId)
                    Timber.e(e, "❌ Failed to download video ${availability.photoId}: ${e.message}")
                    completedFiles++
                }
            }
            
            // Download images with weighted progress tracking
            var successfulImageDownloads = 0
            // The same weighted progress as for videos, with the thumbnail download reporting
            // bytes.
            imageFiles.forEach { availability ->
                try {
                    // First, try to get cached URL if available
                    val cachedUrl = thumbnailUrlsMap?.get(availability.photoId)
                    
                    // If no cached URL, fetch it
                    val thumbnailUrl = cachedUrl ?: getLargeThumbnailUrlUseCase(
                        photoId = availability.photoId,
                        isVideo = false
                    )
                    
                    // The elvis above only replaces a null cached URL. An empty cached URL is
                    // never refetched and lands in the failure branch below.
                    if (!thumbnailUrl.isNullOrEmpty()) {
                        // Get original file name
                        val originalFileName = getPhotoDetailsUseCase(availability.photoId)?.name 
                            ?: "image_${availability.photoId}"
                        
                        // Create temp file with original name for download
                        val tempFile = createTempFileWithName(availability.photoId, originalFileName, false)
                        
                        // Download the large thumbnail to temp file
                        val downloadedFile = downloadFileUseCase(
                            url = thumbnailUrl,
                            destinationPath = tempFile.absolutePath,
                            onProgress = { downloaded, total ->
                                // Calculate progress for this file (0.0 to 1.0)
                                val currentFileProgress = if (total > 0) (downloaded.toFloat() / total.toFloat()) else 0f
                                
                                // Calculate weighted progress: base progress from completed files + current file progress
                                val baseProgress = completedFiles * filePercentage
                                val currentFileContribution = currentFileProgress * filePercentage
                                val totalProgress = baseProgress + currentFileContribution
                                
                                Timber.d("🔄 Weighted progress: $completedFiles files done + ${(currentFileProgress * 100).toInt()}% of current = ${(totalProgress * 100).toInt()}% total")
                                onProgressUpdate?.invoke(totalProgress)
                            }
                        )
                        
                        // This uses the same rule as the later check in invoke: a zero-length
                        // download counts as a failure.
                        if (downloadedFile != null && downloadedFile.exists() && downloadedFile.length() > 0) {
                            successfulImageDownloads++
                            completedFiles++
                            Timber.d("✅ Downloaded thumbnail for image ${availability.photoId}")
                            Timber.d("📊 Progress: $completedFiles/$totalFiles files completed")
                        } else {
                            failedImageIds.add(availability.photoId)
                            Timber.e("❌ Failed to download image ${availability.photoId}: Downloaded file is null or invalid - URL: $thumbnailUrl")
                            completedFiles++
                        }
                    } else {
                        failedImageIds.add(availability.photoId)
                        Timber.e("❌ Failed to download image ${availability.photoId}: Thumbnail URL is null or empty")
                        completedFiles++
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    failedImageIds.add(availability.photoId)
                    Timber.e(e, "❌ Failed to download image ${availability.photoId}: ${e.message}")
                    completedFiles++
                }
            }
            
            Timber.d("📊 Download Summary: Videos: $successfulVideoDownloads/${videoFiles.size}, Images: $successfulImageDownloads/${imageFiles.size}")
            
            // Log failed file IDs for debugging
            if (failedVideoIds.isNotEmpty() || failedImageIds.isNotEmpty()) {
                Timber.e("❌ Failed file IDs - Videos: $failedVideoIds, Images: $failedImageIds")
                Timber.e("❌ Total failures: ${failedVideoIds.size} videos, ${failedImageIds.size} images")
            }
            
            // Partial failure still returns Success so that the files that did arrive are shared.
            // Only failedCount tells the two cases apart.
            val allSuccessful = (successfulVideoDownloads == videoFiles.size) && (successfulImageDownloads == imageFiles.size)
            val totalSuccessful = successfulVideoDownloads + successfulImageDownloads
            
            if (allSuccessful) {
                DownloadResult.Success(successfulCount = totalSuccessful, failedCount = 0)
            } else {
                val failedCount = failedVideoIds.size + failedImageIds.size
                DownloadResult.Success(successfulCount = totalSuccessful, failedCount = failedCount)
            }
            
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Error downloading missing files")
            DownloadResult.Failed("Download error: ${e.message}")
        }
    }

    /**
     * Share available files immediately and return result with temp files to cleanup
     */
    private suspend fun shareAvailableFiles(
        availableFiles: List<CheckFilesForSharingUseCase.FileAvailability>,
        failedCount: Int = 0
    ): ShareResult {
        return try {
            Timber.d("shareAvailableFiles: Processing ${availableFiles.size} available files, $failedCount failed")
            
            val files = mutableListOf<File>()
            val tempFiles = mutableListOf<File>()  // Track temp files for cleanup
            // This must use the same external-then-internal fallback as the temp file helpers, or
            // downloaded files would not match the prefix check below and would never be returned
            // for cleanup.
            val tempDir = context.externalCacheDir ?: context.cacheDir
            
            availableFiles.forEach { availability ->
                Timber.d("Processing file ${availability.photoId}: localPath=${availability.localFilePath}")
                
                if (availability.localFilePath != null) {
                    val file = File(availability.localFilePath)
                    val exists = file.exists()
                    val canRead = file.canRead()
                    val fileSize = if (exists) file.length() else 0L
                    
                    Timber.d("File ${availability.photoId}: exists=$exists, canRead=$canRead, size=$fileSize")
                    
                    if (exists && canRead && fileSize > 0) {
                        files.add(file)
                        
                        // Check if this is a temp file from our cache directory
                        if (file.absolutePath.startsWith(tempDir.absolutePath)) {
                            tempFiles.add(file)
                            Timber.d("File ${availability.photoId} is a temp file, will be cleaned up after sharing")
                        }
                    } else {
                        Timber.w("File ${availability.photoId} failed validation: exists=$exists, canRead=$canRead, size=$fileSize")
                    }
                } else {
                    Timber.w("File ${availability.photoId} has null localFilePath")
                }
            }
            
            Timber.d("shareAvailableFiles: Found ${files.size} valid files out of ${availableFiles.size}, ${tempFiles.size} are temp files")
            
            // If every candidate failed validation, no intent is created.
            if (files.isEmpty()) {
                // totalCount here is the number of candidates passed in, not the original
                // selection size.
                ShareResult.Failed(
                    message = "No valid files found for sharing",
                    availableCount = 0,
                    totalCount = availableFiles.size
                )
            } else {
                Timber.d("Creating share intent for ${files.size} files")
        // A null intent is turned into Failed. The temp files gathered above are then not returned
        // to the caller.
        val shareIntent = createMultiFileShareIntentUseCase(files)
        if (shareIntent != null) {
                    Timber.d("Share intent created successfully with ${tempFiles.size} temp files to cleanup, $failedCount files failed to download")
            ShareResult.ReadyToShare(
                intent = shareIntent,
                fileCount = files.size,
                        tempFiles = tempFiles,
                        failedCount = failedCount
            )
        } else {
            Timber.e("Failed to create share intent")
            // Unlike the Failed above, totalCount here is the number of files that passed
            // validation.
            ShareResult.Failed(
                message = "Failed to create share intent",
                availableCount = 0,
                totalCount = files.size
            )
                }
            }
            
        } catch (e: Exception) {
            Timber.e(e, "Error sharing available files")
            ShareResult.Failed(
                message = "Error preparing files: ${e.message}",
                availableCount = 0,
                totalCount = availableFiles.size
            )
        }
    }

    private fun createTempFile(photoId: Long, isVideo: Boolean): File {
        // The name here includes photoId, so each photo gets its own path. The name-based helpers
        // below keep the original name in a folder named after photoId.
        val fileExtension = if (isVideo) ".mp4" else ".jpg"
        val fileName = "share_temp_${photoId}$fileExtension"
        // Use external cache directory, falling back to internal cache
        val tempDir = context.externalCacheDir ?: context.cacheDir
        
        // Ensure the directory exists
        tempDir.mkdirs()
        val tempFile = File(tempDir, fileName)
        
        // Remove any existing file with the same name
        if (tempFile.exists()) {
            tempFile.delete()
        }
        
        return tempFile
    }

    /**
     * Get the temp file path for a photo without creating it
     */
    private fun getTempFilePath(photoId: Long, isVideo: Boolean): File {
        val fileExtension = if (isVideo) ".mp4" else ".jpg"
        val fileName = "share_temp_${photoId}$fileExtension"
        // This must build the same name and directory as createTempFile so that a later lookup
        // finds the file written there.
        val tempDir = context.externalCacheDir ?: context.cacheDir
        return File(tempDir, fileName)
    }
    
    /**
     * Create a temp file named after the original file
     */
    private fun createTempFileWithName(photoId: Long, originalFileName: String, isVideo: Boolean): File {
        val fileExtension = if (isVideo) ".mp4" else ".jpg"
        val tempDir = File(context.externalCacheDir ?: context.cacheDir, photoId.toString())
        // The directory is created before the path is handed to the download, which writes into
        // it. The matching path getter does not create it.
        tempDir.mkdirs()
        
        // Clean the original filename and ensure it has the correct extension
        val cleanName = originalFileName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        // The extension check ignores case and the rest of the name is kept. For example, "IMG
        // 01.PNG" becomes "IMG_01.PNG" and then "IMG_01.jpg", and "clip.MP4" is kept as is for a
        // video. A name with no dot, such as "image_5", gets the extension added: "image_5.jpg".
        val fileName = if (cleanName.lowercase().endsWith(fileExtension.lowercase())) {
            cleanName
        } else {
            "${cleanName.substringBeforeLast('.')}$fileExtension"
        }
        
        val tempFile = File(tempDir, fileName)
        
        // Remove any existing file with the same name
        if (tempFile.exists()) {
            // Deleting any earlier file with this name keeps the exists and non-zero size checks
            // after the download from passing on stale content from an earlier share.
            tempFile.delete()
        }
        
        return tempFile
    }
    
    /**
     * Get the temp file path named after the original file, without creating it
     */
    private fun getTempFilePathWithName(photoId: Long, originalFileName: String, isVideo: Boolean): File {
        val tempDir = File(context.externalCacheDir ?: context.cacheDir, photoId.toString())
        
        // Clean the original filename and ensure it has the correct extension
        val fileExtension = if (isVideo) ".mp4" else ".jpg"
        val cleanName = originalFileName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        val fileName = if (cleanName.lowercase().endsWith(fileExtension.lowercase())) {
            cleanName
        } else {
            "${cleanName.substringBeforeLast('.')}$fileExtension"
        }
        
        return File(tempDir, fileName)
    }
}
