package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.database.Cursor
import android.os.Build
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.job
import timber.log.Timber

/**
 * Extended base class for media scanners that interact with a Room database.
 * This class provides:
 * - Memory-efficient database operations (cursor processing)
 * - Bulk operations for performance
 * - Cursor-based processing to avoid loading all data into memory
 * - Duplicate detection
 * - File accessibility validation
 *
 * @property context The application context.
 * @property userFileDao Data Access Object for user files
 */
abstract class BaseDatabaseMediaScanner(
    context: Context,
    protected val userFileDao: UserFileDao
) : BaseMediaScanner(context) {

    /**
     * 100 × 1024 × 1024 bytes for images, and 3 × 1024³ bytes for videos.
     */
    companion object {
        // 100 MB
        const val MAX_IMAGE_SIZE_BYTES = 104857600L

        // 3 GB
        const val MAX_VIDEO_SIZE_BYTES = 3221225472L
    }
    
    // Batch size for database operations to prevent memory overflow
    protected val BATCH_SIZE = 100

    // Track filtered files for user awareness
    private var totalFilteredFiles = 0

    /**
     * Returns current memory usage for OOM diagnostics,
     * formatted as used/max MB and percentage.
     */
    private fun getMemoryStats(): String {
        val runtime = Runtime.getRuntime()
        val used = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
        val max = runtime.maxMemory() / (1024 * 1024)
        // Multiplying before dividing keeps integer precision. For example, 150 MB used of 512 MB
        // gives 100 * 150 / 512 = 29, truncated.
        val percent = (100 * used / max)
        return "$used" + "MB/$max" + "MB (${percent}% used)"
    }

    /**
     * Validates that a file can be accessed by the app before database insertion.
     * This prevents creating database entries for files that will cause access errors.
     *
     * @param filePath Full path to the file
     * @return true if file should be included in database, false if it should be filtered out
     */
    private fun validateFileAccessibility(filePath: String): Boolean {
        return try {
            val file = File(filePath)

            // Check if file exists and is readable
            if (!file.exists() || !file.isFile || !file.canRead()) {
                Timber.d("📁 SCAN VALIDATION: File system check failed for: ${file.name}")
                return false
            }

            // Additional Android-specific accessibility checks
            if (isRestrictedPath(filePath)) {
                // For files in potentially restricted directories, verify we can actually read them
                var canReadFile = true
                try {
                    // A one-byte read proves the file can actually be opened, which exists() and
                    // canRead() alone do not show. An empty file returns -1 without throwing, so
                    // it passes.
                    FileInputStream(file).use { inputStream ->
                        // Try to read a single byte to verify access
                        inputStream.read(ByteArray(1))
                    }
                } catch (e: Exception) {
                    canReadFile = false
                }

                if (!canReadFile) {
                    Timber.d("📁 SCAN VALIDATION: Cannot read bytes from restricted path: ${file.name}")
                    Timber.w("📁 SCAN VALIDATION: Restricted file access denied: ${filePath}")
                    return false
                }
            }

            true
        } catch (e: SecurityException) {
            // Listed before the generic catch because SecurityException is a subclass of Exception
            // and would otherwise never be reached here.
            Timber.w("📁 SCAN VALIDATION: Security exception for file: ${filePath} - ${e.message}")
            false
        } catch (e: Exception) {
            Timber.e(e, "📁 SCAN VALIDATION: Unexpected error validating file: ${filePath}")
            false
        }
    }

    /**
     * Checks if a path is in a restricted directory that may have different access patterns.
     */
    private fun isRestrictedPath(filePath: String): Boolean {
        // This is a substring match anywhere in the path, ignoring case. For example,
        // "/storage/emulated/0/Android/data/x/a.jpg" matches.
        return filePath.contains("/Android/media/", ignoreCase = true) ||
                filePath.contains("/Android/data/", ignoreCase = true) ||
                filePath.contains("/Android/obb/", ignoreCase = true)
    }

    /**
     * Returns true for manufacturers that get extra validation of restricted paths.
     */
    private fun isHighRiskDevice(): Boolean {
        // Kotlin's lowercase() is locale-invariant, so the match does not depend on the device
        // language. The two lists together act as one set of six names.
        val manufacturer = Build.MANUFACTURER.lowercase()
        return manufacturer in listOf("honor", "huawei") ||
               manufacturer in listOf("xiaomi", "oppo", "vivo", "oneplus")
    }

    /**
     * Enhanced file accessibility check with device-specific protections.
     * Provides additional safety layers for high-risk devices.
     */
    private fun validateFileForHighRiskDevice(filePath: String): Boolean {
        // Always apply strict validation on high-risk devices for restricted paths
        if (!isHighRiskDevice()) {
            return true // Standard validation already done
        }

        // Additional checks for restricted paths on high-risk devices
        if (isRestrictedPath(filePath)) {
            Timber.d("📁 HIGH-RISK DEVICE: Extra validation for restricted path on ${Build.MANUFACTURER}")

            // Repeats the complete accessibility check, including the one-byte read, for
            // restricted paths on the listed manufacturers.
            return validateFileAccessibility(filePath)
        }

        return true
    }

    /**
     * Batch insert through the scanner DAO method with performance and duplicate logging.
     * Rows the DAO reports as -1 are counted and logged as ignored duplicates.
     *
     * @param batch List of UserFileEntity objects to insert
     */
    protected suspend fun insertBatchOptimized(batch: List<UserFileEntity>) {
        // Returning early on an empty batch also keeps the per-item time in the log below from
        // dividing by zero.
        if (batch.isEmpty()) return

        val startTime = System.currentTimeMillis()

        // CancellationException is caught first and rethrown so that the generic catch never
        // swallows it. On the JVM, coroutine cancellation uses this java.util.concurrent type.
        try {
            // Check for cancellation before expensive batch operation
            if (isScanCancelled()) {
                android.util.Log.d(TAG, "Batch insert cancelled - skipping ${batch.size} items")
                return
            }

            // Insert and track per-row results
            val insertResults = userFileDao.insertFilesFromScanner(batch)

            // Relies on the DAO returning one row id per entity in batch order. The index is used
            // below to map each -1 back to batch[index].
            val newInserts = insertResults.count { it != -1L }
            val duplicatesIgnored = insertResults.count { it == -1L }

            // Log detailed duplicate detection information
            insertResults.forEachIndexed { index, rowId ->
                if (rowId == -1L) {
                    val duplicateFile = batch[index]
                    Timber.w("⚠️ BATCH INSERT IGNORED: Duplicate file - id=${duplicateFile.id}, filePath=${duplicateFile.filePath}")
                }
            }

            val duration = System.currentTimeMillis() - startTime

            android.util.Log.d(
                TAG,
                "✅ Batch insert: ${batch.size} items in ${duration}ms - $newInserts inserted, $duplicatesIgnored ignored (${duration.toFloat() / batch.size}ms per item)"
            )

            // Warn about slow batch inserts
            if (duration > 1000) {
                android.util.Log.w(TAG, "⚠️ Slow batch insert detected: ${duration}ms for ${batch.size} items")
            }
        } catch (e: CancellationException) {
            // Re-throw cancellation immediately
            throw e
        } catch (e: Exception) {
            logError("Error inserting optimized batch", e)
        }
    }

    /**
     * Bulk file existence check using caller-provided local paths.
     * Paths returned by the database are matched case-insensitively against the input.
     * Processes paths in chunks.
     *
     * @param filePaths List of local file paths to check
     * @return Set of paths that already exist in the database
     */
    protected suspend fun checkFilesExistBulk(filePaths: List<String>): Set<String> {
        if (filePaths.isEmpty()) return emptySet()

        val startTime = System.currentTimeMillis()
        val existingPaths = mutableSetOf<String>()
        val chunkSize = 500
        // Ceiling division, for example 1201 paths give (1201 + 499) / 500 = 3 chunks.
        val totalChunks = (filePaths.size + chunkSize - 1) / chunkSize // Calculate total chunks
        var chunksProcessed = 0
        var chunksStarted = 0

        try {
            // OOM DIAGNOSTIC: Monitor coroutine job state
            val job = coroutineContext.job
            Timber.d("🔬 DIAGNOSTIC [checkFilesExistBulk START]: Job=$job, isActive=${job.isActive}, isCancelled=${job.isCancelled}")
            Timber.d("🔬 DIAGNOSTIC [Memory at START]: ${getMemoryStats()}, totalPaths=${filePaths.size}, chunks=$totalChunks")

            // Process in chunks
            filePaths.chunked(chunkSize).forEach { chunk ->
                chunksStarted++

                try {
                    // OOM DIAGNOSTIC: Log before expensive Room query
                    val memBefore = getMemoryStats()
                    Timber.d("🔬 DIAGNOSTIC [Before Room Query $chunksStarted/$totalChunks]: Memory=$memBefore, chunkSize=${chunk.size}, jobActive=${job.isActive}")

                    val queryStartTime = System.currentTimeMillis()

                    val existingInDb = userFileDao.checkFilesExist(chunk)

                    val queryDuration = System.currentTimeMillis() - queryStartTime

                    // OOM DIAGNOSTIC: Log after Room query
                    val memAfter = getMemoryStats()
                    Timber.d("🔬 DIAGNOSTIC [After Room Query $chunksStarted/$totalChunks]: Memory=$memAfter, duration=${queryDuration}ms, results=${existingInDb.size}")

                    // Map database results back to the caller's original path spelling
                    val pathsByLower = chunk.associateBy { it.lowercase() }
                    existingInDb.forEach { dbPath ->
                        pathsByLower[dbPath.lowercase()]?.let { existingPaths.add(it) }
                    }

                    // This is incremented only after a chunk succeeds, so the summary shows failed
                    // chunks as chunksProcessed falling short of totalChunks.
                    chunksProcessed++

                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is an Error, not an Exception, so the generic catch below
                    // would never see it. It is logged with memory stats and rethrown unchanged.
                    Timber.e("🚨 OOM in Scanner [chunk $chunksStarted/$totalChunks]: Memory=${getMemoryStats()}")
                    Timber.e("🚨 OOM STACK TRACE in Scanner:")
                    Timber.e(e, "🚨 OOM during checkFilesExist - THIS IS THE SOURCE")
                    throw e
                } catch (e: CancellationException) {
                    Timber.e("🚨 BULK CHECK CANCELLED at chunk $chunksStarted/$totalChunks: Memory=${getMemoryStats()}")

                    // DIAGNOSTIC: Log CancellationException details
                    Timber.e("🔬 DIAGNOSTIC [CancellationException]: message='${e.message}', cause=${e.cause}")
                    Timber.e("🔬 DIAGNOSTIC [CancellationException]: Exception class=${e.javaClass.name}")
                    if (e.cause is OutOfMemoryError) {
                        Timber.e("🚨 OOM was the root cause - stack trace:")
                        Timber.e(e.cause, "🚨 OOM that caused cancellation")
                    }
                    // Re-throw immediately to respect coroutine cancellation
                    throw e
                } catch (e: Exception) {
                    // A failed chunk is logged and skipped. Its paths are missing from the result,
                    // so callers treat them as not yet in the database.
                    logError("Error checking existence for chunk of ${chunk.size} paths", e)
                }
            }

            val duration = System.currentTimeMillis() - startTime

            // Final summary logging
            Timber.d("🔍 Bulk existence check: ${filePaths.size} paths in ${duration}ms")
            Timber.d("   📊 Processed in $chunksProcessed/$totalChunks chunks (chunk size: $chunkSize)")
            Timber.d("   📊 Found ${existingPaths.size} existing files")

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // DIAGNOSTIC: Log ALL exceptions that aren't CancellationException
            Timber.e("🔬 DIAGNOSTIC [Outer Catch]: Exception type=${e.javaClass.name}, message=${e.message}")
            logError("Error in bulk file existence check", e)
        }

        return existingPaths
    }

    /**
     * Bulk existence check by filePath, processed in chunks.
     * Paths returned by the database are matched case-insensitively against the input.
     */
    protected suspend fun checkFilesExistByFilePathBulk(filePaths: List<String>): Set<String> {
        if (filePaths.isEmpty()) return emptySet()

        val existingPaths = mutableSetOf<String>()
        val chunkSize = 500

        try {
            filePaths.chunked(chunkSize).forEach { chunk ->
                try {
                    val existingInDb = userFileDao.checkFilesExistByFilePath(chunk)
                    val pathsByLower = chunk.associateBy { it.lowercase() }
                    existingInDb.forEach { dbPath ->
                        pathsByLower[dbPath.lowercase()]?.let { existingPaths.add(it) }
                    }
                } catch (e: CancellationException) {
                    Timber.w("🔍 BULK CHECK BY FILEPATH CANCELLED: ${e.message}")
                    throw e
                } catch (e: Exception) {
                    logError("Error checking filePath existence for chunk of ${chunk.size}", e)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logError("Error in bulk filePath existence check", e)
        }

        return existingPaths
    }

    /**
     * Optimized cursor processing with batch file existence checking.
     * Combines memory-efficient database operations with batch processing for best performance.
     *
     * @param cursor Database cursor positioned before first row
     * @param createEntity Function to create entity from cursor
     * @param chunkSize Number of entities to process at once
     */
    protected suspend fun processCursorOptimized(
        cursor: Cursor,
        createEntity: (Cursor) -> UserFileEntity?,
        chunkSize: Int = 500
    ) {
        val startTime = System.currentTimeMillis()
        val totalRows = cursor.count
        // itemsFound is every cursor row, counted before null entities, existing files or
        // inaccessible files are filtered out.
        itemsFound = totalRows

        android.util.Log.d(TAG, "🚀 Starting optimized cursor processing: $totalRows items with chunk size: $chunkSize")
        Timber.d("🔄 CURSOR OPTIMIZED: Processing $totalRows items for ${this::class.simpleName}")

        try {
            val entityChunk = mutableListOf<UserFileEntity>()
            var rowsProcessed = 0
            var totalNewItems = 0
            var totalSkippedItems = 0

            while (cursor.moveToNext()) {
                // Check for cancellation and exit immediately
                if (isScanCancelled()) {
                    Timber.d("🚫CANCEL: ${this::class.simpleName} - Cancellation detected in processCursorOptimized loop at row $rowsProcessed/$totalRows, breaking out")
                    break
                }

                rowsProcessed++
                try {
                    // Create entity from cursor
                    val entity = createEntity(cursor)
                    if (entity != null) {
                        entityChunk.add(entity)
                        // Track total size
                        totalSize += entity.size ?: 0L
                    }
                } catch (e: Exception) {
                    logError("Error creating entity at position $rowsProcessed", e)
                    errorCount++
                }

                // Process chunk when it reaches max size or end of cursor
                val isLastRow = cursor.isLast || rowsProcessed == totalRows
                val shouldProcessChunk = entityChunk.size >= chunkSize || (isLastRow && entityChunk.isNotEmpty())

                if (shouldProcessChunk) {
                    // Batch check existence of all files in chunk
                    val chunkPaths = entityChunk.mapNotNull { it.localFilePath }
                    val chunkFilePaths = entityChunk.mapNotNull { it.filePath }
                    val existingFiles = if (chunkPaths.isNotEmpty()) {
                        val bulkCheckStartTime = System.currentTimeMillis()
                        Timber.d("🔍 BULK CHECK START [Chunk]: Checking ${chunkPaths.size} paths")
                        try {
                            // checkFilesExistBulk already swallows every other failure and returns
                            // a partial set, so only cancellation reaches this catch.
                            checkFilesExistBulk(chunkPaths)
                        } catch (e: CancellationException) {
                            Timber.e("🚨 BULK CHECK CANCELLED [Chunk]: Cancellation during existence check - ${e.message}")
                            throw e
                        }.also { result ->
                            Timber.d("🔍 BULK CHECK COMPLETE [Chunk]: Found ${result.size}/${chunkPaths.size} existing files in ${(System.currentTimeMillis() - bulkCheckStartTime)}ms")
                        }
                    } else emptySet()
                    val existingByFilePath = if (chunkFilePaths.isNotEmpty()) {
                        try {
                            checkFilesExistByFilePathBulk(chunkFilePaths)
                        } catch (e: CancellationException) {
                            Timber.e("🚨 BULK CHECK BY FILEPATH CANCELLED [Chunk]: ${e.message}")
                            throw e
                        }
                    } else emptySet()

                    // Filter out existing files and validate accessibility
                    val newEntities = filterNewEntities(entityChunk, existingFiles, existingByFilePath, "")

                    // The skipped count covers existing files, inaccessible files and entities
                    // without a localFilePath.
                    val chunkSkippedCount = entityChunk.size - newEntities.size

                    Timber.d("   ➕ New accessible files to insert: ${newEntities.size}")
                    Timber.d("   🔄 Total files filtered (existing + inaccessible): $chunkSkippedCount")

                    // Track statistics
                    totalNewItems += newEntities.size
                    totalSkippedItems += chunkSkippedCount

                    // Insert new entities in batches
                    newEntities.chunked(BATCH_SIZE).forEach { batch ->
                        // Check for cancellation before each batch insert
                        if (isScanCancelled()) {
                            // This return inside the inline forEach leaves processCursorOptimized
                            // itself. That skips the remaining chunks, the summary logs and the
                            // final COMPLETED update.
                            Timber.d("🚫CANCEL: ${this::class.simpleName} - Cancellation detected before batch insert, returning from processCursorOptimized")
                            return
                        }

                        insertBatchOptimized(batch)
                        // Counts the whole batch whether rows were inserted, ignored as
                        // duplicates, or lost to an insert error that insertBatchOptimized
                        // swallowed.
                        itemsProcessed += batch.size
                    }

                    // Clearing only after the inserts keeps at most chunkSize entities held in
                    // this list at a time.
                    entityChunk.clear()

                    // Update progress
                    val progress = (rowsProcessed * 100) / totalRows
                    updateProgress(ScanPhase.PROCESSING,
                        "Processed $rowsProcessed/$totalRows items ($progress%) - $totalNewItems new")

                    android.util.Log.d(TAG, "📦 Chunk processed: ${newEntities.size} new, ${chunkSkippedCount} filtered (row $rowsProcessed)")
                }

                // Update progress every 1000 rows even if not processing chunk
                if (rowsProcessed % 1000 == 0) {
                    val progress = (rowsProcessed * 100) / totalRows
                    updateProgress(ScanPhase.SCANNING, "Scanning $rowsProcessed/$totalRows items ($progress%)")
                }
            }

            // Process any remaining entities from cursor processing with batch check
            if (entityChunk.isNotEmpty() && !isScanCancelled()) {
                val chunkPaths = entityChunk.mapNotNull { it.localFilePath }
                val chunkFilePaths = entityChunk.mapNotNull { it.filePath }

                Timber.d("🔍 BULK CHECK START [Final]: Checking ${chunkPaths.size} paths in final chunk")
                val existingFiles = if (chunkPaths.isNotEmpty()) {
                    try {
                        checkFilesExistBulk(chunkPaths).also { result ->
                            Timber.d("🔍 BULK CHECK COMPLETE [Final]: Found ${result.size}/${chunkPaths.size} existing files")
                        }
                    } catch (e: CancellationException) {
                        Timber.e("🚨 BULK CHECK CANCELLED [Final]: Cancellation during final chunk - ${e.message}")
                        throw e
                    }
                } else emptySet()
                val existingByFilePath = if (chunkFilePaths.isNotEmpty()) {
                    try {
                        checkFilesExistByFilePathBulk(chunkFilePaths)
                    } catch (e: CancellationException) {
                        Timber.e("🚨 BULK CHECK BY FILEPATH CANCELLED [Final]: ${e.message}")
                        throw e
                    }
                } else emptySet()

                // Filter out existing files and validate accessibility
                val newEntities = filterNewEntities(entityChunk, existingFiles, existingByFilePath, "Final chunk: ")

                val finalChunkSkipped = entityChunk.size - newEntities.size
                totalNewItems += newEntities.size
                totalSkippedItems += finalChunkSkipped

                // Insert new entities in batches
                newEntities.chunked(BATCH_SIZE).forEach { batch ->
                    // Check for cancellation before each batch insert
                    if (isScanCancelled()) {
                        Timber.d("🚫CANCEL: ${this::class.simpleName} - Cancellation detected before final batch insert, returning")
                        return
                    }

                    insertBatchOptimized(batch)
                    itemsProcessed += batch.size
                }

                android.util.Log.d(TAG, "📦 Final chunk processed: ${newEntities.size} new, ${finalChunkSkipped} existing")
            }

            val totalTime = System.currentTimeMillis() - startTime

            // Check if scan ended due to cancellation
            if (isScanCancelled()) {
                Timber.d("🚫CANCEL: ${this::class.simpleName} - processCursorOptimized finished due to cancellation after processing $rowsProcessed/$totalRows rows")
            }

            android.util.Log.d(TAG, "🎯 OPTIMIZED PROCESSING COMPLETED:")
            android.util.Log.d(TAG, "   📊 Total time: ${totalTime}ms (${totalTime / 1000.0}s)")
            android.util.Log.d(TAG, "   📊 Total items scanned: $totalRows")
            android.util.Log.d(TAG, "   📊 New items inserted: $totalNewItems")
            android.util.Log.d(TAG, "   📊 Items skipped (existing): $totalSkippedItems")

            // totalFilteredFiles is a private instance field that this class never resets. These
            // totals are therefore cumulative across every call made on the same scanner instance.
            if (totalFilteredFiles > 0) {
                android.util.Log.w(TAG, "   🚫 Items filtered (inaccessible): $totalFilteredFiles")
                android.util.Log.w(TAG, "   📱 Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            }

            android.util.Log.d(TAG, "   📊 Average time per item: ${if (totalRows > 0) totalTime.toFloat() / totalRows else 0}ms")
            android.util.Log.d(TAG, "   📊 Memory efficient: Max $chunkSize entities in memory at once")

            // User-friendly summary for filtered files
            if (totalFilteredFiles > 0) {
                Timber.w("⚠️ ACCESSIBILITY NOTICE: $totalFilteredFiles files were filtered due to access restrictions")
                Timber.w("   Device: ${Build.MANUFACTURER} ${Build.MODEL}")
                Timber.w("   Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            }

            // This is also reached when the loop breaks on cancellation, which reports
            // CANCELLED. Only a return during batch insertion skips this update.
            val finalPhase = if (isScanCancelled()) ScanPhase.CANCELLED else ScanPhase.COMPLETED
            updateProgress(finalPhase, "Completed: $totalNewItems new, $totalSkippedItems existing, $totalFilteredFiles inaccessible")

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A cancellation rethrown by the bulk checks is propagated by the catch above. Other
            // errors end here and are reported as ScanPhase.ERROR.
            logError("Error in optimized cursor processing", e)
            updateProgress(ScanPhase.ERROR, "Processing error", e.message)
        }
    }

    /**
     * Filters new entities from chunk by removing existing files and validating accessibility.
     * Shared helper to avoid duplication between loop and final chunk processing.
     *
     * @param entityChunk List of entities to filter
     * @param existingFiles Set of local file paths that already exist in the database
     * @param existingByFilePath Set of file paths that already exist in the database
     * @param logPrefix Prefix for filtered file log messages (e.g., "Final chunk: ")
     * @return List of new, accessible entities to insert
     */
    private fun filterNewEntities(
        entityChunk: List<UserFileEntity>,
        existingFiles: Set<String>,
        existingByFilePath: Set<String>,
        logPrefix: String
    ): List<UserFileEntity> {
        val newEntities = mutableListOf<UserFileEntity>()
        for (entity in entityChunk) {
            // Entities without a localFilePath are never inserted. They do not count toward
            // totalFilteredFiles either, only toward the chunk's skipped count.
            val localFilePath = entity.localFilePath ?: continue
            // The cheap set lookups come before the per-file I/O, so files already in the database
            // are never opened.
            if (localFilePath in existingFiles) continue
            val filePath = entity.filePath
            if (filePath != null && filePath in existingByFilePath) continue

            if (!validateFileAccessibility(localFilePath)) {
                Timber.w("🚫 ${logPrefix}Filtering out inaccessible file: $localFilePath")
                totalFilteredFiles++
                continue
            }
            if (!validateFileForHighRiskDevice(localFilePath)) {
                Timber.w("🚫 ${logPrefix}Filtering out high-risk device restricted file: $localFilePath")
                totalFilteredFiles++
                continue
            }
            newEntities.add(entity)
        }
        return newEntities
    }

    /**
     * Processes a cursor in batches to avoid memory issues.
     * This method reads data from the cursor, creates entity objects, and inserts them in batches.
     * Batches are inserted through insertBatch, which checks existence in bulk.
     *
     * @param cursor The database cursor to process
     * @param createEntity Function to create an entity from cursor at current position
     * @param skipCheckFunction Optional function to check if an item should be skipped (return true to skip)
     */
    protected suspend fun processCursorInBatches(
        cursor: Cursor,
        createEntity: (Cursor) -> UserFileEntity?,
        skipCheckFunction: ((UserFileEntity) -> Boolean)? = null
    ) {
        val batch = mutableListOf<UserFileEntity>()
        var processedCount = 0

        updateProgress(ScanPhase.SCANNING, "Processing items")
        try {
            val totalRows = cursor.count
            itemsFound = totalRows
            var rowsRead = 0

            // Process cursor row by row
            while (cursor.moveToNext() && !isScanCancelled()) {
                rowsRead++
                try {
                    // Create entity from current cursor position
                    val entity = createEntity(cursor)

                    // Skip if entity is null or should be skipped
                    if (entity == null ||
                        (skipCheckFunction != null && skipCheckFunction(entity))) {
                        continue
                    }

                    // Add to batch
                    batch.add(entity)
                    // Unlike the optimized path, only entities that pass the skip check add to
                    // totalSize.
                    entity.size?.let { totalSize += it }

                    // Insert batch when it reaches the batch size
                    if (batch.size >= BATCH_SIZE) {
                        insertBatch(batch)
                        processedCount += batch.size
                        itemsProcessed = processedCount
                        if (rowsRead % 100 == 0 || batch.size >= BATCH_SIZE) {
                            val progress = (rowsRead * 100) / totalRows
                            updateProgress(ScanPhase.PROCESSING,
                                          "Processed $processedCount/$itemsFound items ($progress%)")
                        }
                        // The same list object is reused for the next batch, so it is cleared only
                        // after insertBatch has returned.
                        batch.clear()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logError("Error processing item at position ${cursor.position}", e)
                }
            }

            // Process any remaining items
            if (batch.isNotEmpty() && !isScanCancelled()) {
                insertBatch(batch)
                processedCount += batch.size
                itemsProcessed = processedCount
            }

            // As in processCursorOptimized, a cancelled run here reports CANCELLED.
            val finalPhase = if (isScanCancelled()) ScanPhase.CANCELLED else ScanPhase.COMPLETED
            updateProgress(finalPhase, "Completed processing $processedCount/$itemsFound items")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logError("Error processing cursor", e)
            updateProgress(ScanPhase.ERROR, "Error processing data", e.message)
        }
    }

    /**
     * Inserts a batch of entities into the database using the dedicated scanner DAO method.
     * Uses bulk existence checking to minimize database hits.
     *
     * @param batch List of UserFileEntity objects to insert
     */
    protected suspend fun insertBatch(batch: List<UserFileEntity>) {
        try {
            // Check for cancellation before any batch operations
            if (isScanCancelled()) {
                Timber.d("🚫 SCANNER NON-OPTIMIZED PATH - Batch insert cancelled - skipping ${batch.size} items")
                return
            }

            val batchPaths = batch.mapNotNull { it.localFilePath }
            val batchFilePaths = batch.mapNotNull { it.filePath }
            // Local paths are matched by exact string against the DAO result here, unlike the
            // case-insensitive mapping in checkFilesExistBulk. This list is also sent in a single
            // call without chunking.
            val existingFiles = if (batchPaths.isEmpty()) emptySet() else userFileDao.checkFilesExist(batchPaths).toSet()
            val existingByFilePath = if (batchFilePaths.isEmpty()) emptySet() else checkFilesExistByFilePathBulk(batchFilePaths)

            // Filter out existing files
            val newEntities = batch.filter { entity ->
                val localFilePath = entity.localFilePath ?: return@filter false
                if (localFilePath in existingFiles) return@filter false
                val filePath = entity.filePath
                !(filePath != null && filePath in existingByFilePath)
            }

            if (newEntities.isEmpty()) {
                Timber.d("✅ NON-OPTIMIZED: All ${batch.size} items already exist, skipping insert")
                return
            }

            // Insert only the new entities, one by one with duplicate checking
            newEntities.forEach { item ->
                val rowId = userFileDao.insertFileFromScanner(item)

                // Enhanced duplicate detection logging
                if (rowId == -1L) {
                    Timber.w("⚠️ INSERT IGNORED: File already exists - id=${item.id}, filePath=${item.filePath}, localPath=${item.localFilePath}")
                } else {
                    Timber.d("✅ INSERT SUCCESS: New file inserted - id=${item.id}, rowId=${rowId}, filePath=${item.filePath}")
                }
            }

            Timber.d("✅ NON-OPTIMIZED: Processed ${newEntities.size} items for insert (skipped ${batch.size - newEntities.size} existing)")
        } catch (e: CancellationException) {
            // Re-throw cancellation immediately
            throw e
        } catch (e: Exception) {
            // Every other Exception is logged and rethrown, so the caller neither counts nor
            // clears the batch.
            logError("Error inserting batch", e)
            throw e
        }
    }

    /**
     * Checks if a file already exists in the database based on its path (case-insensitive) and size.
     * This is a helper method to avoid duplicating files.
     *
     * @param path The local file path of the file.
     * @param size The size of the file in bytes.
     * @return True if the file exists in the database, false otherwise.
     */
    protected suspend fun fileExists(path: String, size: Long): Boolean {
        return try {
            userFileDao.doesFileExistNoCase(path, size)
        } catch (e: Exception) {
            logError("Error checking if file exists", e)
            // A lookup error answers false, so the caller treats the file as not yet stored.
            false
        }
    }
}
