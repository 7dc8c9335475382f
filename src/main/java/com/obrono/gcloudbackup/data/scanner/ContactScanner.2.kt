package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.util.HashUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

class ContactScanner @Inject constructor(
    private val getPreferenceUseCase: GetPreferenceUseCase,
    @ApplicationContext context: Context,
    private val checkDataChangedUseCase: CheckDataChangedUseCase
) : BaseFileMediaScanner(context, checkDataChangedUseCase) {

    // Optimization constants
    private val USE_PHOTO_CACHE = true // Performance optimization: Enable photo caching
    private val PHOTO_CACHE_SIZE = 50 // Number of photos to keep in cache
    private val USE_BULK_SYNC_ID_GENERATION = true // CRITICAL: Eliminates N+1 queries
    private val USE_PARALLEL_PHOTO_PROCESSING = true // Performance optimization: Parallel processing
    private val PHOTO_PROCESSING_CHUNK_SIZE = 3 // Process wrapped photos in small chunks
    private val USE_SMART_PHOTO_PROCESSING = true // Performance optimization: Smart photo filtering
    private val MIN_PHOTO_SIZE_BYTES = 1024 // 1KB minimum
    private val MAX_PHOTO_SIZE_BYTES = 8192 // 8KB maximum (balanced size)
    private val USE_STREAMING_VCF_GENERATION = true // Memory optimization: Stream VCF for large contact lists

    // Performance optimization: Control photo processing
    private var SKIP_PHOTOS_FOR_PERFORMANCE = !USE_SMART_PHOTO_PROCESSING

    /**
     * Builds the contacts vCard file and reports whether it needs uploading. The result path is
     * null when the data matches the stored server version.
     */
    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Timber.d("========== CONTACTS SCAN PERFORMANCE ANALYSIS ==========")
        Timber.d("Starting contacts scan")
        val startTime = System.currentTimeMillis()
        resetScanState()

        if (!initOutputFile()) {
            // A failed output file setup still returns a result carrying the path.
            return createScanResult(startTime, outputFile.absolutePath)
        }

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing to scan contacts")

            // Step 1: OPTIMIZED Query - Get all contact data in one go
            val queryStartTime = System.currentTimeMillis()
            // Falls back to the plain cursor when the optimized query returns null; only when both
            // fail is the scan aborted.
            val cursor = getContactsWithNamesOptimized() ?: getContactsCursor()
            val queryDuration = System.currentTimeMillis() - queryStartTime
            Timber.d("⏱️ Cursor creation took: ${queryDuration}ms")

            if (cursor == null) {
                logError("Failed to query contacts: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query contacts", "Cursor is null")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            // Stop early when the cursor has no rows
            if (!cursor.moveToFirst()) {
                // moveToFirst has already placed the cursor on the first row when it is passed to
                // extraction.
                Timber.d("No contacts found in cursor")
                updateProgress(ScanPhase.COMPLETED, "No contacts found")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            // Step 2: Use bulk data extraction
            val dataExtractionStartTime = System.currentTimeMillis()
            val contactsData = extractContactDataOptimized(cursor)
            val dataExtractionDuration = System.currentTimeMillis() - dataExtractionStartTime
            Timber.d("⏱️ OPTIMIZED data extraction took: ${dataExtractionDuration}ms")
            Timber.d("📊 Extracted ${contactsData.size} contacts using optimized bulk operations")

            // Times sync ID generation and sorting together
            val test1Start = System.currentTimeMillis()

            // Get sync IDs for sorting when bulk generation is enabled
            val syncIds = if (USE_BULK_SYNC_ID_GENERATION) {
                val bulkSyncStartTime = System.currentTimeMillis()
                val result = generateSyncIdsBulk(contactsData.map { it.rawContactId })
                val bulkSyncDuration = System.currentTimeMillis() - bulkSyncStartTime
                Timber.d("⏱️ Bulk sync ID generation took: ${bulkSyncDuration}ms")

                // Log sync ID details for the first three contacts
                for (i in contactsData.take(3)) {
                    logSyncIdDetails(i)
                }
                result
            } else {
                null
            }

            // Display name alone can tie, so the sync ID breaks ties and keeps the order, and with
            // it the hash, the same between scans. A raw contact missing from the map gets a null
            // key, which compareBy sorts before any non-null ID.
            val sortedContacts = if (syncIds != null) {
                contactsData.sortedWith(
                    compareBy<ContactBasicInfo> { it.displayName }.thenBy { syncIds[it.rawContactId] }
                )
            } else {
                // Without the bulk map, generateSyncId runs inside the comparator, so it is called
                // on every comparison rather than once per contact.
                contactsData.sortedWith(
                    compareBy<ContactBasicInfo> { it.displayName }.thenBy { generateSyncId(it) }
                )
            }
            val sortingDuration = System.currentTimeMillis() - test1Start
            Timber.d("⏱️ Sorting ${contactsData.size} contacts took: ${sortingDuration}ms")

            // Step 3: Generate vCard and stable hash content
            val vCardGenStartTime = System.currentTimeMillis()

            // Determine if we should use streaming mode for large contact lists
            val useStreamingMode = USE_STREAMING_VCF_GENERATION && sortedContacts.size > 5000
            // The threshold is strict: exactly 5000 contacts still uses parallel mode.
            Timber.d("📊 VCard generation mode: ${if (useStreamingMode) "STREAMING (memory-safe)" else "PARALLEL (fast)"}")
            Timber.d("📊 Contact count: ${sortedContacts.size}, threshold for streaming: 5000")

            // Filled only in streaming mode and read only by the streaming hash check below.
            var streamingHashContent = ""
            if (useStreamingMode) {
                // Memory-safe streaming mode for large contact lists
                Timber.d("🌊 Using STREAMING VCard generation for ${sortedContacts.size} contacts")
                val vCardHasher = MessageDigest.getInstance("SHA-256")
                val streamResult = generateVCardsStreaming(sortedContacts, syncIds, vCardHasher)
                // The first element of the streaming result is the number of contacts processed.
                setItemsProcessed(streamResult.first)
                // SHA-256 gives 32 bytes, and "%02x" turns each one into two lowercase hex digits,
                // so the result has 64 characters.
                streamingHashContent = vCardHasher.digest().joinToString("") { "%02x".format(it) }
                Timber.d("🔐 STREAMING hash calculated: $streamingHashContent")
            } else {
                Timber.d("⚡ Using PARALLEL VCard generation for ${sortedContacts.size} contacts")
                val result = generateVCardsParallel(sortedContacts)

                // Generate stable hash content separately for better change detection
                val stableHashContent = generateStableHashContent(sortedContacts)
                setItemsProcessed(sortedContacts.size)

                // Hash the contacts data - compare local content with server version.
                val localHash = HashUtils.generateHash(stableHashContent)
                val serverVersionFlow = getPreferenceUseCase.invoke("server_contacts_version", "")
                // Takes the current preference value, with an empty string as the default when
                // none is stored.
                val serverVersion = serverVersionFlow.first()

                Timber.d("🔐 CONTACTS HASH DEBUG:")
                Timber.d("🔐 Local hash generated: $localHash")
                Timber.d("🔐 Server version stored: ${if (serverVersion.isEmpty()) "(empty)" else serverVersion}")
                Timber.d("🔐 Hashes match: ${localHash == serverVersion}")

                // If local data matches server version, skip backup to prevent duplicates
                if (serverVersion.isNotEmpty() && localHash == serverVersion) {
                    Timber.d("✅ Contacts data matches server version ($serverVersion), skipping backup to prevent duplicates")
                    updateProgress(ScanPhase.COMPLETED, "Contacts already backed up (matches server version)")
                    // Returns before checkDataChangedUseCase runs, so the stored "contacts_hash"
                    // state is not updated on a server match.
                    return createScanResult(startTime, null)
                }

                // Compares against state kept under "contacts_hash". Both the vCard file and the
                // hash file are written only when this reports a change.
                val didChange = checkDataChangedUseCase(stableHashContent, "contacts_hash")
                Timber.d("🔍 Hash comparison result: ${if (didChange) "CHANGED" else "UNCHANGED"}")

                if (!didChange) {
                    // Contacts haven't changed - skip writing the files
                    Timber.d("✅ Contacts content has not changed, skipping file creation")
                    updateProgress(ScanPhase.COMPLETED, "No changes detected in contacts")
                } else {
                    Timber.d("🔄 Contacts content has changed, writing to file")
                    val fileWriteStartTime = System.currentTimeMillis()
                    // result.first holds the vCard text built by the parallel generator.
                    writeContentToFile(result.first)
                    writeHashContentToFile(stableHashContent)
                    val fileWriteDuration = System.currentTimeMillis() - fileWriteStartTime
                    Timber.d("⏱️ File write took: ${fileWriteDuration}ms")
                    Timber.d("✅ File written successfully - hash content also saved for upload system")
                }
            }

            val vCardGenDuration = System.currentTimeMillis() - vCardGenStartTime
            // Integer division: 1000ms over 3000 contacts logs 0ms.
            val avgTimePerContact = if (sortedContacts.isNotEmpty()) vCardGenDuration / sortedContacts.size else 0
            // This is an assumed baseline, not a measurement. E.g. 100 contacts give 3100ms; an
            // actual 620ms gives 100 - 20 = 80%.
            val estimatedSequentialTime = sortedContacts.size * 31 // Based on 31ms per contact
            // The result goes negative when generation is slower than the baseline, which is why
            // the log clamps it with maxOf. The isNotEmpty guard avoids dividing by a zero
            // estimate.
            val performanceImprovement = if (sortedContacts.isNotEmpty())
                100 - ((vCardGenDuration * 100) / estimatedSequentialTime) else 0

            Timber.d("⏱️ VCard generation took: ${vCardGenDuration}ms total (${if (useStreamingMode) "streaming" else "parallel"} mode)")
            Timber.d("📊 Average time per contact: ${avgTimePerContact}ms")
            if (!useStreamingMode) {
                Timber.d("🚀 Performance improvement: ~${maxOf(0, performanceImprovement)}% faster than sequential processing")
            }

            // Hash calculation was already done during streaming generation (if streaming mode)
            // No need to recalculate here - it's included in streamingHashContent variable
            if (useStreamingMode && !isScanCancelled()) {
                val hashCheckStartTime = System.currentTimeMillis()

                val localHash = streamingHashContent

                val serverVersionFlow = getPreferenceUseCase.invoke("server_contacts_version", "")
                val serverVersion = serverVersionFlow.first()

                Timber.d("🔐 STREAMING CONTACTS HASH DEBUG:")
                Timber.d("🔐 Local hash generated: $localHash")
                Timber.d("🔐 Server version stored: ${if (serverVersion.isEmpty()) "(empty)" else serverVersion}")
                Timber.d("🔐 Hashes match: ${localHash == serverVersion}")

                // An empty server version never counts as a match, so the local change check still
                // runs before the first backup.
                if (serverVersion.isEmpty() || localHash != serverVersion) {
                    // Only do expensive differential check if we don't have server version or they don't match
                    val hashFile = File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_hash.txt")
                    val didChange = if (hashFile.exists()) {
                        val existingHashContent = hashFile.readText()
                        checkDataChangedUseCase(existingHashContent, "contacts_hash")
                    } else {
                        true // If no hash file exists, consider it changed
                    }

                    val hashCheckDuration = System.currentTimeMillis() - hashCheckStartTime
                    Timber.d("⏱️ Hash check took: ${hashCheckDuration}ms")
                    Timber.d("🔍 Hash comparison result: ${if (didChange) "CHANGED" else "UNCHANGED"}")

                    if (!didChange) {
                        // Contacts haven't changed - delete the file we just created since no upload is needed
                        Timber.d("✅ Contacts content has not changed, deleting generated file")
                        // In streaming mode the file was written during generation, so it is
                        // deleted here when nothing changed, but the method still falls through to
                        // the final return.
                        outputFile.delete()
                        updateProgress(ScanPhase.COMPLETED, "No changes detected in contacts")
                    } else {
                        Timber.d("✅ File written successfully via streaming - hash content also saved")
                    }
                } else {
                    Timber.d("✅ Contacts data matches server version ($serverVersion), deleting generated file")
                    // Contacts match server - delete the file since no upload is needed
                    outputFile.delete()
                    updateProgress(ScanPhase.COMPLETED, "Contacts already backed up (matches server version)")
                    // A null path in the result tells the caller there is nothing to upload.
                    return createScanResult(startTime, null)
                }
            }

            // The status set here replaces any COMPLETED message set earlier on the unchanged
            // paths.
            if (isScanCancelled()) {
                updateProgress(ScanPhase.CANCELLED, "Contact scan cancelled")
            } else {
                updateProgress(
                    ScanPhase.COMPLETED,
                    "Completed scanning $itemsProcessed/$itemsFound contacts"
                )
            }
        } catch (e: Exception) {
            logError("Error scanning contacts", e)
            updateProgress(ScanPhase.ERROR, "Error scanning contacts", e.message)
        } finally {
            // Runs on every exit from the try block, including the early returns for a null
            // cursor, no rows and a server match, so the cursor is closed on each of them.
            closeContactsCursor()
        }

        val totalDuration = System.currentTimeMillis() - startTime
        // Divides by 1000.0 so the seconds keep their fraction, e.g. 2500ms gives 2.5s.
        val durationInSeconds = totalDuration / 1000.0
        val totalItems = itemsProcessed
        // Guarded against zero processed items; integer division drops the remainder.
        val avgTimePerItem = if (itemsProcessed > 0) totalDuration / itemsProcessed else 0

        Timber.d(
            """
        ========== CONTACTS SCAN COMPLETED ==========
        🎯 TOTAL SCAN TIME: ${totalDuration}ms (${durationInSeconds}s)
        📊 Total contacts processed: $totalItems
        📊 Average time per contact: ${avgTimePerItem}ms
        ⚡ CRITICAL PERFORMANCE OPTIMIZATIONS APPLIED:
           ✅ ELIMINATED N+1 QUERIES:
              - Bulk sync ID generation: ${if (USE_BULK_SYNC_ID_GENERATION) "ENABLED" else "DISABLED"}
              - Bulk stable hash generation: OPTIMIZED (no individual queries)
              - Pre-fetched contact data: ENABLED (single bulk query)
           ✅ SYNC ID CONSISTENCY IMPROVEMENTS:
              - Contact ID-based sync ID retrieval: ENABLED (handles restored contacts)
              - Enhanced deterministic sync ID generation: ENABLED (more stable data sources)
              - Improved data normalization: ENABLED (better consistency)
              - Debug logging: ENABLED (tracks sync ID generation)
           ✅ PHOTO PROCESSING OPTIMIZATIONS:
              - Photo processing: ${if (SKIP_PHOTOS_FOR_PERFORMANCE) "SKIPPED" else "INCLUDED WITH OPTIMIZATIONS"}
              - Photo cache: ${if (USE_PHOTO_CACHE) "ENABLED ($PHOTO_CACHE_SIZE entries)" else "DISABLED"}
              - Parallel photo processing: ${if (USE_PARALLEL_PHOTO_PROCESSING) "ENABLED ($PHOTO_PROCESSING_CHUNK_SIZE chunks)" else "DISABLED"}
              - Smart photo filtering: ${if (USE_SMART_PHOTO_PROCESSING) "ENABLED" else "DISABLED"}
              - Photo size limits: ${MIN_PHOTO_SIZE_BYTES}-${MAX_PHOTO_SIZE_BYTES/1024}KB
           ✅ BULK OPERATIONS:
              - Chunked data fetching: ENABLED (200 contacts per chunk)
              - Parallel processing: ENABLED (50 contacts per batch)
              - Memory optimization: ENABLED (pre-allocated StringBuilders)
        ===============================================
    """.trimIndent()
        )

        return createScanResult(startTime, outputFile.absolutePath)
    }

}
