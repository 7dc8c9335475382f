/*
 * Pulls the JPEG thumbnail embedded in a RAW image's EXIF data on the IO dispatcher, checks it
 * with ValidationUtils and writes it into the app cache, returning the cached file's path. A
 * missing thumbnail, rejected bytes or any thrown exception all end in null instead of
 * propagating.
 */
package com.obrono.gcloudbackup.ai.orchestrator

import androidx.exifinterface.media.ExifInterface
import com.obrono.gcloudbackup.ai.util.ValidationUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Extract embedded JPEG thumbnail from RAW file using ExifInterface
 */
internal suspend fun AIProcessingOrchestrator.extractRawThumbnail(
    rawFilePath: String
): String? = withContext(Dispatchers.IO) {
    try {
        val exif = ExifInterface(rawFilePath)
        val thumbnail = exif.thumbnailBytes

        // Null and zero-length byte arrays are both treated as having no thumbnail.
        if (thumbnail == null || thumbnail.isEmpty()) {
            Timber.tag("AI_ORCH").w("│ RAW thumbnail: No embedded thumbnail found")
            return@withContext null
        }

        // Validate thumbnail before saving
        if (!ValidationUtils.isValidRawThumbnail(thumbnail)) {
            Timber.tag("AI_ORCH").w("│ RAW thumbnail validation failed: Invalid JPEG data (${thumbnail.size} bytes)")
            return@withContext null
        }

        Timber.tag("AI_ORCH").d("│ RAW thumbnail validation: ✓ passed (${thumbnail.size} bytes)")

        // Save thumbnail to cache
        val outputDir = File(context.cacheDir, "ai_raw_thumbnails")
        // The result of mkdirs is not checked; if the directory cannot be created, the write below
        // throws and the catch returns null.
        outputDir.mkdirs()

        // The millisecond prefix keeps repeated extractions of the same RAW file from overwriting
        // each other, e.g. "IMG_01.dng" at time 1234 becomes "1234_IMG_01.jpg".
        val filename = "${System.currentTimeMillis()}_${File(rawFilePath).nameWithoutExtension}.jpg"
        val outputFile = File(outputDir, filename)

        FileOutputStream(outputFile).use { it.write(thumbnail) }

        Timber.tag("AI_ORCH").d("RAW thumbnail extracted: ${outputFile.absolutePath}")
        return@withContext outputFile.absolutePath

    } catch (e: Exception) {
        Timber.tag("AI_ORCH").e(e, "Failed to extract RAW thumbnail: $rawFilePath")
        return@withContext null
    }
}
