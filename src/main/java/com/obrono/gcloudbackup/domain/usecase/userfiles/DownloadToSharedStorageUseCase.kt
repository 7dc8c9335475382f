package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import javax.inject.Inject
import timber.log.Timber

/**
 * Downloads files to shared external storage, into Android's public Downloads directory,
 * using the MediaStore API.
 */

class DownloadToSharedStorageUseCase @Inject constructor(
    private val context: Context,
    private val downloadFileUseCase: DownloadFileUseCase
) {

    /**
     * Downloads a file from URL directly to shared Downloads folder.

     * @param url The URL to download from
     * @param fileName The name to use for the saved file
     * @param fileExtension The file extension (without dot)
     * @param isVideo Whether the file is a video (affects MIME type)
     * @return Whether the download succeeded
     */

    suspend operator fun invoke(
        url: String,
        fileName: String,
        fileExtension: String,
        isVideo: Boolean
    ): Boolean {
        // Any exception is logged and turned into false, so callers only ever see a Boolean.
        try {
            return downloadUsingMediaStore(url, fileName, fileExtension, isVideo)

        } catch (e: Exception) {
            Timber.e(e, "Error downloading to shared storage: ${e.message}")
            return false
        }
    }

    private suspend fun downloadUsingMediaStore(
        url: String,
        fileName: String,
        fileExtension: String,
        isVideo: Boolean
    ): Boolean {
        // Declared outside the try so the catch can delete a record that was inserted but not
        // finished.
        var uri: Uri? = null
        // Get ContentResolver instance
        val resolver = context.contentResolver

        return try {
            // Set up ContentValues with file metadata
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileExtension, isVideo))
                // IS_PENDING=1 keeps the entry hidden from other apps until the write completes
                // and the flag is cleared below.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            // Insert the record into MediaStore
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

            if (uri == null) {
                Timber.e("Failed to create new MediaStore record")
                return false
            }

            // Open a file descriptor from MediaStore to write the file
            val fileDescriptor = resolver.openFileDescriptor(uri, "w")

            if (fileDescriptor == null) {
                Timber.e("Failed to open file descriptor for MediaStore record")
                return false
            }

            // The downloader takes a path, not a stream, so a duplicate of the descriptor is
            // exposed through /proc/self/fd. `use` closes the original afterwards.
            fileDescriptor.use { pfd ->
                val duplicatedDescriptor = ParcelFileDescriptor.dup(pfd.fileDescriptor)
                // Expose the duplicated descriptor as a path the download use case can write to
                val outputPath = "/proc/self/fd/${duplicatedDescriptor.fd}"

                val result = try {
                    downloadFileUseCase(url, outputPath)
                } finally {
                    // Closed before the null check so the early return below does not leave the
                    // duplicate open, and also when the download throws.
                    duplicatedDescriptor.close()
                }

                if (result == null) {
                    uri?.let { resolver.delete(it, null, null) }
                    return false
                }
            }

            // Update database columns to mark file as complete
            contentValues.clear()
            // Setting IS_PENDING to 0 makes the finished file visible to other apps.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)

            true
        } catch (e: Exception) {
            Timber.e(e, "Error in MediaStore download: ${e.message}")
            // Removes the partial entry. A failing delete is only logged, and the result stays
            // false.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null)
                } catch (deleteEx: Exception) {
                    Timber.e(deleteEx, "Error deleting failed download: ${deleteEx.message}")
                }
            }
            return false
        }
    }

    /**
     * Downloads directly into the public Downloads directory through the file system.
     */

    private suspend fun downloadUsingDirectFileAccess(
        url: String,
        fileName: String
    ): Boolean {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )

        if (!downloadsDir.exists()) {
            val created = downloadsDir.mkdirs()
            if (!created) {
                Timber.e("Could not create Downloads directory")
                return false
            }
        }

        val outputFile = File(downloadsDir, fileName)
        val result = downloadFileUseCase(url, outputFile.absolutePath)

        // Success needs a non-null result whose file actually exists on disk.
        return result != null && result.exists()
    }

    private fun getMimeType(fileExtension: String, isVideo: Boolean): String {
        return when {
            // The video type is built from the extension, so "MP4" gives "video/mp4". Unknown
            // non-video extensions fall back to application/octet-stream.
            isVideo -> "video/${fileExtension.lowercase()}"
            fileExtension.equals("jpg", ignoreCase = true) ||
                    fileExtension.equals("jpeg", ignoreCase = true) -> "image/jpeg"
            fileExtension.equals("png", ignoreCase = true) -> "image/png"
            fileExtension.equals("webp", ignoreCase = true) -> "image/webp"
            fileExtension.equals("gif", ignoreCase = true) -> "image/gif"
            else -> "application/octet-stream"
        }
    }
}
