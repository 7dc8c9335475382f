package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import timber.log.Timber

/**
 * Use case for creating share intents for multiple files using FileProvider
 */
class CreateMultiFileShareIntentUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Creates a share intent for multiple files using FileProvider URIs
     * @param files List of files to share
     * @return Intent configured for multi-file sharing or null if failed
     */
    operator fun invoke(files: List<File>): Intent? {
        if (files.isEmpty()) {
            Timber.w("Cannot create share intent: no files provided")
            return null
        }
        
        // Any exception, such as FileProvider rejecting a file outside its configured paths, makes
        // the whole call return null instead of sharing the remaining files.
        return try {
            // Filter out invalid files
            val validFiles = files.filter { file ->
                file.exists() && file.canRead() && file.length() > 0
            }
            
            // Files that are missing, unreadable or zero-length are dropped without a log line;
            // null is returned only when every file was dropped.
            if (validFiles.isEmpty()) {
                Timber.w("Cannot create share intent: no valid files found")
                return null
            }
            
            // Create FileProvider URIs for each file
            val providerUris = validFiles.map { file ->
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.provider",
                    file
                )
            }
            
            Timber.d("Created ${providerUris.size} FileProvider URIs for sharing")
            
            // Determine content type based on file types
            val contentType = determineContentType(validFiles)
            
            // One file uses ACTION_SEND with a single Uri extra rather than a one-item list.
            val intent = if (validFiles.size == 1) {
                // Single file share
                Intent(Intent.ACTION_SEND).apply {
                    type = contentType
                    putExtra(Intent.EXTRA_STREAM, providerUris.first())
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Example: "IMG_1.jpg" gives the title "IMG_1".
                    putExtra(Intent.EXTRA_TITLE, validFiles.first().nameWithoutExtension)
                }
            } else {
                // Multiple files share with proper ClipData
                Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    type = contentType
                    
                    // Add the file URIs
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(providerUris))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    
                    // Set a descriptive title
                    putExtra(Intent.EXTRA_TITLE, "${validFiles.size} files")
                    
                    // Set ClipData with all URIs so apps can access all files
                    val clipData = ClipData.newRawUri("", providerUris.first())
                    providerUris.drop(1).forEach { uri ->
                        clipData.addItem(ClipData.Item(uri))
                    }
                    // The read grant covers URIs carried in ClipData, so every URI is listed
                    // there, with the first one used to create the ClipData.
                    this.clipData = clipData
                    
                    Timber.d("Added ClipData with ${clipData.itemCount} items for multi-file share")
                    Timber.d("Created ACTION_SEND_MULTIPLE intent with ${providerUris.size} URIs")
                }
            }
            
            // Create chooser
            val chooser = Intent.createChooser(
                intent,
                if (validFiles.size == 1) "Share file" else "Share ${validFiles.size} files"
            ).apply {
                // The application context is injected, and starting an activity from a
                // non-activity context requires NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            Timber.d("Created ${intent.action} intent for ${validFiles.size} files with type: $contentType")
            chooser
            
        } catch (e: Exception) {
            Timber.e(e, "Error creating multi-file share intent")
            null
        }
    }
    
    /**
     * Determines the appropriate MIME type based on the file types in the list
     */
    private fun determineContentType(files: List<File>): String {
        val hasImages = files.any { isImageFile(it.name) }
        val hasVideos = files.any { isVideoFile(it.name) }
        
        return when {
            hasImages && hasVideos -> "*/*"
            hasImages -> "image/*"
            hasVideos -> "video/*"
            else -> "*/*"
        }
    }
    
    /**
     * Checks if filename represents an image file
     */
    private fun isImageFile(fileName: String): Boolean {
        // Only the text after the last dot is compared, case-insensitively: "IMG.JPG" gives "jpg",
        // "a.tar.gz" gives "gz", and a name with no dot gives an empty extension that never
        // matches.
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return extension in listOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
    }
    
    /**
     * Checks if filename represents a video file
     */
    private fun isVideoFile(fileName: String): Boolean {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return extension in listOf("mp4", "avi", "mov", "mkv", "webm", "3gp", "m4v")
    }
}
