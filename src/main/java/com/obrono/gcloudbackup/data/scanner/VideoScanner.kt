/*
 * Finds local videos through MediaStore and turns each usable row into a UserFileEntity for
 * backup, while getMediaSummary only counts matching rows and adds up their sizes. Both queries
 * use the same selection: rows of 1 byte to 3 GiB, and only paths containing /DCIM/Camera/ when
 * scanAll is false. A scan reads the device ID and resets state first, then queries, then hands
 * the cursor to processCursorOptimized with createVideoEntity as the per-row converter. The
 * deviceId and pathSkippedCount fields, plus the base class's counters and currentPhase, are
 * shared by those steps, so they are reset at the start of each scan. Entities store the server
 * path unchanged as s3Key, and as a lowercased "0/" path as filePath.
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

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

/**
 * VideoScanner
 * 
 * Scans for video files using MediaStore and converts them to database entities.
 * 
 * When scanAll is false, only videos in DCIM/Camera are queried.
 */
class VideoScanner @Inject constructor(
    @ApplicationContext context: Context,
    userFileDao: UserFileDao,
    private val userDevicesDao: UserDevicesDao,
    private val backupPathValidator: BackupPathValidator
) : BaseDatabaseMediaScanner(context, userFileDao) {

    // Cached device ID
    private var deviceId: Int? = null
    /**
     * Number of rows rejected by backupPathValidator in the current scan; it is zeroed at each
     * scan start and reported to analytics at the end.
     */
    private var pathSkippedCount = 0

    /**
     * Scans for video files and converts them directly to UserFileEntity objects.
     * Uses bulk processing for memory efficiency.
     */
    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "🎬 VIDEO SCANNER: Starting scan, scanAll=$scanAll")
        // Start time in milliseconds, used for the total duration log and passed to
        // createScanResult.
        val timestamp = System.currentTimeMillis()
        
        // Get current device ID once and cache it
        try {
            // Read once per scan and kept in deviceId, so every entity created in this scan
            // carries the same deviceID.
            val device = userDevicesDao.getCurrentDevice()
            deviceId = device?.deviceID
        } catch (e: Exception) {
            // A failed lookup does not stop the scan; entities are then built with a null
            // deviceID.
            Log.e(TAG, "Failed to get device ID: ${e.message}")
            deviceId = null
        }
        Log.d(TAG, "🎬 VIDEO SCANNER: Using device ID: $deviceId")
        
        // Reset state at the beginning
        resetScanState()
        // Zeroed here, after resetScanState, so skips from an earlier scan are not reported again.
        pathSkippedCount = 0
        // Refreshed before any row is checked, so every isPathEligible call and the limitChars
        // value in the final log use the same limit.
        backupPathValidator.refreshLimit()
        
        // Track memory usage (approximate)
        val availableMemoryMB = getAvailableMemoryMB()
        // Logged only for monitoring; the value does not change how rows are processed.
        Log.d(TAG, "📊 VIDEO SCANNER: Memory available: ${availableMemoryMB}MB")

        try {
            // Any exception thrown inside this try, including a query timeout, is caught below and
            // recorded as the ERROR phase.
            updateProgress(ScanPhase.PREPARING, "Preparing to scan videos")

            // Query external storage for videos
            // scanAll controls whether to scan all folders or just DCIM/Camera
            val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)

            // Mutable because RELATIVE_PATH is added only on newer platforms.
            val projection = mutableListOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATA
            )

            // Add RELATIVE_PATH for Android 11+
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // SDK_INT > Q means API 30 or later, the same test createVideoEntity uses before
                // reading this column.
                projection.add(MediaStore.Video.Media.RELATIVE_PATH)
            }

            // Build selection based on scanAll parameter
            val selection = buildString {
                // With scanAll false the selection becomes "DATA LIKE '%/DCIM/Camera/%' AND SIZE >
                // 0 AND SIZE <= 3221225472", so only camera-folder videos are returned.
                if (!scanAll) {
                    // Only scan DCIM/Camera folder when scanAll is false
                    append("${MediaStore.Video.Media.DATA} LIKE '%/DCIM/Camera/%' AND ")
                }
                // 3221225472 is 3 × 1024 × 1024 × 1024, the 3 GiB ceiling that createVideoEntity
                // checks again for each row.
                append("${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.SIZE} <= 3221225472")
            }
            
            updateProgress(ScanPhase.SCANNING, "Querying media store for videos")
            // If the query does not finish within 60,000 ms, withTimeout throws
            // TimeoutCancellationException, which the catch below turns into an ERROR phase.
            Log.d(TAG, "🔍 VIDEO SCANNER: Querying MediaStore with 60s timeout")
            val queryStartTime = System.currentTimeMillis()
            
            // Use suspend withTimeout to properly wait and handle cancellation
            val cursor = withTimeout(60_000) {
                // Rows are sorted by DATE_MODIFIED, newest first, so the most recently changed
                // videos are processed first.
                context.contentResolver.query(
                    collection,
                    projection.toTypedArray(),
                    selection,
                    null,
                    "${MediaStore.Video.Media.DATE_MODIFIED} DESC"
                )
            }
            
            val queryDuration = System.currentTimeMillis() - queryStartTime
            Log.d(TAG, "⏱️ VIDEO SCANNER: MediaStore query completed in ${queryDuration}ms")

            // A null cursor sets the phase to ERROR; the phase check after the try then leaves
            // that ERROR in place.
            if (cursor == null) {
                logError("Failed to query videos: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query videos", "Cursor is null")
            } else {
                // use closes the cursor when the block ends, including when processing throws.
                cursor.use {
                    val totalVideos = it.count
                    updateProgress(ScanPhase.SCANNING, "Found $totalVideos videos to process")
                    Log.d(TAG, "📹 VIDEO SCANNER: Found $totalVideos videos to process")
                    
                    // Use bulk processing to manage memory
                    Log.d(TAG, "🚀 VIDEO SCANNER: Starting optimized bulk processing")
                    val bulkStartTime = System.currentTimeMillis()
                    
                    // createVideoEntity returns null for rows it skips or cannot read, so those
                    // rows never become entities.
                    processCursorOptimized(
                        cursor = it,
                        createEntity = { cursorPos -> createVideoEntity(cursorPos) }
                    )
                    
                    val bulkDuration = System.currentTimeMillis() - bulkStartTime
                    Log.d(TAG, "✅ VIDEO SCANNER: Bulk processing completed in ${bulkDuration}ms")
                    // The guard avoids dividing by zero on an empty result; integer division
                    // gives, for example, 1,050 ms / 100 videos = 10 ms.
                    Log.d(TAG, "📈 VIDEO SCANNER: Average: ${if (totalVideos > 0) bulkDuration / totalVideos else 0}ms per video")
                }
            }
        } catch (e: Exception) {
            // ensureActive rethrows only if this coroutine itself was cancelled; a timeout from
            // the inner withTimeout does not cancel the outer job, so it is logged as an error
            // instead.
            currentCoroutineContext().ensureActive()
            logError("Error scanning videos", e)
            updateProgress(ScanPhase.ERROR, "Error scanning videos", e.message)
        }
        
        // COMPLETED is set only if no terminal phase was recorded earlier, so an ERROR or
        // CANCELLED result is never overwritten.
        if (currentPhase != ScanPhase.COMPLETED && 
            currentPhase != ScanPhase.CANCELLED && 
            currentPhase != ScanPhase.ERROR) {
            updateProgress(ScanPhase.COMPLETED, "Video scan completed")
        }
        
        if (pathSkippedCount > 0) {
            Log.i(TAG, "VIDEO SCANNER: Skipped $pathSkippedCount files with oversized backup path (limit=${backupPathValidator.limitChars} chars)")
            AnalyticsHelper.logBackupPathSkipped(
                context,
                "scanner_video",
                pathSkippedCount,
                backupPathValidator.limitChars
            )
        }
        
        // The result is built from the base-class counters and totalSize gathered during
        // processing.
        val scanResult = createScanResult(timestamp)
        val totalDuration = System.currentTimeMillis() - timestamp
        Log.d(TAG, "🎯 VIDEO SCANNER: Scan completed - Total: ${scanResult.count}, Success: ${scanResult.successCount}, Duration: ${totalDuration}ms")
        // Integer division truncates, so 5,767,168 bytes is logged as 5MB.
        Log.d(TAG, "💾 VIDEO SCANNER: Total size processed: ${scanResult.totalSize / 1024 / 1024}MB")
        
        return scanResult
    }
    
    /**
     * Get available memory in MB for monitoring
     */
    private fun getAvailableMemoryMB(): Long {
        // ActivityManager.MemoryInfo.availMem is in bytes; dividing twice by 1024 gives whole MiB,
        // rounded down.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.availMem / 1024 / 1024
    }

    /**
     * Creates a UserFileEntity directly from the current cursor position.
     */
    private fun createVideoEntity(cursor: Cursor): UserFileEntity? {
        return try {
            // Get column indices
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
            val dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            val dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)

            // Extract data from cursor
            val id = cursor.getLong(idColumn)
            // A row with no display name still produces an entity, named "Unknown Video".
            val displayName = cursor.getString(nameColumn) ?: "Unknown Video"
            val mimeType = cursor.getString(mimeColumn)
            val size = cursor.getLong(sizeColumn)
            
            // Skip empty videos and videos larger than 3GB
            if (size == 0L) {
                return null
            }
            if (size > 3221225472L) {
                Log.d(TAG, "🚫 VIDEO SCANNER: Skipping oversized video (${size / 1024 / 1024}MB > 3GB): $displayName")
                return null
            }
            // DATE_ADDED and DATE_MODIFIED are in seconds; they are multiplied by 1000 for the
            // entity's millisecond dates.
            val dateAdded = cursor.getLong(dateAddedColumn)
            // If DATA is null, File(filePath) throws NullPointerException, which the catch turns
            // into a null result for this row.
            val filePath = cursor.getString(dataColumn)
            val dateModified = cursor.getLong(dateModifiedColumn)
            
            // Create File object for getExtension helper
            val file = File(filePath)
            // clientModifiedAt comes from the file on disk in milliseconds; when File.lastModified()
            // returns 0 because the file cannot be read, DATE_MODIFIED (seconds) is used.
            val lastModified = file.lastModified().takeIf { it > 0L } ?: (dateModified * 1000)
            // File.extension is the text after the last dot with its case kept, for example
            // "clip.MP4" gives "MP4", and it is empty when there is no dot.
            val extension = file.extension
            
            // Get relative path
            val relativePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // getColumnIndex returns -1 when the column is absent; in that case the relative
                // path is derived from the absolute path.
                val relativePathColumn = cursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH)
                if (relativePathColumn != -1) {
                    cursor.getString(relativePathColumn)
                } else {
                    getRelativePath(filePath)
                }
            } else {
                getRelativePath(filePath)
            }
            
            // Create content URI
            val contentUri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                id
            ).toString()
            
            // Generate server path
            val serverPath = getServerPath(
                MediaType.VIDEO,
                relativePath,
                displayName,
                isFromSdCard(filePath)
            )

            // Skip entities whose path would create oversized path segments
            if (!backupPathValidator.isPathEligible(serverPath)) {
                // Rejected rows are counted and return null, so they are never added as entities.
                pathSkippedCount++
                Log.d(TAG, "🚫 VIDEO SCANNER: Skipping file with oversized path segment (> ${backupPathValidator.limitChars} chars): $displayName")
                return null
            }

            // Create UserFileEntity
            UserFileEntity(
                id = id,
                deviceID = deviceId,
                name = displayName,
                parentPath = relativePath,
                localFilePath = filePath,
                size = size,
                type = S3FileType.FILE.value,
                fileType = MediaType.VIDEO.value,
                filePath = "0/$serverPath".lowercase(Locale.ROOT),
                s3Key = serverPath,
                userBackupPath = serverPath,
                extension = extension,
                creationDate = dateAdded * 1000,
                formattedCreationDate = formatDate(dateAdded * 1000),
                modificationDate = lastModified,
                formattedModificationDate = formatDate(lastModified),
                isFavourite = 0,
                contentUri = contentUri,
                isUploaded = false
            )
        } catch (e: Exception) {
            // Any failure while reading or converting the row skips only that row; processing of
            // later rows continues.
            logError("Error creating video entity", e)
            null
        }
    }

    /**
     * Gets count and size of videos without loading all the data.
     * This method is optimized for just getting summaries.
     * 
     * @param scanAll If false, only counts videos in DCIM/Camera folder. 
     *                If true, counts videos in all folders.
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        // Resets the same base-class state as scan, but it does not read the device ID, refresh
        // the path limit or build entities.
        Log.d(TAG, "Getting video media summary, scanAll=$scanAll")
        val timestamp = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing video summary")

            // Query external storage for videos
            val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)

            // Only SIZE is projected, because the summary needs nothing else per row.
            val projection = arrayOf(
                MediaStore.Video.Media.SIZE
            )

            // Build selection based on scanAll parameter to count the same files as scan
            val selection = if (scanAll) {
                // Count all videos
                "${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.SIZE} <= 3221225472"
            } else {
                // Count only DCIM/Camera videos
                "${MediaStore.Video.Media.DATA} LIKE '%/DCIM/Camera/%' AND ${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.SIZE} <= 3221225472"
            }
            
            // No sort order is requested, since only the row count and total size matter here.
            updateProgress(ScanPhase.SCANNING, "Querying media store")
            
            // Use suspend withTimeout to properly wait and handle cancellation
            val cursor = withTimeout(60_000) {
                context.contentResolver.query(
                    collection,
                    projection,
                    selection,
                    null,
                    null
                )
            }

            if (cursor == null) {
                logError("Failed to query videos for summary: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query videos", "Cursor is null")
            } else {
                cursor.use {
                    // itemsFound is the cursor's row count; itemsProcessed can end up lower if the
                    // loop stops early because of cancellation.
                    itemsFound = it.count
                    updateProgress(ScanPhase.PROCESSING, "Processing ${it.count} videos")
                    
                    // The loop checks isScanCancelled before reading each row, so it stops between
                    // rows and not partway through one.
                    while (it.moveToNext() && !isScanCancelled()) {
                        // SIZE is the only projected column, so this index is 0 on every
                        // iteration.
                        val sizeColumn = it.getColumnIndex(MediaStore.Video.Media.SIZE)
                        totalSize += it.getLong(sizeColumn)
                        itemsProcessed++
                        
                        // Update progress periodically
                        if (itemsProcessed % 50 == 0) {
                            updateProgress(
                                ScanPhase.PROCESSING, 
                                "Processed $itemsProcessed/$itemsFound videos"
                            )
                        }
                    }
                    
                    // Cancellation is checked again after the loop, so an early stop is reported
                    // as CANCELLED and not as COMPLETED.
                    if (isScanCancelled()) {
                        updateProgress(ScanPhase.CANCELLED, "Video summary cancelled")
                    } else {
                        updateProgress(ScanPhase.COMPLETED, "Completed video summary")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including a query timeout, sets the phase to ERROR; the partial
            // totals are still returned below.
            logError("Error getting video summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting video summary", e.message)
        }

        // The result uses the counters and totalSize added up above, with the same timestamp
        // scheme as scan.
        return createScanResult(timestamp)
    }
}
