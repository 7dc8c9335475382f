/*
 * Finds images in the device's MediaStore and turns each qualifying row into a UserFileEntity for
 * backup, building on BaseDatabaseMediaScanner, which supplies cursor processing, progress
 * reporting, counters and result creation. scan() looks up the current device ID, resets state,
 * refreshes the path-length limit, then queries images newest-modified first and passes the cursor
 * to processCursorOptimized, with createImageEntity as the per-row mapper. getMediaSummary() runs
 * a lighter query that only counts rows and sums their sizes. Both use the same filter: a
 * DCIM/Camera path unless scanAll is set, and a size above 0 and at most 104857600 bytes (100 MB).
 * deviceId and pathSkippedCount are set in scan() and read by createImageEntity, so entities must
 * only be built during a scan.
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
import javax.inject.Inject
import timber.log.Timber

/**
 * UserDevicesDao supplies the device ID stamped on entities, and BackupPathValidator decides which
 * server paths are short enough to keep; the context and UserFileDao are handed to the base
 * scanner.
 */
class ImageScanner @Inject constructor(
    @param:ApplicationContext context: Context,
    userFileDao: UserFileDao,
    private val userDevicesDao: UserDevicesDao,
    private val backupPathValidator: BackupPathValidator
) : BaseDatabaseMediaScanner(context, userFileDao) {

    /**
     * Refreshed at the start of every scan(); stays null when there is no current device or the
     * lookup throws, and entities then carry a null deviceID.
     */
    private var deviceId: Int? = null
    /**
     * Counts rows rejected by the path validator during one scan(); getMediaSummary() neither
     * resets nor updates it.
     */
    private var pathSkippedCount = 0

    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "🌆 IMAGE SCANNER: Starting scan, scanAll=$scanAll")
        val startTime = System.currentTimeMillis()

        // Get device ID
        deviceId = try {
            // A failed lookup is logged and turned into null, so the scan still goes ahead without
            // a device ID.
            userDevicesDao.getCurrentDevice()?.deviceID
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get device ID: ${e.message}")
            null
        }
        Log.d(TAG, "🌆 IMAGE SCANNER: Using device ID: $deviceId")

        // State must be reset before any row is processed, or counts from a previous run would
        // leak into this result.
        resetScanState()
        pathSkippedCount = 0
        // Refreshed before any call to createImageEntity, so every isPathEligible check and the
        // logged limitChars use the current limit.
        backupPathValidator.refreshLimit()

        Timber.d("🚀 IMAGE SCANNER: ========== STARTING SCAN ==========")
        Timber.d("🎯 IMAGE SCANNER: Target file types - Images")
        Timber.d("🕒 IMAGE SCANNER: Scan initiated at ${System.currentTimeMillis()}")
        Timber.d("📊 IMAGE SCANNER: Memory available: ${getAvailableMemoryMB()}MB")

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing to scan images")

            val imageCollection = MediaStore.Images.Media.getContentUri("external")
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA
            ).let { base ->
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                    // RELATIVE_PATH is only requested when SDK_INT is above Q; on Q and below,
                    // createImageEntity derives the folder from the file path instead.
                    base + MediaStore.Images.Media.RELATIVE_PATH
                else base
            }

            // With scanAll=false the result is "_data LIKE '%/DCIM/Camera/%' AND _size > 0 AND
            // _size <= 104857600", and with scanAll=true only the size clause is kept; 104857600
            // is 100 × 1024 × 1024.
            val selection = buildString {
                if (!scanAll) append("_data LIKE '%/DCIM/Camera/%' AND ")
                append("_size > 0 AND _size <= 104857600")
            }

            updateProgress(ScanPhase.SCANNING, "Querying media store for images")

            // Query MediaStore directly, without a timeout
            Log.d(TAG, "🔍 IMAGE SCANNER: Querying MediaStore (no timeout - already optimized)")
            val startQuery = System.currentTimeMillis()

            // Sorting by DATE_MODIFIED DESC means the most recently changed images are handed to
            // the processor first.
            val cursor = context.contentResolver.query(
                imageCollection,
                projection,
                selection,
                null,
                "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
            )

            // use closes the cursor even if processing throws; a null cursor falls through to the
            // run block, which reports an ERROR phase.
            cursor?.use { nonNullCursor ->
                val queryTime = System.currentTimeMillis() - startQuery
                Log.d(TAG, "⏱️ IMAGE SCANNER: MediaStore query completed in ${queryTime}ms")

                val totalImages = nonNullCursor.count
                updateProgress(ScanPhase.SCANNING, "Found $totalImages images to process")
                Log.d(TAG, "🖼️ IMAGE SCANNER: Found $totalImages images to process")

                Log.d(TAG, "🚀 IMAGE SCANNER: Starting optimized bulk processing")
                val processStart = System.currentTimeMillis()

                // The base processor calls createImageEntity for each row; a null return means
                // that row is skipped.
                processCursorOptimized(
                    cursor = nonNullCursor,
                    createEntity = ::createImageEntity
                )

                val processTime = System.currentTimeMillis() - processStart
                Log.d(TAG, "✅ IMAGE SCANNER: Bulk processing completed in ${processTime}ms")
                // Integer division in milliseconds, guarded for zero images: 950 ms over 1000
                // images logs 0.
                Log.d(TAG, "📈 IMAGE SCANNER: Average: ${if (totalImages > 0) processTime / totalImages else 0}ms per image")

            } ?: run {
                logError("Failed to query images: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query images", "Cursor is null")
            }

        } catch (e: Exception) {
            logError("Error scanning images", e)
            updateProgress(ScanPhase.ERROR, "Error scanning images", e.message)
        }

        // Analytics is only sent when at least one file was dropped for its path length.
        if (pathSkippedCount > 0) {
            Timber.i("IMAGE SCANNER: Skipped $pathSkippedCount files with oversized backup path (limit=${backupPathValidator.limitChars} chars)")
            AnalyticsHelper.logBackupPathSkipped(context, "scanner_image", pathSkippedCount, backupPathValidator.limitChars)
        }

        // The result is built from the base class counters, so it is returned even after a caught
        // error, reflecting whatever was processed before the failure.
        val result = createScanResult(startTime)
        val totalTime = System.currentTimeMillis() - startTime

        Log.d(TAG, "🎯 IMAGE SCANNER: Scan completed - Total: ${result.count}, Success: ${result.successCount}, Duration: ${totalTime}ms")
        Log.d(TAG, "💾 IMAGE SCANNER: Total size processed: ${result.totalSize / (1024*1024)}MB")
        Log.d(TAG, "📉 IMAGE SCANNER: Error count: ${result.errorCount}")

        return result
    }

    /**
     * Only counts matching images and adds up their sizes; no entities are built, and the device
     * ID is not looked up.
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "Getting image media summary, scanAll=$scanAll")
        val startTime = System.currentTimeMillis()

        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing image summary")

            val imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val projection = arrayOf(MediaStore.Images.Media.SIZE)
            val selection = if (!scanAll) {
                "_data LIKE '%/DCIM/Camera/%' AND _size > 0 AND _size <= 104857600"
            } else {
                "_size > 0 AND _size <= 104857600"
            }

            updateProgress(ScanPhase.SCANNING, "Querying media store")

            val cursor = context.contentResolver.query(
                imageCollection,
                projection,
                selection,
                null,
                null
            )

            if (cursor != null) {
                cursor.use {
                    itemsFound = cursor.count
                    updateProgress(ScanPhase.PROCESSING, "Processing ${cursor.count} images")

                    // Stops as soon as the scan is cancelled; the size column is looked up again
                    // for every row.
                    while (cursor.moveToNext() && !isScanCancelled()) {
                        val sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                        totalSize += cursor.getLong(sizeColumn)
                        itemsProcessed++

                        if (itemsProcessed % 100 == 0) {
                            updateProgress(ScanPhase.PROCESSING, "Processed $itemsProcessed/$itemsFound images")
                        }
                    }

                    // A cancelled summary does not report COMPLETED, but it still returns the
                    // partial totals.
                    if (!isScanCancelled()) {
                        updateProgress(ScanPhase.COMPLETED, "Completed image summary")
                    }
                }
            } else {
                logError("Failed to query images for summary: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query images", "Cursor is null")
            }
        } catch (e: Exception) {
            logError("Error getting image summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting image summary", e.message)
        }

        return createScanResult(startTime)
    }

    private fun getAvailableMemoryMB(): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // availMem is in bytes; integer division gives whole megabytes, so 1572864 bytes reports
        // 1.
        return memoryInfo.availMem / (1024 * 1024)
    }

    /**
     * Returns null for rows that must be skipped (zero size, over 100 MB, path too long) or that
     * fail to read, so callers treat null as "not included".
     */
    private fun createImageEntity(cursor: Cursor): UserFileEntity? {
        try {
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
            val dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)

            val fileId = cursor.getLong(idColumn)
            val name = cursor.getString(nameColumn) ?: "Unknown Image"
            val mimeType = cursor.getString(mimeTypeColumn)
            val size = cursor.getLong(sizeColumn)

            // These checks repeat the query's size filter, guarding against rows that reach this
            // method without it.
            if (size == 0L) return null
            if (size > 104857600L) {
                Timber.d("🚫 IMAGE SCANNER: Skipping oversized image (${size / (1024 * 1024)}MB > 100MB): $name")
                return null
            }

            // DATE_ADDED is used as the creation date; like DATE_MODIFIED it is in seconds and is
            // multiplied by 1000 below.
            val dateTaken = cursor.getLong(dateAddedColumn)
            val path = cursor.getString(dataColumn)
            val dateModified = cursor.getLong(modifiedColumn)

            val file = File(path)
            // The modification time comes from the file on disk when it can be read.
            // File.lastModified() returns 0 when the file is missing or unreadable, so DATE_MODIFIED (seconds) is used then.
            val fileModified = file.lastModified().takeIf { it > 0L } ?: (dateModified * 1000)
            val fileExtension = file.extension

            // Uses the MediaStore RELATIVE_PATH column when it was projected and exists; otherwise
            // the folder is derived from the absolute path.
            val relativePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val relativePathColumn = cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)
                if (relativePathColumn != -1) {
                    cursor.getString(relativePathColumn)
                } else {
                    getRelativePath(path)
                }
            } else {
                getRelativePath(path)
            }

            val contentUri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                fileId
            ).toString()

            // The server path depends on the media type, the folder, the display name and whether
            // the file sits on an SD card; the same value feeds s3Key, userBackupPath and
            // filePath.
            val serverPath = getServerPath(MediaType.IMAGE, relativePath, name, isFromSdCard(path))

            // Files whose server path fails the length rule are counted and dropped, so they are
            // never saved for upload.
            if (!backupPathValidator.isPathEligible(serverPath)) {
                pathSkippedCount++
                Timber.d("🚫 IMAGE SCANNER: Skipping file with oversized path segment (> ${backupPathValidator.limitChars} chars): $name")
                return null
            }

            // Every entity starts as not uploaded and not deleted. filePath is "0/" plus the
            // lowercased server path: a serverPath of "A/B.jpg" gives "0/a/b.jpg", while s3Key
            // keeps the original case.
            return UserFileEntity(
                id = fileId,
                deviceID = deviceId,
                name = name,
                extension = fileExtension,
                parentPath = relativePath,
                localFilePath = path,
                size = size,
                type = S3FileType.FILE.value,
                fileType = MediaType.IMAGE.value,
                formattedCreationDate = formatDate(dateTaken * 1000),
                formattedModificationDate = formatDate(fileModified),
                creationDate = dateTaken * 1000,
                modificationDate = fileModified,
                isDeleted = false,
                filePath = "0/${serverPath}".lowercase(),
                s3Key = serverPath,
                userBackupPath = serverPath,
                contentUri = contentUri,
                isUploaded = false
            )
        } catch (e: Exception) {
            // Any read failure, such as a missing column, is logged and the row is skipped instead
            // of ending the whole scan.
            logError("Error creating image entity", e)
            return null
        }
    }
}
