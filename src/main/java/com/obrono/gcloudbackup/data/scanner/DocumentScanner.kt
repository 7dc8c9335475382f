/*
 * Scans the device's MediaStore for documents and maps each row to a UserFileEntity for backup, or
 * only totals their sizes for a summary. scan() caches the current device id, resets the shared
 * scan state, queries MediaStore under a 60-second timeout and hands the cursor to
 * processCursorOptimized with createDocumentEntity as the row mapper. getSelectionArgs builds the
 * query filter for both entry points: MEDIA_TYPE above Android Q, a fixed MIME list otherwise.
 * deviceId and pathSkippedCount are instance fields that scan sets first and createDocumentEntity
 * reads per row, so they must be reset before any row is mapped.
 */
package com.obrono.gcloudbackup.data.scanner

import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.CancellationSignal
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

/**
 * Context and userFileDao go to BaseDatabaseMediaScanner, which owns the progress phase, counters
 * and cursor processing used below; userDevicesDao only supplies the device id and
 * backupPathValidator decides which server paths may be kept.
 */
class DocumentScanner @Inject constructor(
    @param:ApplicationContext context: Context,
    userFileDao: UserFileDao,
    private val userDevicesDao: UserDevicesDao,
    private val backupPathValidator: BackupPathValidator
) : BaseDatabaseMediaScanner(context, userFileDao) {

    // Cache device id for duration of scan
    private var deviceId: Int? = null

    // Tracks how many files were skipped this scan due to the path-length guard.
    // Logged once at scan end.
    private var pathSkippedCount: Int = 0
    
    /**
     * Used only when MEDIA_TYPE filtering is not available; each entry is bound to its own "?"
     * placeholder, so these 12 types produce "IN (?,?,…)" with 12 markers.
     */
    private val commonMimeTypes = arrayOf(
        "application/pdf",
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.ms-excel",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "text/plain",
        "text/csv",
        "application/json",
        "application/xml",
        "application/rtf"
    )
    
    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "📄 DOCUMENT SCANNER: Starting scan")
        val scanStartTime = System.currentTimeMillis()

        // Cache current device id
        deviceId = try {
            // A failed lookup is logged and leaves deviceId null, and the scan still runs, so
            // every entity built in this scan then carries a null deviceID.
            userDevicesDao.getCurrentDevice()?.deviceID
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to get device ID: ${ex.message}")
            null
        }

        Log.d(TAG, "📄 DOCUMENT SCANNER: Using device ID: ${deviceId}")
        // Counters, size totals and phase from any earlier run are cleared, and the validator
        // limit is refreshed before any row is checked, so isPathEligible and the logged
        // limitChars agree for this scan.
        resetScanState()
        pathSkippedCount = 0
        backupPathValidator.refreshLimit()

        Log.d(TAG, "📊 DOCUMENT SCANNER: Memory available: ${getAvailableMemoryMB()}MB")

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing to scan documents")

            // True only on API 30 and above, since Q is 29; RELATIVE_PATH is requested only then.
            val usesMediaType = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
            val collection = MediaStore.Files.getContentUri("external")
            val (selection, selectionArgs) = getSelectionArgs(usesMediaType)
            // createDocumentEntity looks every column up by name, so order here does not matter,
            // but each column it fetches with getColumnIndexOrThrow must be listed or every row
            // fails.
            val projection = buildList {
                add(MediaStore.Files.FileColumns._ID)
                add(MediaStore.Files.FileColumns.DISPLAY_NAME)
                add(MediaStore.Files.FileColumns.MIME_TYPE)
                add(MediaStore.Files.FileColumns.SIZE)
                add(MediaStore.Files.FileColumns.DATE_MODIFIED)
                add(MediaStore.Files.FileColumns.DATA)
                if (usesMediaType) {
                    add(MediaStore.Files.FileColumns.RELATIVE_PATH)
                }
            }.toTypedArray()
            
            updateProgress(ScanPhase.SCANNING, "Querying media store for documents")
            
            // 🚀 OPTIMIZATION: Add timeout for MediaStore query
            Log.d(TAG, "🔍 DOCUMENT SCANNER: Querying MediaStore with 60s timeout")
            val queryStartTime = System.currentTimeMillis()
            
            // The signal lets the content provider abort a running query; the timeout alone would
            // only stop waiting for it.
            val cancellationSignal = CancellationSignal()
            val cursor: Cursor? = withTimeout(60_000) {
                val pending = async(Dispatchers.IO) {
                    // Rows come back newest-added first, so processing order follows DATE_ADDED
                    // descending.
                    context.contentResolver.query(
                        collection,
                        projection,
                        selection,
                        selectionArgs,
                        "${MediaStore.Files.FileColumns.DATE_ADDED} DESC",
                        cancellationSignal
                    )
                }
                // On timeout await throws, the query is cancelled through the signal, and
                // rethrowing makes withTimeout raise TimeoutCancellationException, which the outer
                // catch turns into the ERROR phase.
                try {
                    pending.await()
                } catch (e: CancellationException) {
                    cancellationSignal.cancel()
                    throw e
                }
            }
            
            val queryDuration = System.currentTimeMillis() - queryStartTime
            Log.d(TAG, "⏱️ DOCUMENT SCANNER: MediaStore query completed in ${queryDuration}ms")
            
            // A null cursor is reported as ERROR without throwing, and the method still returns a
            // scan result below.
            if (cursor == null) {
                logError("Failed to query documents: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query documents", "Cursor is null")
            } else {
                // use closes the cursor even if processing throws.
                cursor.use { cur ->
                    val totalCount = cur.count
                    updateProgress(ScanPhase.SCANNING, "Found $totalCount documents to process")
                    Log.d(TAG, "📁 DOCUMENT SCANNER: Found $totalCount documents to process")
                    
                    // 🚀 OPTIMIZATION: Process using shared bulk processing
                    Log.d(TAG, "🚀 DOCUMENT SCANNER: Starting optimized bulk processing")
                    val processingStartTime = System.currentTimeMillis()
                    
                    processCursorOptimized(cur, { createDocumentEntity(it) })
                    
                    val processingDuration = System.currentTimeMillis() - processingStartTime
                    Log.d(TAG, "✅ DOCUMENT SCANNER: Bulk processing completed in ${processingDuration}ms")
                    // The zero check avoids dividing by an empty result; for example 5000 ms over
                    // 250 documents logs 20 ms per file.
                    Log.d(TAG, "📈 DOCUMENT SCANNER: Average: ${if (totalCount > 0) processingDuration / totalCount else 0}ms per file")
                }
            }
            
        } catch (e: Exception) {
            logError("Error scanning documents", e)
            updateProgress(ScanPhase.ERROR, "Error scanning documents", e.message)
        }

        // COMPLETED is set only if no terminal phase was already reached, so an ERROR from a null
        // cursor or an exception is kept.
        if (currentPhase != ScanPhase.COMPLETED && currentPhase != ScanPhase.CANCELLED && currentPhase != ScanPhase.ERROR) {
            updateProgress(ScanPhase.COMPLETED, "Document scan completed")
        }

        // Path-length skips are summed over all rows and reported once, after processing, with the
        // limit in effect for this scan.
        if (pathSkippedCount > 0) {
            Log.i(TAG, "DOCUMENT SCANNER: Skipped $pathSkippedCount files with oversized backup path (limit=${backupPathValidator.limitChars} chars)")
            AnalyticsHelper.logBackupPathSkipped(
                context,
                source = "scanner_document",
                count = pathSkippedCount,
                limitChars = backupPathValidator.limitChars
            )
        }
        // Built even after an error, so callers always get a result with whatever was counted.
        val result = createScanResult(scanStartTime)

        val totalScanDuration = System.currentTimeMillis() - scanStartTime
        Log.d(TAG, "🎯 DOCUMENT SCANNER: Scan completed - Total: ${result.count}, Success: ${result.successCount}, Duration: ${totalScanDuration}ms")
        // Integer division truncates, so 1.5 MB logs as 1MB.
        Log.d(TAG, "💾 DOCUMENT SCANNER: Total size processed: ${result.totalSize / (1024 * 1024)}MB")
        return result
    }
    
    /**
     * availMem is in bytes; integer division to whole MB, used only for logging.
     */
    private fun getAvailableMemoryMB(): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.availMem / (1024 * 1024)
    }
    
    /**
     * Counts matching documents and sums their sizes without building entities, so it neither
     * reads deviceId nor applies the path-length check.
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "Getting document media summary")
        val startTime = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing document summary")

            val usesMediaType = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
            val collection = MediaStore.Files.getContentUri("external")
            val (selection, selectionArgs) = getSelectionArgs(usesMediaType)
            val projection = arrayOf(MediaStore.Files.FileColumns.SIZE)
            
            updateProgress(ScanPhase.SCANNING, "Querying media store")
            // Only SIZE is fetched and no sort order is given, since row order does not affect the
            // sum.
            val cursor: Cursor? = withTimeout(60_000) {
                context.contentResolver.query(
                    collection,
                    projection,
                    selection,
                    selectionArgs,
                    null
                )
            }
            
            if (cursor == null) {
                logError("Failed to query documents for summary: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query documents", "Cursor is null")
            } else {
                cursor.use { cur ->
                    itemsFound = cur.count
                    updateProgress(ScanPhase.PROCESSING, "Processing ${cur.count} documents")
                    
                    // Cancellation stops the loop early and also skips the COMPLETED update below,
                    // so the phase stays as the cancellation left it.
                    while (cur.moveToNext() && !isScanCancelled()) {
                        val sizeColumn = cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                        totalSize += cur.getLong(sizeColumn)
                        itemsProcessed++
                        if (itemsProcessed % 100 == 0) {
                            updateProgress(ScanPhase.PROCESSING, "Processed $itemsProcessed/$itemsFound documents")
                        }
                    }
                    
                    if (!isScanCancelled()) {
                        updateProgress(ScanPhase.COMPLETED, "Completed document summary")
                    }
                }
            }
            
        } catch (e: Exception) {
            logError("Error getting document summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting document summary", e.message)
        }

        return createScanResult(startTime)
    }
    
    /**
     * Returns the WHERE clause with its bound arguments; above Q it is "media_type = ?" with the
     * document media type as one argument, otherwise a MIME IN list over commonMimeTypes.
     */
    private fun getSelectionArgs(usesMediaType: Boolean): Pair<String, Array<String>> {
        return if (usesMediaType) {
            val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?"
            Pair(selection, arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT.toString()))
        } else {
            val selection = "${MediaStore.Files.FileColumns.MIME_TYPE} IN (${commonMimeTypes.joinToString(",") { "?" }})"
            Pair(selection, commonMimeTypes)
        }
    }
    
    /**
     * Returns null to drop a row: zero size, a server path the validator rejects, or any exception
     * while reading or building it.
     */
    private fun createDocumentEntity(cursor: Cursor): UserFileEntity? {
        return try {
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            val dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            
            val id = cursor.getLong(idColumn)
            val name = cursor.getString(nameColumn) ?: "Unknown Document"
            cursor.getString(mimeTypeColumn)
            val size = cursor.getLong(sizeColumn)
            // Zero-byte documents are skipped before any path or date work.
            if (size == 0L) {
                return null
            }
            val dateModified = cursor.getLong(dateModifiedColumn)
            val data = cursor.getString(dataColumn)
            val file = File(data)
            // File.lastModified() returns 0 when the file is missing or unreadable; DATE_MODIFIED
            // (seconds) is used then.
            val lastModifiedMs = file.lastModified().takeIf { it > 0L } ?: (dateModified * 1000)
            // Taken from the DATA path's file name after its last dot, for example "pdf" from
            // "report.pdf", or empty when there is none.
            val extension = file.extension

            // RELATIVE_PATH is used when the column was projected; otherwise the parent path is
            // derived from the DATA path.
            val relativePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val relativePathColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH)
                if (relativePathColumn != -1) {
                    cursor.getString(relativePathColumn)
                } else {
                    getRelativePath(data)
                }
            } else {
                getRelativePath(data)
            }

            // The row id appended to the external files collection gives the content URI stored as
            // contentUri.
            val identifier = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id).toString()

            val fromSdCard = isFromSdCard(data)
            
            val mediaType = MediaType.DOCUMENT
            // The validator checks the full server path; a rejected row is counted for the
            // end-of-scan report and dropped.
            val fileServerPath = getServerPath(mediaType, relativePath, name, fromSdCard)
            if (!backupPathValidator.isPathEligible(fileServerPath)) {
                pathSkippedCount++
                Log.d(TAG, "🚫 DOCUMENT SCANNER: Skipping file with oversized path segment (> ${backupPathValidator.limitChars} chars): $name")
                return null
            }
            // Only this copy is lowercased and prefixed with "0/"; s3Key and userBackupPath keep
            // the original case, so a path "Docs/A.pdf" gives "0/docs/a.pdf" here.
            val backupInfo = "0/$fileServerPath".lowercase()
            // Creation time always comes from DATE_MODIFIED in seconds, so 1000 s becomes 1000000
            // ms, while the modification time may come from the file itself.
            val creationMs = dateModified * 1000
            val creationStr = formatDate(creationMs)
            val modifiedStr = formatDate(lastModifiedMs)
            
            // Every entity starts as not uploaded, with the FILE type and the DOCUMENT media type.
            UserFileEntity(
                id = id,
                deviceID = deviceId,
                name = name,
                parentPath = relativePath,
                localFilePath = data,
                size = size,
                type = S3FileType.FILE.value,
                fileType = mediaType.value,
                isUploaded = false,
                contentUri = identifier,
                filePath = backupInfo,
                s3Key = fileServerPath,
                userBackupPath = fileServerPath,
                formattedCreationDate = creationStr,
                formattedModificationDate = modifiedStr,
                extension = extension,
                modificationDate = lastModifiedMs,
                creationDate = creationMs
            )
        } catch (e: Exception) {
            // Only this row is dropped; the failure is logged and the cursor loop carries on with
            // the next row.
            logError("Error creating document entity", e)
            null
        }
    }
}
