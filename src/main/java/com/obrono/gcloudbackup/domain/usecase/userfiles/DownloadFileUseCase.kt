package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import timber.log.Timber

/**
 * Use case for downloading files from cloud storage to local storage.
 * Handles file download operations with progress tracking and error handling.
 */
class DownloadFileUseCase @Inject constructor(
    private val repository: FileRepository
) {
    companion object {
        private const val TAG = "DownloadFile"
    }
    
    /**
     * Downloads a file from the cloud storage URL to local storage.
     * @param url The cloud storage URL of the file to download
     * @param destinationPath Local path where the file should be saved
     * @param onProgress Optional progress callback (downloaded, total)
     * @return The downloaded file, or null if the download failed
     */
    suspend operator fun invoke(
        url: String,
        destinationPath: String,
        onProgress: ((Long, Long) -> Unit)? = null
    ): File? {
        try {
            // Returns before building the File, so an empty URL leaves anything at the destination
            // untouched.
            if (url.isEmpty()) {
                Timber.tag(TAG).e("📥 Cannot download from empty URL")
                return null
            }
            
            val file = File(destinationPath)
            val fileName = file.name
            Timber.tag(TAG).i("📥 Starting download: $fileName")
            
            try {
                // Use progress-aware download if callback is provided
                val result = if (onProgress != null) {
                    // Only the first emission counts. A Flow that completes without emitting is
                    // treated as a failed download.
                    repository.downloadFileWithProgress(url, file, onProgress).firstOrNull() ?: false
                } else {
                    repository.downloadFile(url, file).firstOrNull() ?: false
                }
                
                // A file counts as downloaded only if the repository reports true and the file
                // exists and is non-empty. A zero-byte file is treated as a failure and deleted.
                return if (result && file.exists() && file.length() > 0) {
                    Timber.tag(TAG).i("📥 Download SUCCESS: $fileName, size: ${file.length()} bytes")
                    file
                } else {
                    Timber.tag(TAG).e("📥 Download FAILED: $fileName - success=$result, exists=${file.exists()}, size=${file.length()}")
                    file.delete() // Clean up partial download
                    null
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "📥 Download ERROR: $fileName - ${e.message}")
                // The same cleanup as the failure branch, so a thrown error never leaves a partial
                // file behind.
                file.delete() // Clean up partial download
                return null
            }
            
        } catch (e: Exception) {
            // This catches errors from before the download starts. No file is deleted here.
            Timber.tag(TAG).e(e, "📥 Download ERROR: ${e.message}")
            return null
        }
    }
    
}
