/*
 * Scans the device's MediaStore for music tracks and turns each row into a UserFileEntity for
 * backup, or only totals their sizes for a summary. scan looks up the current device ID once and
 * resets the per-scan counters. It then queries non-empty music rows, newest modified first, and
 * hands the cursor to the base class's processCursorOptimized with createMusicEntity as the row
 * mapper. createMusicEntity reads the deviceId and pathSkippedCount fields that scan prepares, so
 * it must only run inside a scan. getMediaSummary skips entity creation and only adds up sizes and
 * counts.
 */
package com.obrono.gcloudbackup.data.scanner

import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.model.MediaType
import com.obrono.gcloudbackup.domain.model.S3FileType
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.BackupPathValidator
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.withTimeout

/**
 * Scanner for music files.
 */
class MusicScanner @Inject constructor(
    @ApplicationContext context: Context,
    userFileDao: UserFileDao,
    private val userDevicesDao: UserDevicesDao,
    private val backupPathValidator: BackupPathValidator
) : BaseDatabaseMediaScanner(context, userFileDao) {
    /**
     * Device ID stamped on every entity built during a scan; set at the start of scan and null
     * when no current device exists or the lookup throws.
     */
    private var deviceId: Int? = null

    /**
     * Number of rows dropped in the current scan because their server path failed the validator;
     * reset at the start of each scan and reported once at its end.
     */
    private var pathSkippedCount = 0

    /**
     * Returns the base class's scan result built from the shared counters; query failures are
     * recorded as an ERROR phase rather than thrown.
     */
    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "🎵 MUSIC SCANNER: Starting scan")
        val startTime = System.currentTimeMillis()

        // Get current device ID once for all entities
        deviceId = try {
            val currentDevice = userDevicesDao.getCurrentDevice()
            currentDevice?.deviceID
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get device ID: ${e.message}")
            null
        }
        Log.d(TAG, "🎵 MUSIC SCANNER: Using device ID: $deviceId")

        // Counters must be cleared and the validator's limit refreshed before any row is mapped,
        // because createMusicEntity reads both while the cursor is processed.
        resetScanState()
        pathSkippedCount = 0
        backupPathValidator.refreshLimit()

        Log.d(TAG, "📊 MUSIC SCANNER: Memory available: ${getAvailableMemoryMB()}MB")

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing to scan music files")
            
            val musicUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val projection = mutableListOf<String>(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_MUSIC
            ).apply {
                // RELATIVE_PATH is only requested on versions above Q; createMusicEntity checks
                // whether the column exists before reading it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    add(MediaStore.Audio.Media.RELATIVE_PATH)
                }
            }

            updateProgress(ScanPhase.SCANNING, "Querying media store for music")
            Log.d(TAG, "🔍 MUSIC SCANNER: Querying MediaStore with 60s timeout")
            
            // Query with a 60s timeout
            val queryStartTime = System.currentTimeMillis()
            val cursor = withTimeout(60_000) {
                // The SIZE > 0 filter drops empty files in the query itself, and sorting by
                // DATE_MODIFIED DESC hands the newest tracks to the mapper first.
                context.contentResolver.query(
                    musicUri,
                    projection.toTypedArray(),
                    "${MediaStore.Audio.Media.IS_MUSIC} = 1 AND ${MediaStore.Audio.Media.SIZE} > 0",
                    null,
                    "${MediaStore.Audio.Media.DATE_MODIFIED} DESC"
                )
            }
            val queryEndTime = System.currentTimeMillis()
            val queryDuration = queryEndTime - queryStartTime
            Log.d(TAG, "⏱️ MUSIC SCANNER: MediaStore query completed in ${queryDuration}ms")

            cursor?.use { nonNullCursor ->
                val totalCount = nonNullCursor.count
                updateProgress(ScanPhase.SCANNING, "Found $totalCount music files to process")
                Log.d(TAG, "🎶 MUSIC SCANNER: Found $totalCount music files to process")

                Log.d(TAG, "🚀 MUSIC SCANNER: Starting optimized bulk processing")
                val bulkStartTime = System.currentTimeMillis()
                // Each cursor row is passed to createMusicEntity; rows for which it returns null
                // produce no entity.
                processCursorOptimized(nonNullCursor, this@MusicScanner::createMusicEntity)
                val bulkEndTime = System.currentTimeMillis()
                val bulkDuration = bulkEndTime - bulkStartTime
                Log.d(TAG, "✅ MUSIC SCANNER: Bulk processing completed in ${bulkDuration}ms")
                // Integer division, guarded against zero rows; for example 2,500 ms over 1,000
                // files logs 2 ms per file.
                Log.d(TAG, "📈 MUSIC SCANNER: Average: ${if (totalCount > 0) bulkDuration / totalCount else 0}ms per file")
            } ?: run {
                logError("Failed to query music: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query music", "Cursor is null")
            }
        } catch (e: Exception) {
            logError("Error scanning music", e)
            updateProgress(ScanPhase.ERROR, "Error scanning music", e.message)
        }

        // Only promotes the phase to COMPLETED when no terminal phase was already set, so an ERROR
        // from the catch block or a cancellation is not overwritten.
        if (currentPhase != ScanPhase.COMPLETED && currentPhase != ScanPhase.CANCELLED && currentPhase != ScanPhase.ERROR) {
            updateProgress(ScanPhase.COMPLETED, "Music scan completed")
        }

        // Skips are logged and sent to analytics once as a single count, not per file.
        if (pathSkippedCount > 0) {
            Log.i(TAG, "MUSIC SCANNER: Skipped $pathSkippedCount files with oversized backup path (limit=${backupPathValidator.limitChars} chars)")
            AnalyticsHelper.logBackupPathSkipped(
                context = context,
                source = "scanner_music",
                count = pathSkippedCount,
                limitChars = backupPathValidator.limitChars
            )
        }
        val result = createScanResult(startTime)
        val endTime = System.currentTimeMillis()
        val totalDuration = endTime - startTime
        Log.d(TAG, "🎯 MUSIC SCANNER: Scan completed - Total: ${result.count}, Success: ${result.successCount}, Duration: ${totalDuration}ms")
        Log.d(TAG, "💾 MUSIC SCANNER: Total size processed: ${result.totalSize / (1024 * 1024)}MB")

        return result
    }

    /**
     * Converts ActivityManager's available memory from bytes to whole megabytes (divides by
     * 1,048,576); used only for the log line.
     */
    private fun getAvailableMemoryMB(): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem / (1024 * 1024)
    }

    /**
     * Maps the cursor's current row to an entity, or returns null for empty files, paths the
     * validator rejects, or any exception thrown while reading the row.
     */
    private fun createMusicEntity(cursor: Cursor): UserFileEntity? {
        try {
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
            val mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
            val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
            val dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)
            val pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            val dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)

            val id = cursor.getLong(idIndex)
            // A null display name becomes "Unknown Music", and that name is also used to build the
            // server path.
            val name = cursor.getString(nameIndex) ?: "Unknown Music"
            val mimeType = cursor.getString(mimeTypeIndex)
            val size = cursor.getLong(sizeIndex)

            // Skip zero-byte files
            if (size == 0L) {
                return null
            }

            val dateAdded = cursor.getLong(dateAddedIndex)
            val path = cursor.getString(pathIndex)
            val dateModified = cursor.getLong(dateModifiedIndex)

            // lastModified comes from the file system; when File.lastModified returns 0 because
            // the file cannot be read, the MediaStore DATE_MODIFIED column (seconds) is used.
            val file = File(path)
            // File.lastModified returns milliseconds while DATE_MODIFIED is in seconds, so the
            // fallback multiplies by 1000; for example 1,700,000,000 s becomes 1,700,000,000,000
            // ms.
            val lastModified = file.lastModified().takeIf { it > 0L } ?: (dateModified * 1000)
            val extension = file.extension
            // Uses MediaStore's RELATIVE_PATH when the column exists, otherwise derives it from
            // the absolute path with getRelativePath.
            val relativePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val relativePathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH)
                if (relativePathIndex != -1) cursor.getString(relativePathIndex) else getRelativePath(path)
            } else getRelativePath(path)

            val mediaUri =
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString()
            // Use MediaType.MUSIC for consistent path resolution
            val mediaTypeForPath = MediaType.MUSIC
            // isFromSdCard(path) is passed through, so the same relative path can resolve to a
            // different server path depending on the storage volume.
            val serverPath = getServerPath(mediaTypeForPath, relativePath, name, isFromSdCard(path))

            // Skip files whose server path has a segment longer than the validator's limit
            if (!backupPathValidator.isPathEligible(serverPath)) {
                // Each rejection raises the per-scan count that scan reports once at the end.
                pathSkippedCount++
                Log.d(TAG, "🚫 MUSIC SCANNER: Skipping file with oversized path segment (> ${backupPathValidator.limitChars} chars): $name")
                return null
            }

            // filePath is the server path lowercased with Locale.ROOT and prefixed with "0/",
            // while s3Key and userBackupPath keep its original case; for example "Music/Song.mp3"
            // gives filePath "0/music/song.mp3". Creation and modification dates are stored in
            // milliseconds along with formatted copies.
            return UserFileEntity(
                id = id,
                deviceID = deviceId, // Use cached device ID
                name = name,
                parentPath = relativePath,
                localFilePath = path,
                size = size,
                type = S3FileType.FILE.value,
                fileType = MediaType.MUSIC.value,
                filePath = "0/$serverPath".lowercase(Locale.ROOT),
                s3Key = serverPath,
                userBackupPath = serverPath,
                extension = extension,
                creationDate = dateAdded * 1000,
                formattedCreationDate = formatDate(dateAdded * 1000),
                modificationDate = lastModified,
                formattedModificationDate = formatDate(lastModified),
                contentUri = mediaUri
            )
        } catch (e: Exception) {
            logError("Error creating music entity", e)
            return null
        }
    }

    /**
     * Fills only totalSize, itemsFound and itemsProcessed from a SIZE-only query and builds no
     * entities. Unlike scan, it does not filter out zero-size rows and does not read the device
     * ID.
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "Getting music media summary")
        val startTime = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing music summary")
            val musicUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val projection = arrayOf(MediaStore.Audio.Media.SIZE)

            updateProgress(ScanPhase.SCANNING, "Querying media store")
            
            // Query with a 60s timeout
            val cursor = withTimeout(60_000) {
                context.contentResolver.query(
                    musicUri,
                    projection,
                    "${MediaStore.Audio.Media.IS_MUSIC} = 1",
                    null,
                    null
                )
            }
            cursor?.use { nonNullCursor ->
                itemsFound = nonNullCursor.count
                updateProgress(ScanPhase.PROCESSING, "Processing ${nonNullCursor.count} music files")
                // Checks for cancellation before each row, so a cancelled summary stops early with
                // partial totals.
                while (nonNullCursor.moveToNext() && !isScanCancelled()) {
                    // The SIZE column index is looked up again on every row; it is the only column
                    // in the projection.
                    val sizeIndex = nonNullCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                    val size = nonNullCursor.getLong(sizeIndex)

                    totalSize += size
                    itemsProcessed++

                    if (itemsProcessed % 100 == 0) {
                        updateProgress(
                            ScanPhase.PROCESSING,
                            "Processed $itemsProcessed/$itemsFound music files"
                        )
                    }
                }

                // A cancelled summary keeps its phase instead of being marked COMPLETED.
                if (!isScanCancelled()) {
                    updateProgress(ScanPhase.COMPLETED, "Completed music summary")
                }
            } ?: run {
                logError("Failed to query music for summary: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query music", "Cursor is null")
            }
        } catch (e: Exception) {
            logError("Error getting music summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting music summary", e.message)
        }

        // The result is built even after an error or cancellation, so callers get whatever totals
        // were collected up to that point.
        return createScanResult(startTime)
    }
}
