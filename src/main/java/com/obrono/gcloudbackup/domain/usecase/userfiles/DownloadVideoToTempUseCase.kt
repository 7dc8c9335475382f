/*
 * Downloads one remote video into an app cache file so it can be shared, and returns a result that
 * holds either the file or an error message. The steps run in a fixed order: look up the video's
 * name, prepare a clean target path, collect a download URL from the link flow, then write the
 * bytes to that path with optional progress callbacks. Any failure other than coroutine
 * cancellation becomes a failed DownloadResult instead of being thrown.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

class DownloadVideoToTempUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val downloadFileUseCase: DownloadFileUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase
) {
    
    /**
     * Download a remote video to a temporary local file for sharing
     */
    suspend operator fun invoke(
        videoId: Long,
        onProgress: ((bytesRead: Long, totalBytes: Long) -> Unit)? = null
    ): DownloadResult {
        return try {
            Timber.d("Downloading video $videoId to temp for sharing")
            
            // Get video details for filename
            val videoDetails = getPhotoDetailsUseCase(videoId)
            // When no details come back, a name is built from the id, so id 42 gives
            // "video_42.mp4".
            val videoName = videoDetails?.name ?: "video_$videoId.mp4"
            
            // Create temp file with .mp4 extension
            val tempFile = createTempFile(videoId, videoName)
            
            // Get download link
            var downloadUrl: String? = null
            // collect returns only after the flow finishes. Loading states are ignored, and a
            // later unsuccessful Success or an Error does not clear a URL that was already found.
            getDownloadLinkUseCase(listOf(videoId)).collect { state ->
                if (state is RequestState.Success) {
                    val response = state.data
                    if (response.result && response.files.isNotEmpty()) {
                        // Only the first file's URL is used, since only one id was requested.
                        downloadUrl = response.files.firstOrNull()?.url
                        Timber.d("Got download URL for video $videoId: $downloadUrl")
                    } else {
                        Timber.e("GetDownloadLink failed: result=${response.result}, files=${response.files.size}")
                    }
                } else if (state is RequestState.Error) {
                    Timber.e("Error getting download link: ${state.message}")
                }
            }
            
            // An Error, an unsuccessful response, or a flow that never emits Success all end here
            // as a failed result.
            if (downloadUrl.isNullOrEmpty()) {
                return DownloadResult(
                    success = false,
                    error = "Failed to get download URL for video"
                )
            }
            
            // Download the file
            val downloadedFile = downloadFileUseCase(
                url = downloadUrl!!,
                destinationPath = tempFile.absolutePath,
                onProgress = onProgress
            )
            
            // A missing or zero-length file counts as a failure, so an empty download is never
            // handed out as success.
            if (downloadedFile != null && downloadedFile.exists() && downloadedFile.length() > 0) {
                Timber.d("Successfully downloaded video $videoId to temp: ${downloadedFile.absolutePath}")
                DownloadResult(
                    success = true,
                    tempFile = downloadedFile
                )
            } else {
                Timber.e("Failed to download video $videoId to temp")
                DownloadResult(
                    success = false,
                    error = "Download failed or file is empty"
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the calling coroutine still cancels this work; otherwise
            // the generic catch below would turn it into a failed result.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Error downloading video $videoId to temp: ${e.message}")
            DownloadResult(
                success = false,
                error = e.message ?: "Unknown error"
            )
        }
    }
    
    private fun createTempFile(videoId: Long, originalName: String): File {
        // Falls back to the internal cache when getExternalCacheDir returns null, for example when
        // external storage is unavailable.
        val tempDir = File(context.getExternalCacheDir() ?: context.cacheDir, videoId.toString())
        tempDir.mkdirs()
        
        // Sanitize filename and force an .mp4 extension
        val sanitizedName = originalName
            .replace(Regex("[^a-zA-Z0-9._-]"), "_")
            .let { if (!it.lowercase().endsWith(".mp4")) it.substringBeforeLast(".") + ".mp4" else it }
        
        // Example: "my clip.MOV" becomes "my_clip.mp4", and "clip" becomes "clip.mp4". The file is
        // put in a folder named after the video id, so only the same video reuses one path.
        val tempFile = File(tempDir, sanitizedName)
        
        // Delete if it already exists
        if (tempFile.exists()) {
            // Removing an earlier copy means the length check in invoke cannot pass on a previous
            // download's file.
            tempFile.delete()
        }
        
        return tempFile
    }
    
    /**
     * success true comes with tempFile set; false comes with error set and no file.
     */
    data class DownloadResult(
        val success: Boolean,
        val tempFile: File? = null,
        val error: String? = null
    )
}
