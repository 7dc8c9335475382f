/*
 * Reads the device's raw contacts, turns each contact into a vCard 3.0 entry and writes the cards
 * to the scanner's output file, plus a companion `<name>_hash.txt` file used for change detection.
 * scan() filters raw contacts by account type and keeps one raw contact per contact ID. It then
 * resolves display names and sync IDs in bulk and sorts the contacts. Cards are built in one
 * in-memory pass for up to 5000 contacts; above that they are streamed to disk in chunks of 2000
 * while a SHA-256 digest is updated. The output is dropped when it matches the stored server
 * version or the change check reports nothing new. Sync IDs are read back from custom-mime data
 * rows or derived by hashing normalized account, source and name data, and
 * restoreContactWithSyncId writes such a row when it inserts a contact. The shared state is a
 * cached raw-contacts cursor, which every scan or summary must release through
 * closeContactsCursor, and an access-ordered photo cache.
 */
package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.generateStableHashContent as generateStableHashContentFromContactData
import android.content.Context
import android.database.Cursor
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.LinkedHashMap
import java.util.regex.Pattern
import javax.inject.Inject
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import com.obrono.gcloudbackup.util.HashUtils
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import timber.log.Timber
import android.provider.ContactsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.OutputStreamWriter
import android.content.ContentUris
import android.content.ContentResolver
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website
import android.util.Base64
import android.content.ContentProviderOperation
import android.content.ContentValues
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.io.InputStream
import android.provider.ContactsContract.CommonDataKinds
import javax.inject.Singleton

/**
 * Hilt injects the application context and three use cases: two for preferences and one for change
 * checks. outputFile, itemsProcessed, itemsFound, updateProgress, isScanCancelled, logError,
 * resetScanState, initOutputFile and createScanResult are used here from BaseFileMediaScanner,
 * which is given "contacts" for both of its string arguments.
 */
class ContactScanner @Inject constructor(
    @ApplicationContext context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val checkDataChangedUseCase: CheckDataChangedUseCase
) : BaseFileMediaScanner(context, "contacts", "contacts") {
    companion object {
        /**
         * Mime type of the data row that stores a raw contact's sync ID in DATA1.
         * bulkQueryExistingSyncIds selects by this constant, while getOrCreateSyncId and
         * restoreContactWithSyncId spell out the same literal, so all three must change together
         * or stored IDs stop being found.
         */
        private const val CUSTOM_MIME_TYPE = "vnd.com.genie9.gcloudbackup.syncid"
    }
    
    /**
     * When true, generateVCardOptimized leaves out PHOTO lines, the parallel path stops counting
     * contacts with photos, and the per-card size estimate drops from 2000 to 500 characters. The
     * final summary log also reports photos as skipped.
     */
    private var SKIP_PHOTOS_FOR_PERFORMANCE = false
    /**
     * Raw-contacts cursor kept between calls so getContactsCursor can reuse it. scan stores its
     * own query result here as well, and both scan and getMediaSummary close it in their finally
     * blocks through closeContactsCursor.
     */
    private var contactsCursor: Cursor? = null
    /**
     * Account types whose raw contacts are left out of every query. generateNotLikeQueryPart wraps
     * each entry in %…%, so any account type that merely contains one of these strings is excluded
     * too.
     */
    private val excludedAccounts = arrayOf(
        "com.facebook.auth.login", "com.hotmail.Z7.eas", "com.whatsapp",
        "com.twitter.android.auth.login", "com.sonyericsson.facebook.account", "com.viber.voip.account",
        "com.skype.contacts.sync", "com.dropbox.android.account", "com.yahoo.mobile.client.share.sync",
        "com.voxer.account", "com.linkedin.android", "com.sgiggle.production.account",
        "org.mots.haxsync.account"
    )
    private val beginVcardPattern = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE)
    private val googleAccountType = "com.google"
    
    /**
     * Checked before every read and every write of photoCache in extractPhotoData and
     * getHighQualityPhoto.
     */
    private val USE_PHOTO_CACHE = true
    private val PHOTO_CACHE_SIZE = 100
    
    // Access-ordered LRU cache of contact photos, capped at PHOTO_CACHE_SIZE entries
    private val photoCache = object : LinkedHashMap<String, ByteArray>(PHOTO_CACHE_SIZE, 0.75f, true) {
        // LinkedHashMap calls this after each put. Returning true removes the least recently
        // accessed entry, because the map was built with access order on. So adding a 101st
        // distinct key evicts the entry that was read or written longest ago, and the size stays
        // at 100.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>?): Boolean {
            return size > PHOTO_CACHE_SIZE
        }
    }

    // Configuration
    private val BATCH_SIZE = 20
    /**
     * When true, scan and generateVCardsParallel resolve all sync IDs through generateSyncIdsBulk.
     * When false, scan's sort calls getOrCreateSyncId per contact, and generateVCardOptimized
     * falls back to it per card.
     */
    private val USE_BULK_SYNC_ID_GENERATION = true
    /**
     * Enables one coroutine per contact inside each chunk in both generation paths. In the
     * parallel path it also picks PHOTO_PROCESSING_CHUNK_SIZE as the chunk size instead of 100.
     */
    private val USE_PARALLEL_PHOTO_PROCESSING = true
    private val PHOTO_PROCESSING_CHUNK_SIZE = 50

    // Smart photo harvesting configuration
    private val USE_SMART_PHOTO_PROCESSING = true
    /**
     * With smart photo processing on, extractPhotoData drops any chosen photo under this many
     * bytes.
     */
    private val MIN_PHOTO_SIZE_BYTES = 100
    /**
     * Upper bound for a kept photo, checked in both getHighQualityPhoto and extractPhotoData; 512
     * * 1024 is 524288 bytes.
     */
    private val MAX_PHOTO_SIZE_BYTES = 512 * 1024 // 512KB
    private val MAX_PHOTOS_PER_CONTACT = 1

    /**
     * With this flag on, scan switches to generateVCardsStreaming once the sorted list holds more
     * than 5000 contacts.
     */
    private val USE_STREAMING_VCF_GENERATION = true
    /**
     * Contacts per streamed chunk. Each chunk gets its own bulk detail query and one append to
     * each file; for example, 5001 contacts give chunks of 2000, 2000 and 1001.
     */
    private val STREAMING_CHUNK_SIZE = 2000

    /**
     * Returns a result naming the output file after an early stop (file could not be prepared,
     * cursor null or empty), a normal finish, a cancel or a caught exception. It returns a result
     * with a null path when the content matches the server version or is unchanged. Timings are
     * logged throughout but do not affect the outcome.
     */
    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Timber.d("========== CONTACTS SCAN PERFORMANCE ANALYSIS ==========")
        Timber.d("Starting contacts scan")
        val startTime = System.currentTimeMillis()
        resetScanState()

        // When the output file can't be prepared, the result still names its path, but no contacts
        // are read and no progress is reported.
        if (!initOutputFile()) {
            return createScanResult(startTime, outputFile.absolutePath)
        }

        try {
            // Progress moves from PREPARING to PROCESSING (set per chunk during generation) and
            // ends as COMPLETED, CANCELLED or ERROR.
            updateProgress(ScanPhase.PREPARING, "Preparing to scan contacts")

            // Step 1: OPTIMIZED Query - Get all contact data in one go
            val queryStartTime = System.currentTimeMillis()
            // A non-null result of the account-filtered query is stored in contactsCursor so the
            // finally block closes it. Only a null result falls back to getContactsCursor, which
            // runs the same selection again through queryContacts.
            val cursor = getContactsWithNamesOptimized()?.also { contactsCursor = it } ?: getContactsCursor()
            val queryDuration = System.currentTimeMillis() - queryStartTime
            Timber.d("⏱️ Cursor creation took: ${queryDuration}ms")

            // Both query paths catch their own exceptions and return null, so this check is the
            // only sign that the contacts provider could not be read.
            if (cursor == null) {
                logError("Failed to query contacts: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query contacts", "Cursor is null")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            // Stop early when the cursor has no rows
            if (!cursor.moveToFirst()) {
                // moveToFirst has already placed the cursor on row 0, which
                // extractContactDataOptimized relies on when it starts reading.
                Timber.d("No contacts found in cursor")
                updateProgress(ScanPhase.COMPLETED, "No contacts found")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            // Step 2: Use bulk data extraction
            val dataExtractionStartTime = System.currentTimeMillis()
            // Yields one entry per contact ID, taken from the first raw contact seen for it, with
            // display names filled in by a bulk lookup. It stops early when the scan is cancelled.
            val contactsData = extractContactDataOptimized(cursor)
            val dataExtractionDuration = System.currentTimeMillis() - dataExtractionStartTime
            Timber.d("⏱️ OPTIMIZED data extraction took: ${dataExtractionDuration}ms")
            Timber.d("📊 Extracted ${contactsData.size} contacts using optimized bulk operations")

            // Times sync ID generation and sorting together
            val test1Start = System.currentTimeMillis()

            // Get sync IDs for sorting when bulk generation is enabled
            val syncIds = if (USE_BULK_SYNC_ID_GENERATION) {
                val bulkSyncStartTime = System.currentTimeMillis()
                // Every raw contact ID in the list gets an entry: a stored sync ID, a newly
                // derived one, or fallback_<id>. The sort below can therefore look IDs up without
                // hitting the provider.
                val result = generateSyncIdsBulk(contactsData.map { it.rawContactId })
                val bulkSyncDuration = System.currentTimeMillis() - bulkSyncStartTime
                Timber.d("⏱️ Bulk sync ID generation took: ${bulkSyncDuration}ms")

                // Log sync ID details for the first three contacts
                for (i in contactsData.take(3)) {
                    // Logging only. getOrCreateSyncId runs its own provider queries for each of
                    // the first three contacts and does not touch the bulk map.
                    logSyncIdDetails(i)
                }
                result
            } else {
                null
            }

            // Sorts by display name, then by sync ID. Kotlin's compareBy puts null names first,
            // and the sync ID makes the order repeatable for equal names; for example, two
            // contacts named Ann with IDs b7 and a3 always come out a3 first. A stable order
            // matters because the hashed content depends on the order of the cards.
            val sortedContacts = if (syncIds != null) {
                contactsData.sortedWith(
                    compareBy<ContactBasicInfo> { it.displayName }.thenBy { syncIds[it.rawContactId] }
                )
            } else {
                // Without the bulk map, each comparison may call getOrCreateSyncId, which queries
                // the provider. The cost then grows with the number of comparisons the sort makes,
                // not just with the number of contacts.
                contactsData.sortedWith(
                    compareBy<ContactBasicInfo> { it.displayName }.thenBy { getOrCreateSyncId(it.rawContactId) }
                )
            }
            val sortingDuration = System.currentTimeMillis() - test1Start
            Timber.d("⏱️ Sorting ${contactsData.size} contacts took: ${sortingDuration}ms")

            // Step 3: Generate vCard and stable hash content
            val vCardGenStartTime = System.currentTimeMillis()

            // Determine if we should use streaming mode for large contact lists
            val useStreamingMode = USE_STREAMING_VCF_GENERATION && sortedContacts.size > 5000
            // The streaming cutoff is strict: exactly 5000 contacts still take the parallel path,
            // and 5001 take the streaming one.
            Timber.d("📊 VCard generation mode: ${if (useStreamingMode) "STREAMING (memory-safe)" else "PARALLEL (fast)"}")
            Timber.d("📊 Contact count: ${sortedContacts.size}, threshold for streaming: 5000")

            // Set only in streaming mode, to the hex SHA-256 of all hash-card text. The streaming
            // check further down compares it with the stored server version.
            var streamingHashContent = ""
            if (useStreamingMode) {
                // Memory-safe streaming mode for large contact lists
                Timber.d("🌊 Using STREAMING VCard generation for ${sortedContacts.size} contacts")
                val vCardHasher = MessageDigest.getInstance("SHA-256")
                // The digest is fed chunk by chunk inside generateVCardsStreaming, so after the
                // call it covers the whole hash file text. The sync map falls back to an empty
                // map, which makes every card look its ID up through getOrCreateSyncId.
                val streamResult = generateVCardsStreaming(sortedContacts, syncIds ?: emptyMap(), vCardHasher)
                // The first element counts every contact in finished chunks, including any whose
                // card came back null. After a cancel it covers only the chunks completed before
                // the stop.
                itemsProcessed = streamResult.first
                // Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 gives
                // a 64-character string; for example, byte 0x0a becomes "0a".
                streamingHashContent = vCardHasher.digest().joinToString("") { "%02x".format(it) }
                Timber.d("🔐 STREAMING hash calculated: $streamingHashContent")
            } else {
                Timber.d("⚡ Using PARALLEL VCard generation for ${sortedContacts.size} contacts")
                // The first element is the full vCard text for all contacts in sorted order,
                // photos included. The photo-free content used for change detection comes
                // separately from generateStableHashContent.
                val result = generateVCardsParallel(sortedContacts)

                // Generate stable hash content separately for better change detection
                val stableHashContent = generateStableHashContent(sortedContacts)
                // In the parallel path every sorted contact counts as processed, even those whose
                // card came back null for lack of detail data.
                itemsProcessed = sortedContacts.size

                // Hash the contacts data - compare local content with server version.
                val localHash = HashUtils.generateHash(stableHashContent)
                // The empty-string default stands for "no server version stored". The isNotEmpty
                // check below treats it as a mismatch, and first() takes the current value and
                // stops collecting.
                val serverVersionFlow = getPreferenceUseCase.invoke("server_contacts_version", "")
                val serverVersion = serverVersionFlow.first()

                Timber.d("🔐 CONTACTS HASH DEBUG:")
                Timber.d("🔐 Local hash generated: $localHash")
                Timber.d("🔐 Server version stored: ${if (serverVersion.isEmpty()) "(empty)" else serverVersion}")
                Timber.d("🔐 Hashes match: ${localHash == serverVersion}")

                // If local data matches server version, skip backup to prevent duplicates
                if (serverVersion.isNotEmpty() && localHash == serverVersion) {
                    // An exact match returns a result with no output path before anything is
                    // written, so neither the vCard file nor the hash file is touched in this run.
                    Timber.d("✅ Contacts data matches server version ($serverVersion), skipping backup to prevent duplicates")
                    updateProgress(ScanPhase.COMPLETED, "Contacts already backed up (matches server version)")
                    return createScanResult(startTime, null)
                }

                // checkDataChangedUseCase receives the full stable hash content and the key
                // contacts_hash and decides whether the data changed. Its answer alone decides
                // whether the two files get written.
                val didChange = checkDataChangedUseCase(stableHashContent, "contacts_hash")
                Timber.d("🔍 Hash comparison result: ${if (didChange) "CHANGED" else "UNCHANGED"}")

                if (!didChange) {
                    // Contacts haven't changed - skip writing the files
                    Timber.d("✅ Contacts content has not changed, skipping file creation")
                    updateProgress(ScanPhase.COMPLETED, "No changes detected in contacts")
                    return createScanResult(startTime, null)
                } else {
                    Timber.d("🔄 Contacts content has changed, writing to file")
                    val fileWriteStartTime = System.currentTimeMillis()
                    // Overwrites the output file with the complete card text. The Boolean result
                    // is ignored, so a failed write is only logged and the scan still reports
                    // success.
                    writeContentToFile(result.first)
                    // Writes the stable content to `<output name>_hash.txt` beside the output
                    // file; for example, an output file named contacts.vcf gives
                    // contacts_hash.txt.
                    writeHashContentToFile(stableHashContent)
                    val fileWriteDuration = System.currentTimeMillis() - fileWriteStartTime
                    Timber.d("⏱️ File write took: ${fileWriteDuration}ms")
                    Timber.d("✅ File written successfully - hash content also saved for upload system")
                }
            }

            val vCardGenDuration = System.currentTimeMillis() - vCardGenStartTime
            // Whole milliseconds per contact: 2500 ms over 1000 contacts gives 2, and an empty
            // list gives 0 instead of a division by zero.
            val avgTimePerContact = if (sortedContacts.isNotEmpty()) vCardGenDuration / sortedContacts.size else 0
            // A fixed baseline of 31 ms per contact, used only to compute the logged improvement
            // figure.
            val estimatedSequentialTime = sortedContacts.size * 31 // Based on 31ms per contact
            // Percentage saved against the baseline. For example, 1000 contacts in 6200 ms give an
            // estimate of 31000; 6200*100/31000 is 20, so the improvement is 80. A run slower than
            // the baseline goes negative, and the log clamps that to 0.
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
                // Only reached by streaming scans that were not cancelled. Both files are already
                // on disk at this point, so the outcome here decides whether the vCard file stays
                // or is deleted. A cancelled streaming scan skips the check and keeps the chunks
                // already written.
                val hashCheckStartTime = System.currentTimeMillis()

                // Here the local value is the SHA-256 hex from the streamed digest, whereas the
                // parallel path compares HashUtils.generateHash output against the same stored
                // preference.
                val localHash = streamingHashContent

                val serverVersionFlow = getPreferenceUseCase.invoke("server_contacts_version", "")
                val serverVersion = serverVersionFlow.first()

                Timber.d("🔐 STREAMING CONTACTS HASH DEBUG:")
                Timber.d("🔐 Local hash generated: $localHash")
                Timber.d("🔐 Server version stored: ${if (serverVersion.isEmpty()) "(empty)" else serverVersion}")
                Timber.d("🔐 Hashes match: ${localHash == serverVersion}")

                // Only a non-empty stored version equal to the digest counts as already backed up.
                // An empty stored version, or any difference, leads to the change check below.
                if (serverVersion.isEmpty() || localHash != serverVersion) {
                    // Only do expensive differential check if we don't have server version or they don't match
                    val hashFile = File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_hash.txt")
                    // If the hash file is missing, the data counts as changed and the streamed
                    // output file is kept.
                    val didChange = if (hashFile.exists()) {
                        val existingHashContent = hashFile.readText()
                        // The change check receives the full hash file text that this run just
                        // wrote, under the same contacts_hash key as the parallel path.
                        checkDataChangedUseCase(existingHashContent, "contacts_hash")
                    } else {
                        true // If no hash file exists, consider it changed
                    }

                    val hashCheckDuration = System.currentTimeMillis() - hashCheckStartTime
                    Timber.d("⏱️ Hash check took: ${hashCheckDuration}ms")
                    Timber.d("🔍 Hash comparison result: ${if (didChange) "CHANGED" else "UNCHANGED"}")

                    // An unchanged result deletes only the vCard output, leaves the hash file in
                    // place, and returns with no output path.
                    if (!didChange) {
                        // Contacts haven't changed - delete the file we just created since no upload is needed
                        Timber.d("✅ Contacts content has not changed, deleting generated file")
                        // In streaming mode the file was written during generation, so it is
                        // deleted here when nothing changed, and the result carries no path.
                        outputFile.delete()
                        updateProgress(ScanPhase.COMPLETED, "No changes detected in contacts")
                        return createScanResult(startTime, null)
                    } else {
                        Timber.d("✅ File written successfully via streaming - hash content also saved")
                    }
                } else {
                    // On a match with the server version, the streamed vCard file is deleted and
                    // the result carries no path. The hash file written during streaming stays on
                    // disk.
                    Timber.d("✅ Contacts data matches server version ($serverVersion), deleting generated file")
                    // Contacts match server - delete the file since no upload is needed
                    outputFile.delete()
                    updateProgress(ScanPhase.COMPLETED, "Contacts already backed up (matches server version)")
                    return createScanResult(startTime, null)
                }
            }

            // The status set here is the final one for scans that reach this point.
            if (isScanCancelled()) {
                updateProgress(ScanPhase.CANCELLED, "Contact scan cancelled")
            } else {
                // itemsProcessed comes from whichever generation path ran. itemsFound is only
                // shown here and is not assigned in this method.
                updateProgress(
                    ScanPhase.COMPLETED,
                    "Completed scanning $itemsProcessed/$itemsFound contacts"
                )
            }
        } catch (e: Exception) {
            // Any exception from querying, generation, hashing or the use cases lands here.
            // Control then continues to the timing log and returns a result naming the output
            // file, as after a normal finish.
            logError("Error scanning contacts", e)
            updateProgress(ScanPhase.ERROR, "Error scanning contacts", e.message)
        } finally {
            // Runs on every exit from the try block, including the early returns, so this method
            // never leaves the raw-contacts cursor open.
            closeContactsCursor()
        }

        val totalDuration = System.currentTimeMillis() - startTime
        // Converts to seconds with decimals, so 2350 ms reads as 2.35.
        val durationInSeconds = totalDuration / 1000.0
        val totalItems = itemsProcessed
        // Whole milliseconds per processed contact, or 0 when nothing was processed, which avoids
        // dividing by zero.
        val avgTimePerItem = if (itemsProcessed > 0) totalDuration / itemsProcessed else 0

        // The summary mixes live flag values with fixed text; the chunk and batch sizes in the
        // bulk-operations lines are literal text, not read from the fields above.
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

        // Reached after a normal finish, a cancel or a caught exception; in each case the result
        // names the output file.
        return createScanResult(startTime, outputFile.absolutePath)
    }


    /**
     * Holds one note row's text. bulkFetchAllContactData creates one only when the note column is
     * not null.
     */
    internal data class NoteData(val note: String)

    /**
     * Write content to the output file
     */
    private fun writeContentToFile(content: String): Boolean {
        /**
         * Replaces the whole output file (append flag false) while holding the monitor of the
         * outputFile object, which writeVCardToFile also locks. Returns false and logs on any I/O
         * error instead of throwing.
         */
        return try {
            synchronized(outputFile) {
                BufferedWriter(FileWriter(outputFile, false)).use { writer ->
                    writer.write(content)
                }
            }
            true
        } catch (e: Exception) {
            logError("Error writing contacts to file", e)
            false
        }
    }

    /**
     * Write content to the hash file
     */
    private fun writeHashContentToFile(hashContent: String): Boolean {
        return try {
            // The hash file sits in the same directory as the output file and is named `<output
            // name without extension>_hash.txt`; scan and generateVCardsStreaming build the same
            // path to read and clear it. The write replaces any earlier content.
            val contactsHashFile = File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_hash.txt")
            synchronized(contactsHashFile) {
                BufferedWriter(FileWriter(contactsHashFile, false)).use { writer ->
                    writer.write(hashContent)
                }
            }
            Timber.d("✅ Written hash file: ${contactsHashFile.absolutePath}")
            true
        } catch (e: Exception) {
            logError("Error writing hash content to file", e)
            false
        }
    }

    /**
     * Append text to the output file
     */
    private fun appendToFile(content: String, file: File): Boolean {
        // Appends in UTF-8, so the bytes on disk are the same bytes the streaming path feeds into
        // its SHA-256 digest. Locks on the File object passed in, and the streaming path passes
        // the same two objects for every chunk.
        return try {
            synchronized(file) {
                FileOutputStream(file, /* append = */ true).use { fos ->
                    OutputStreamWriter(fos, Charsets.UTF_8).use { w -> w.write(content) }
                }
            }
            true
        } catch (e: Exception) {
            logError("Error appending content to file", e)
            false
        }
    }

    /**
     * Clear the output file
     */
    private fun clearFile(file: File): Boolean {
        return try {
            synchronized(file) {
                // Writing an empty string truncates the file, or creates it when its directory
                // exists. The streaming path relies on this so that chunk appends start from an
                // empty file.
                file.writeText("")
            }
            true
        } catch (e: Exception) {
            logError("Error clearing file", e)
            false
        }
    }

    /**
     * Generate stable hash content for the sorted contacts on the default dispatcher
     */
    private suspend fun generateStableHashContent(sortedContacts: List<ContactBasicInfo>): String {
        // Moves the work to Dispatchers.Default and delegates to the top-level function imported
        // under an alias. The alias lets this private method keep the same name without calling
        // itself.
        return withContext(Dispatchers.Default) {
            generateStableHashContentFromContactData(sortedContacts)
        }
    }

    /**
     * Add contact data from cached ContactDetailData to StringBuilder for hash generation
     */
    internal fun addStableContactDataFromCache(vcard: StringBuilder, contactData: ContactDetailData) {
        // Appends one line per non-empty field in a fixed order (N, TEL, EMAIL, ADR, ORG, TITLE,
        // NOTE, URL, then dates), so the same data always gives the same text. The N line is
        // written whenever nameData exists, even as N:;;;; when all its parts are empty.
        // addedDataCount only feeds the debug log.
        var addedDataCount = 0
        
        // Add name data
        contactData.nameData?.let { name ->
            vcard.append("N:${name.familyName};${name.givenName};${name.middleName};${name.prefix};${name.suffix}\r\n")
            addedDataCount++
        }
        
        // Add phone numbers
        contactData.phoneNumbers.forEach { phone ->
            if (phone.number.isNotEmpty()) {
                // Only the number goes into TEL here, with no type or label. A change to a phone's
                // type or label alone therefore leaves this text the same.
                vcard.append("TEL:${phone.number}\r\n")
                addedDataCount++
            }
        }
        
        // Add emails
        contactData.emails.forEach { email ->
            if (email.address.isNotEmpty()) {
                vcard.append("EMAIL:${email.address}\r\n")
                addedDataCount++
            }
        }
        
        // Add addresses
        contactData.addresses.forEach { address ->
            if (address.street.isNotEmpty() || address.city.isNotEmpty() || 
                address.region.isNotEmpty() || address.postcode.isNotEmpty() || address.country.isNotEmpty()) {
                // The two leading semicolons leave the PO box and extended-address fields empty.
                // For example, street 1 Main St and city Springfield with nothing else set give
                // ADR:;;1 Main St;Springfield;;;
                vcard.append("ADR:;;${address.street};${address.city};${address.region};${address.postcode};${address.country}\r\n")
                addedDataCount++
            }
        }
        
        // Add organizations
        contactData.organizations.forEach { org ->
            if (org.company.isNotEmpty()) {
                vcard.append("ORG:${org.company}\r\n")
                addedDataCount++
            }
            if (org.title.isNotEmpty()) {
                vcard.append("TITLE:${org.title}\r\n")
                addedDataCount++
            }
        }
        
        // Add notes
        contactData.notes.forEach { note ->
            if (note.note.isNotEmpty()) {
                vcard.append("NOTE:${note.note}\r\n")
                addedDataCount++
            }
        }
        
        // Add URLs
        contactData.websites.forEach { website ->
            if (website.website.isNotEmpty()) {
                vcard.append("URL:${website.website}\r\n")
                addedDataCount++
            }
        }
        
        // Add events (birthdays, anniversaries) with proper vCard formatting
        if (contactData.events.isNotEmpty()) {
            // Dates take item numbers from a counter that starts at 0 here, because this builder
            // writes no numbered phone, email or URL items. Only events that are neither birthdays
            // nor anniversaries use up numbers.
            var eventCounter = 0
            contactData.events.forEach { event ->
                eventCounter = appendEventData(vcard, event, eventCounter)
                // Counts every event, including one that appendEventData writes nothing for
                // because its date is empty.
                addedDataCount++
            }
        }
        
        if (addedDataCount > 0) {
            Timber.d("Added $addedDataCount data points to stable hash for contact")
        }
    }
    
    /**
     * Add stable contact data directly to StringBuilder for hash generation
     * This bypasses the cache and reads directly from ContactsContract
     */
    private fun addStableContactData(vcard: StringBuilder, contactId: String) {
        // Queries every data row of one contact, sorted by mime type, and hands each row to a
        // helper chosen by mime type. The helpers read columns by position: position 0 is MIMETYPE
        // and positions 1 to 10 are DATA1 to DATA10. Errors are logged and leave whatever was
        // already appended.
        try {
            val cursor = context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.DATA1, // Primary data
                    ContactsContract.Data.DATA2, // Secondary data (type)
                    ContactsContract.Data.DATA3, // Additional data
                    ContactsContract.Data.DATA4,
                    ContactsContract.Data.DATA5,
                    ContactsContract.Data.DATA6,
                    ContactsContract.Data.DATA7,
                    ContactsContract.Data.DATA8,
                    ContactsContract.Data.DATA9,
                    ContactsContract.Data.DATA10
                ),
                "${ContactsContract.Data.CONTACT_ID} = ?",
                arrayOf(contactId),
                "${ContactsContract.Data.MIMETYPE} ASC"
            )
            
            cursor?.use {
                var eventCounter = 0
                while (it.moveToNext()) {
                    val mimeType = it.getString(0)
                    // Rows with a mime type not listed here, such as photo or group rows, add
                    // nothing to the text.
                    when (mimeType) {
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                            addStableNameData(vcard, it)
                        }
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                            // Each helper returns the shared counter, which keeps itemN prefixes
                            // unique across the phone, email, address, website and event lines of
                            // one contact.
                            eventCounter = addStablePhoneData(vcard, it, eventCounter)
                        }
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                            eventCounter = addStableEmailData(vcard, it, eventCounter)
                        }
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                            eventCounter = addStableAddressData(vcard, it, eventCounter)
                        }
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                            addStableOrganizationData(vcard, it)
                        }
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> {
                            addStableNoteData(vcard, it)
                        }
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
                            eventCounter = addStableWebsiteData(vcard, it, eventCounter)
                        }
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
                            eventCounter = addStableEventData(vcard, it, eventCounter)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logError("Error adding stable contact data", e)
        }
    }
    
    /**
     * Add stable event data (birthday, anniversary) to StringBuilder
     */
    private fun addStableEventData(vcard: StringBuilder, cursor: Cursor, itemCounter: Int): Int {
        // Reads the date, type and label through DATA1, DATA2 and DATA3 looked up by name. A
        // missing or blank date writes nothing and returns the counter unchanged.
        val startDateIdx = cursor.getColumnIndex(ContactsContract.Data.DATA1)
        if (startDateIdx < 0) return itemCounter
        val startDate = cursor.getString(startDateIdx)?.takeIf { it.isNotBlank() } ?: return itemCounter
        
        val typeColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA2)
        // A null or absent type is read as TYPE_BIRTHDAY, so such a row becomes a BDAY line.
        val eventType = if (typeColumnIndex >= 0 && !cursor.isNull(typeColumnIndex)) {
            cursor.getInt(typeColumnIndex)
        } else {
            ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
        }
        
        val labelIndex = cursor.getColumnIndex(ContactsContract.Data.DATA3)
        // A label is read only for custom-type events and kept only when it is not blank; every
        // other type gets a null label.
        val eventLabel = if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM && labelIndex >= 0 && !cursor.isNull(labelIndex)) {
            cursor.getString(labelIndex)?.takeIf { it.isNotBlank() }
        } else null

        val eventData = EventData(startDate, eventType, eventLabel)
        return appendEventData(vcard, eventData, itemCounter)
    }
    
    /**
     * Get primary phone number for a contact
     */
    private fun getPrimaryPhoneNumber(contactId: String): String? {
        // Sorting by IS_PRIMARY descending puts a number marked primary first. If none is marked,
        // the first row the provider returns is used. No rows, or any exception, give null.
        return try {
            val cursor = context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                "${ContactsContract.Data.CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
                arrayOf(contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                "${ContactsContract.CommonDataKinds.Phone.IS_PRIMARY} DESC"
            )
            
            cursor?.use {
                if (it.moveToFirst()) {
                    it.getString(0)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Add stable name data to StringBuilder
     */
    private fun addStableNameData(vcard: StringBuilder, cursor: Cursor) {
        // Reads positions 1 to 5 of the projection in addStableContactData, which are DATA1 to
        // DATA5. The line is written from positions 2, 1, 3, 4 and 5 in that order, with nulls
        // turned into empty strings, so a row with only DATA1 set yields N:;value;;;
        val displayName = cursor.getString(1) ?: ""
        val familyName = cursor.getString(2) ?: ""
        val givenName = cursor.getString(3) ?: ""
        val middleName = cursor.getString(4) ?: ""
        val prefix = cursor.getString(5) ?: ""
        
        vcard.append("N:${familyName};${displayName};${givenName};${middleName};${prefix}\r\n")
    }
    
    /**
     * Add stable phone data to StringBuilder, preserving custom labels.
     */
    private fun addStablePhoneData(vcard: StringBuilder, cursor: Cursor, itemCounter: Int): Int {
        // Positions 1, 2 and 3 are DATA1, DATA2 and DATA3. An empty or null number writes nothing
        // and leaves the counter as it was.
        val phoneNumber = cursor.getString(1) ?: ""
        if (phoneNumber.isEmpty()) return itemCounter

        val phoneType = cursor.getInt(2)
        // The label at position 3 is only considered for custom-type numbers and kept only when it
        // is not blank. appendPhoneVcardLines then decides between an itemN pair and a typed TEL
        // line.
        val customLabel = if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            cursor.getString(3)?.takeIf { it.isNotBlank() }
        } else null

        return appendPhoneVcardLines(vcard, phoneNumber, phoneType, customLabel, itemCounter)
    }

    /**
     * Add stable email data to StringBuilder, preserving custom labels.
     */
    private fun addStableEmailData(vcard: StringBuilder, cursor: Cursor, itemCounter: Int): Int {
        val emailAddress = cursor.getString(1) ?: ""
        if (emailAddress.isEmpty()) return itemCounter

        val emailType = cursor.getInt(2)
        val customLabel = if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
            cursor.getString(3)?.takeIf { it.isNotBlank() }
        } else null

        // Unlike phones, standard email types here produce a bare EMAIL: line with no type
        // parameter. Only a labeled custom address goes through appendEmailVcardLines and uses up
        // an item number.
        if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM && customLabel != null) {
            return appendEmailVcardLines(vcard, emailAddress, emailType, customLabel, itemCounter)
        }

        vcard.append("EMAIL:${emailAddress}\r\n")
        return itemCounter
    }
    
    /**
     * Add stable address data to StringBuilder, preserving custom labels.
     */
    private fun addStableAddressData(vcard: StringBuilder, cursor: Cursor, itemCounter: Int): Int {
        // Positions 1 to 5 (DATA1 to DATA5) fill the five ADR parts, while type and label are
        // looked up by column name. A row whose five values are all empty writes nothing.
        val street = cursor.getString(1) ?: ""
        val city = cursor.getString(2) ?: ""
        val region = cursor.getString(3) ?: ""
        val postcode = cursor.getString(4) ?: ""
        val country = cursor.getString(5) ?: ""

        val typeColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)
        // A missing TYPE column gives -1, which matches no address type, so such an address is
        // written as a plain ADR line.
        val addressType = if (typeColumnIndex >= 0) cursor.getInt(typeColumnIndex) else -1
        val labelColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)
        val customLabel = if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM && labelColumnIndex >= 0) {
            cursor.getString(labelColumnIndex)?.takeIf { it.isNotBlank() }
        } else null

        if (street.isNotEmpty()
            || city.isNotEmpty()
            || region.isNotEmpty()
            || postcode.isNotEmpty()
            || country.isNotEmpty()
        ) {
            // The let call puts two empty leading fields before the five parts, so the value
            // always starts with ;; — the same shape that addStableContactDataFromCache writes.
            val adrValues = "".let {
                "$it;$it;$street;$city;$region;$postcode;$country"
            }
            // A labeled custom address takes the next item number and writes an ADR line and an
            // X-ABLabel line under it; for example, counter 1 gives item2 and the method returns
            // 2.
            if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM && customLabel != null) {
                val itemNumber = itemCounter + 1
                vcard.append("item$itemNumber.ADR:$adrValues\r\n")
                vcard.append("item$itemNumber.X-ABLabel:${escapeVcardText(customLabel)}\r\n")
                return itemNumber
            } else {
                vcard.append("ADR:$adrValues\r\n")
            }
        }
        return itemCounter
    }
    
    /**
     * Add stable organization data to StringBuilder
     */
    private fun addStableOrganizationData(vcard: StringBuilder, cursor: Cursor) {
        // Reads positions 1 and 2 (DATA1 and DATA2); each is written only when it is not empty.
        val company = cursor.getString(1) ?: ""
        val title = cursor.getString(2) ?: ""
        
        if (company.isNotEmpty()) {
            vcard.append("ORG:${company}\r\n")
        }
        if (title.isNotEmpty()) {
            vcard.append("TITLE:${title}\r\n")
        }
    }
    
    /**
     * Add stable note data to StringBuilder
     */
    private fun addStableNoteData(vcard: StringBuilder, cursor: Cursor) {
        val note = cursor.getString(1) ?: ""
        
        if (note.isNotEmpty()) {
            vcard.append("NOTE:${note}\r\n")
        }
    }
    
    /**
     * Add stable website data to StringBuilder, preserving custom labels.
     */
    private fun addStableWebsiteData(vcard: StringBuilder, cursor: Cursor, itemCounter: Int): Int {
        // Plain URLs, and custom URLs without a label, produce a bare URL line and leave the
        // counter unchanged. Only a custom type with a non-blank label goes through
        // appendWebsiteVcardLines and uses up an item number.
        val website = cursor.getString(1) ?: ""
        if (website.isEmpty()) return itemCounter

        val typeColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)
        val websiteType = if (typeColumnIndex >= 0) cursor.getInt(typeColumnIndex) else -1
        val labelColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL)
        val customLabel = if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM && labelColumnIndex >= 0) {
            cursor.getString(labelColumnIndex)?.takeIf { it.isNotBlank() }
        } else null

        if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM && customLabel != null) {
            return appendWebsiteVcardLines(vcard, website, websiteType, customLabel, itemCounter)
        }

        vcard.append("URL:${website}\r\n")
        return itemCounter
    }

    /**
     * Generate vCard for a single contact and write it to file
     */
    private suspend fun processContactAndWriteVCard(contactInfo: ContactBasicInfo): Boolean {
        // Builds one card through the per-contact query path and appends it to the output file.
        // false means the card could not be built or written, and exceptions are logged rather
        // than thrown.
        return try {
            val vCardString = generateVCard(contactInfo)
            if (vCardString != null) {
                // Write to file immediately
                writeVCardToFile(vCardString)
            } else {
                false
            }
        } catch (e: Exception) {
            logError("Error processing contact ${contactInfo.contactId}", e)
            false
        }
    }

    /**
     * Get media summary (total count only)
     * Doesn't load all contacts, just counts them
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        // Counts the rows of the filtered raw-contacts cursor without reading any of them. scan
        // keeps only one raw contact per contact ID, so this count can be higher than the number a
        // scan processes.
        Timber.d("Getting contacts summary")
        val startTime = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing contacts summary")

            // Query contacts and count them (without loading them all into memory)
            val cursor = getContactsCursor()
            // cursor.count is the number of raw contacts that passed the account and deleted
            // filter; both counters are set to it.
            if (cursor != null) {
                val totalContacts = cursor.count
                itemsFound = totalContacts
                itemsProcessed = totalContacts

                updateProgress(ScanPhase.COMPLETED, "Found $totalContacts contacts")

                // Don't load all the ContactBasicInfo into memory - just use the count
                // The cursor is closed in the finally block
            } else {
                logError("Failed to query contacts for summary: cursor is null")
                updateProgress(ScanPhase.ERROR, "Failed to query contacts", "Cursor is null")
            }
        } catch (e: Exception) {
            logError("Error getting contacts summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting contacts summary", e.message)
        } finally {
            closeContactsCursor()
        }

        return createScanResult(startTime)
    }

    /**
     * Returns the cached raw contacts cursor, querying again if it is missing or closed
     */
    private fun getContactsCursor(): Cursor? {
        // Returns the cached cursor if it is still open; otherwise queries again and caches the
        // new cursor, so the caller must finish with closeContactsCursor. Returns null only when
        // queryContacts failed.
        val cursor = contactsCursor
        if (cursor == null || cursor.isClosed) {
            contactsCursor = queryContacts()
        }
        return contactsCursor
    }

    private fun closeContactsCursor() {
        // Closes the cached cursor and clears the field. A cursor that was already closed stays
        // referenced, and getContactsCursor replaces it on its next call.
        val cursor = contactsCursor
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
            contactsCursor = null
        }
    }

    /**
     * Queries raw contacts rather than aggregated contacts, so one person linked across several
     * accounts yields several rows. Returns null instead of throwing.
     */
    private fun queryContacts(): Cursor? {
        val projection = arrayOf(
            ContactsContract.RawContacts.CONTACT_ID,
            ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.RawContacts.VERSION,
            ContactsContract.RawContacts.ACCOUNT_NAME,
            ContactsContract.RawContacts._ID
        )
        return try {
            context.contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                projection,
                generateContactsQuery(),
                null,
                null
            )
        } catch (e: Exception) {
            logError("Error querying contacts", e)
            null
        }
    }

    /**
     * Selection for raw contacts that are not deleted and whose account type is
     * either empty or not one of the excluded accounts
     */
    private fun generateContactsQuery(): String {
        // SQL binds AND tighter than OR, so the first group means "every NOT LIKE test passes, or
        // the account type is null or empty". With two excluded types a and b, the result reads (
        // account_type NOT like '%a%' AND account_type NOT like '%b%' OR account_type IS NULL OR
        // account_type = '') AND (deleted = 0 OR deleted IS NULL).
        val builder = StringBuilder("(")
        builder.append(generateNotLikeQueryPart())
            .append(" OR account_type IS NULL OR account_type = '') AND (deleted = 0 OR deleted IS NULL)")
        return builder.toString()
    }

    /**
     * Joins a NOT LIKE condition for every excluded account with AND
     */
    private fun generateNotLikeQueryPart(): String {
        val builder = StringBuilder()
        // Every test except the last ends in AND, so N accounts give N-1 joiners and no trailing
        // AND. NOT LIKE on a null account type is not true in SQL, which is why
        // generateContactsQuery adds the IS NULL case separately.
        excludedAccounts.forEachIndexed { index, account ->
            if (index == excludedAccounts.size - 1) {
                builder.append(" account_type NOT like '%$account%'")
            } else {
                builder.append(" account_type NOT like '%$account%' AND")
            }
        }
        return builder.toString()
    }

    /**
     * Generate vCard string from contact info
     * Extracts all contact data and formats into vCard 3.0 format
     * Runs on Dispatchers.Default
     */
    private suspend fun generateVCard(contactInfo: ContactBasicInfo): String? = withContext(Dispatchers.Default) {
        // Builds a card for one contact with several queries: the sync ID lookups, one for the
        // display name and starred flag, and one for all data rows sorted by mime type, which
        // processContactData turns into lines. Any exception logs and returns null, so a
        // half-built card is never returned.
        val startTime = System.currentTimeMillis()
        try {
            val vCard = StringBuilder()

            // vCard header
            vCard.append("BEGIN:VCARD\r\n")
            vCard.append("VERSION:3.0\r\n")
            // The sync ID goes into X-IRMC-LUID right after VERSION. getOrCreateSyncId may run
            // several queries before it derives an ID.
            vCard.append("X-IRMC-LUID:" + getOrCreateSyncId(contactInfo.rawContactId) + "\r\n")

            // Display name and starred status from the contact entry
            val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactInfo.contactId.toLong())
            // Looks up the aggregated contact by ID. toLong throws on a non-numeric ID, and the
            // catch below turns that into a null card.
            context.contentResolver.query(
                contactUri,
                arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED),
                null, null, null
            )?.use { c ->
                if (c.moveToFirst()) {
                    val displayName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                    if (!displayName.isNullOrEmpty()) {
                        vCard.append("FN:$displayName\r\n")
                    }
                    val starred = c.getInt(c.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED))
                    // Writes X-STARRED:true when STARRED is greater than 0, and X-STARRED:false
                    // otherwise.
                    vCard.append("X-STARRED:${starred > 0}\r\n")
                }
            }

            if (!contactInfo.accountType.isNullOrEmpty()) {
                vCard.append("X-ACCOUNTTYPE:${contactInfo.accountType}\r\n")
            }
            if (!contactInfo.accountName.isNullOrEmpty()) {
                vCard.append("X-ACCOUNTNAME:${contactInfo.accountName}\r\n")
            }

            // Query all contact data
            val dataCursor = context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "${ContactsContract.Data.CONTACT_ID} = ?",
                arrayOf(contactInfo.contactId),
                ContactsContract.Data.MIMETYPE + " ASC"
            )

            // The query used a null projection, which returns every data column;
            // processContactData's helpers read them by name.
            dataCursor?.use { data ->
                processContactData(data, vCard)
            }

            vCard.append("END:VCARD\r\n")

            val elapsed = System.currentTimeMillis() - startTime
            // Logs any card that takes longer than 100 ms to build.
            if (elapsed > 100) { // Log slow vCard generation
                Timber.d("\u26a0\ufe0f Slow vCard generation for contact ${contactInfo.contactId}: ${elapsed}ms")
            }

            return@withContext vCard.toString()

        } catch (e: Exception) {
            logError("Error generating vCard for contact ${contactInfo.contactId}", e)
            return@withContext null
        }
    }

    /**
     * Process all contact data rows and append to vCard
     * Includes duplicate detection to prevent repeated entries
     */
    private fun processContactData(
        cursor: Cursor,
        vCard: StringBuilder,
    ) {
        // Per-kind seen-sets skip a row whose key was already written for this card: phones by
        // NUMBER, emails and websites by DATA1, addresses by FORMATTED_ADDRESS, organizations by
        // DATA1. A null or empty key skips the row entirely, so an address with no formatted form
        // adds nothing. Only the first name row and first photo row are used, while notes and
        // events are never deduplicated.
        val seenPhoneNumbers = mutableSetOf<String>()
        val seenEmails = mutableSetOf<String>()
        val seenAddresses = mutableSetOf<String>()
        val seenWebsites = mutableSetOf<String>()
        val seenOrganizations = mutableSetOf<String>()

        var nameWritten = false
        var photoWritten = false
        // One counter is shared by the phone, email, address, website and event helpers, so itemN
        // prefixes are unique within the card.
        var itemCounter = 0
        // A missing MIMETYPE column throws here, and generateVCard then returns null for the whole
        // card.
        val mimeTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)

        while (cursor.moveToNext()) {
            when (cursor.getString(mimeTypeIndex)) {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                    if (!nameWritten) {
                        processStructuredName(cursor, vCard)
                        nameWritten = true
                    }
                }

                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                    val org = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA1))
                    if (!org.isNullOrEmpty() && !seenOrganizations.contains(org)) {
                        processOrganization(cursor, vCard)
                        seenOrganizations.add(org)
                    }
                }

                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> processNote(cursor, vCard)

                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    val phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    // Duplicates are exact string matches, so the same number stored with
                    // different spacing or punctuation is written twice.
                    if (!phoneNumber.isNullOrEmpty() && !seenPhoneNumbers.contains(phoneNumber)) {
                        itemCounter = processPhoneNumber(cursor, vCard, itemCounter)
                        seenPhoneNumbers.add(phoneNumber)
                    }
                }

                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                    val email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1))
                    if (!email.isNullOrEmpty() && !seenEmails.contains(email)) {
                        itemCounter = processEmail(cursor, vCard, itemCounter)
                        seenEmails.add(email)
                    }
                }

                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                    val address = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))
                    if (!address.isNullOrEmpty() && !seenAddresses.contains(address)) {
                        itemCounter = processAddress(cursor, vCard, itemCounter)
                        seenAddresses.add(address)
                    }
                }

                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
                    val website = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.DATA1))
                    if (!website.isNullOrEmpty() && !seenWebsites.contains(website)) {
                        itemCounter = processWebsite(cursor, vCard, itemCounter)
                        seenWebsites.add(website)
                    }
                }

                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                    if (!photoWritten) {
                        processPhoto(cursor, vCard)
                        photoWritten = true
                    }
                }
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
                    // The contact ID is read only so extractEventData can include it in its log
                    // messages.
                    val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID))
                    itemCounter = processEvent(cursor, vCard, itemCounter, contactId)
                }
            }
        }
    }

    /**
     * Process structured name (N field in vCard)
     */
    private fun processStructuredName(cursor: Cursor, vCard: StringBuilder) {
        // Writes N:family;given;middle;prefix;suffix from the named columns, then one X-PHONETIC
        // line for each non-empty phonetic part. A missing column throws, stops the rest of this
        // row, and is only logged, so the N line may already be in the card.
        try {
            val lastName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)) ?: ""
            val firstName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)) ?: ""
            val middleName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)) ?: ""
            val prefix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX)) ?: ""
            val suffix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)) ?: ""

            vCard.append("N:$lastName;$firstName;$middleName;$prefix;$suffix\r\n")

            // Handle phonetic names (X-PHONETIC fields)
            val phoneticFirst =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME))
            if (!phoneticFirst.isNullOrEmpty()) {
                vCard.append("X-PHONETIC-FIRST-NAME:$phoneticFirst\r\n")
            }

            val phoneticMiddle =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME))
            if (!phoneticMiddle.isNullOrEmpty()) {
                vCard.append("X-PHONETIC-MIDDLE-NAME:$phoneticMiddle\r\n")
            }

            val phoneticLast =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME))
            if (!phoneticLast.isNullOrEmpty()) {
                vCard.append("X-PHONETIC-LAST-NAME:$phoneticLast\r\n")
            }

        } catch (e: Exception) {
            logError("Error processing structured name", e)
        }
    }

    /**
     * Process phone number
     */
    private fun processPhoneNumber(cursor: Cursor, vCard: StringBuilder, itemCounter: Int): Int {
        try {
            val number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""
            val type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE))
            val label = readPhoneLabel(cursor, type)
            // Returns the counter from appendPhoneVcardLines. If a column lookup throws, the
            // counter comes back unchanged.
            return appendPhoneVcardLines(vCard, number, type, label, itemCounter)
        } catch (e: Exception) {
            logError("Error processing phone number", e)
        }
        return itemCounter
    }

    /**
     * Process email address
     */
    private fun processEmail(cursor: Cursor, vCard: StringBuilder, itemCounter: Int): Int {
        try {
            val email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1)) ?: ""
            val type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE))
            val label = readEmailLabel(cursor, type)
            return appendEmailVcardLines(vCard, email, type, label, itemCounter)
        } catch (e: Exception) {
            logError("Error processing email", e)
        }
        return itemCounter
    }


    private fun processAddress(
        cursor: Cursor,
        vcard: StringBuilder,
        itemCounter: Int
    ): Int {
        // Reads every ADR part by column name, unlike addStableAddressData, and leaves formatting
        // and item numbering to appendAddressData. A failure returns the counter unchanged.
        return try {
            val formattedAddress =
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)) ?: ""
            val type = cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE))
            val street =
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.STREET)) ?: ""
            val pobox = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.POBOX)) ?: ""
            val neighborhood =
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.NEIGHBORHOOD))
                    ?: ""
            val city = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.CITY)) ?: ""
            val region =
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.REGION)) ?: ""
            val postcode =
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.POSTCODE)) ?: ""
            val country =
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.COUNTRY)) ?: ""
            val label = readAddressLabel(cursor, type)

            appendAddressData(
                vcard,
                AddressData(
                    formattedAddress, type, street, pobox, neighborhood, city, region, postcode, country, label
                ),
                itemCounter
            )
        } catch (e: Exception) {
            logError("Error processing address", e)
            itemCounter
        }
    }

    private fun processOrganization(
        cursor: Cursor,
        vcard: StringBuilder
    ) {
        // Reads COMPANY and TITLE by name; each is written only when present, and a missing column
        // is only logged.
        try {
            val company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY))
            val title = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE))

            if (!company.isNullOrEmpty()) {
                vcard.append("ORG:$company\r\n")
            }
            if (!title.isNullOrEmpty()) {
                vcard.append("TITLE:$title\r\n")
            }
        } catch (e: Exception) {
            logError("Error processing organization", e)
        }
    }

    private fun processNote(
        cursor: Cursor,
        vcard: StringBuilder
    ) {
        try {
            val note = cursor.getString(cursor.getColumnIndexOrThrow(Note.NOTE))
            if (!note.isNullOrEmpty()) {
                vcard.append("NOTE:$note\r\n")
            }
        } catch (e: Exception) {
            logError("Error processing note", e)
        }
    }

    private fun processEvent(
        cursor: Cursor,
        vcard: StringBuilder,
        itemCounter: Int,
        contactId: Long
    ): Int {
        return try {
            val eventData = extractEventData(cursor, contactId)
                ?: return itemCounter
            // An event that extractEventData rejects (no date column, empty date, or unknown type)
            // returns before this line and leaves the counter unchanged.
            appendEventData(vcard, eventData, itemCounter)
        } catch (e: Exception) {
            logError("Error processing event", e)
            itemCounter
        }
    }

    private fun processWebsite(
        cursor: Cursor,
        vcard: StringBuilder,
        itemCounter: Int
    ): Int {
        return try {
            // A missing TYPE column is read as TYPE_OTHER, so such URLs are written as plain URL
            // lines.
            val url = cursor.getString(cursor.getColumnIndexOrThrow(Website.URL)) ?: ""
            val urlTypeIndex = cursor.getColumnIndex(Website.TYPE)
            val urlType = if (urlTypeIndex >= 0) {
                cursor.getInt(urlTypeIndex)
            } else {
                Website.TYPE_OTHER
            }
            val label = readWebsiteLabel(cursor, urlType)

            appendWebsiteVcardLines(vcard, url, urlType, label, itemCounter)
        } catch (e: Exception) {
            logError("Error processing website", e)
            itemCounter
        }
    }

    private fun processPhoto(
        cursor: Cursor,
        vcard: StringBuilder
    ) {
        try {
            // data15 contains the photo blob for a standard photo mimetype row
            val photoBytes =
                cursor.getBlob(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA15))
            // Reads the blob from DATA15 and encodes it with Base64.DEFAULT. Every segment of at
            // most 75 characters goes on its own line after a leading space; for example, 200
            // characters give segments of 75, 75 and 50. Null or empty blobs write nothing.
            if (photoBytes != null && photoBytes.isNotEmpty()) {
                val base64Photo = Base64.encodeToString(photoBytes, Base64.DEFAULT)

                // The base64 data is folded at 75 chars;
                // the folded lines start with a space
                vcard.append("PHOTO;ENCODING=BASE64;TYPE=JPEG:\r\n")
                var start = 0
                while (start < base64Photo.length) {
                    val end = minOf(start + 75, base64Photo.length)
                    val lineContent = base64Photo.substring(start, end)
                    vcard.append(" $lineContent\r\n") // Folded line
                    start = end
                }
            }
        } catch (e: Exception) {
            logError("Error processing photo", e)
        }
    }

    private fun writeVCardToFile(vcardString: String): Boolean {
        return try {
            synchronized(outputFile) {
                // Appends one card (append flag true) while holding the outputFile lock shared
                // with writeContentToFile. Returns false on any I/O error.
                BufferedWriter(FileWriter(outputFile, true)).use { writer ->
                    writer.write(vcardString)
                }
            }
            true
        } catch (e: Exception) {
            logError("Error writing vCard to file", e)
            false
        }
    }

    /**
     * Finds a sync ID in three steps: a sync-ID data row on this raw contact, then one on any raw
     * contact of the same aggregated contact, and only then a value derived by
     * generateDeterministicSyncId. The first non-empty value wins. A failed query is logged and
     * the next step runs. Nothing is written back, so a derived ID is recomputed on every call.
     */
    internal fun getOrCreateSyncId(rawContactId: Long): String {
        val contentResolver: ContentResolver = context.contentResolver

        // First, try to get an existing sync ID stored in a data row of the raw contact
        try {
            // Note.NOTE names the DATA1 column, which is where restoreContactWithSyncId stores the
            // sync ID.
            val projection = arrayOf(ContactsContract.CommonDataKinds.Note.NOTE)
            val selection = "${ContactsContract.Data.RAW_CONTACT_ID}=? AND ${ContactsContract.Data.MIMETYPE}=?"
            val selectionArgs = arrayOf(rawContactId.toString(), "vnd.com.genie9.gcloudbackup.syncid")

            val cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )

            cursor?.use {
                // Only the first matching row is read, so if a raw contact has several sync-ID
                // rows, the provider's row order decides which one wins.
                if (it.moveToFirst()) {
                    val existingSyncId = it.getString(0)
                    if (!existingSyncId.isNullOrEmpty()) {
                        Timber.d("Found existing sync ID by raw contact ID: $existingSyncId for raw contact $rawContactId")
                        return existingSyncId
                    }
                }
            }
        } catch (e: Exception) {
            logError("Error querying existing sync ID by raw contact ID", e)
        }
        
        // If no sync ID found by raw contact ID, try by contact ID
        try {
            // Get the contact ID from the raw contact
            val contactIdProjection = arrayOf(ContactsContract.RawContacts.CONTACT_ID)
            // Maps the raw contact to its aggregated contact, so an ID stored on another raw
            // contact of the same contact is still found.
            val contactIdSelection = "${ContactsContract.RawContacts._ID} = ?"
            val contactIdSelectionArgs = arrayOf(rawContactId.toString())
            
            val contactIdCursor = contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                contactIdProjection,
                contactIdSelection,
                contactIdSelectionArgs,
                null
            )
            
            contactIdCursor?.use {
                if (it.moveToFirst()) {
                    val contactId = it.getString(0)
                    if (!contactId.isNullOrEmpty()) {
                        // Try to find sync ID by contact ID
                        val syncIdProjection = arrayOf(ContactsContract.CommonDataKinds.Note.NOTE)
                        val syncIdSelection = "${ContactsContract.Data.CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?"
                        val syncIdSelectionArgs = arrayOf(contactId, "vnd.com.genie9.gcloudbackup.syncid")
                        
                        val syncIdCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            syncIdProjection,
                            syncIdSelection,
                            syncIdSelectionArgs,
                            null
                        )
                        
                        syncIdCursor?.use { syncIdCursorResult ->
                            if (syncIdCursorResult.moveToFirst()) {
                                val existingSyncId = syncIdCursorResult.getString(0)
                                if (!existingSyncId.isNullOrEmpty()) {
                                    Timber.d("Found existing sync ID by contact ID: $existingSyncId for raw contact $rawContactId (contact ID: $contactId)")
                                    return existingSyncId
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logError("Error querying existing sync ID by contact ID", e)
        }
        
        // Generate deterministic sync ID based on contact data
        val deterministicSyncId = generateDeterministicSyncId(rawContactId)
        Timber.d("Generated new sync ID: $deterministicSyncId for raw contact $rawContactId")
        return deterministicSyncId
    }
    
    /**
     * Collects tagged strings from the raw contact (contact ID, account type and name, source ID).
     * When the contact ID is known, it adds strings from the contact's name row, first phone and
     * first email. The list is sorted and joined with |, and the first 32 characters of
     * HashUtils.generateHash become the ID. No data gives raw_<id>; an exception gives
     * fallback_<id>.
     */
    private fun generateDeterministicSyncId(rawContactId: Long): String {
        // Collect the contact data the sync ID is built from
        val stableData = mutableListOf<String>()
        
        try {
            // Get contact ID and account info
            val rawContactUri = ContentUris.withAppendedId(
                ContactsContract.RawContacts.CONTENT_URI,
                rawContactId
            )
            val projection = arrayOf(
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.SOURCE_ID
            )
            
            // Queries the raw contact by its own URI, so at most one row comes back.
            val cursor = context.contentResolver.query(rawContactUri, projection, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val contactId = it.getString(0) ?: ""
                    val accountType = it.getString(1) ?: ""
                    val accountName = it.getString(2) ?: ""
                    val sourceId = it.getString(3) ?: ""
                    
                    // Contact ID
                    if (contactId.isNotEmpty()) {
                        stableData.add("contact_$contactId")
                    }
                    
                    // Account info
                    if (accountType.isNotEmpty()) {
                        stableData.add("account_${normalizeContactData(accountType)}")
                    }
                    if (accountName.isNotEmpty()) {
                        stableData.add("name_${normalizeContactData(accountName)}")
                    }
                    if (sourceId.isNotEmpty()) {
                        stableData.add("source_${normalizeContactData(sourceId)}")
                    }
                }
            }
        
            // Get name information
            val firstContactId = stableData.find { it.startsWith("contact_") }?.substringAfter("contact_")
            // The contact ID is recovered from the contact_ tag just added; for example,
            // contact_42 gives 42. Without it, the name, phone and email lookups are skipped and
            // the ID rests on the raw contact data alone.
            if (!firstContactId.isNullOrEmpty()) {
                // Name data
                val nameProjection = arrayOf(
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME
                )
                val nameSelection = "${ContactsContract.Data.CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?"
                val nameSelectionArgs = arrayOf(firstContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                
                context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    nameProjection,
                    nameSelection,
                    nameSelectionArgs,
                    null
                )?.use { nameCursor ->
                    if (nameCursor.moveToFirst()) {
                        val givenName = nameCursor.getString(0) ?: ""
                        val familyName = nameCursor.getString(1) ?: ""
                        val middleName = nameCursor.getString(2) ?: ""
                        val displayName = nameCursor.getString(3) ?: ""
                        
                        // A non-empty display name replaces the separate parts, so given, family
                        // and middle names only feed the ID when the display name is empty.
                        if (displayName.isNotEmpty()) {
                            stableData.add("display_${normalizeContactData(displayName)}")
                        } else {
                            if (givenName.isNotEmpty()) stableData.add("given_${normalizeContactData(givenName)}")
                            if (familyName.isNotEmpty()) stableData.add("family_${normalizeContactData(familyName)}")
                            if (middleName.isNotEmpty()) stableData.add("middle_${normalizeContactData(middleName)}")
                        }
                    }
                }
                
                // Phone number, primary first
                val phoneProjection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val phoneSelection = "${ContactsContract.Data.CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?"
                val phoneSelectionArgs = arrayOf(firstContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                
                // Primary rows sort first, so the primary number feeds the ID when one is marked.
                // Changing the primary number therefore changes the derived ID.
                context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    phoneProjection,
                    phoneSelection,
                    phoneSelectionArgs,
                    "${ContactsContract.Data.IS_PRIMARY} DESC"
                )?.use { phoneCursor ->
                    if (phoneCursor.moveToFirst()) {
                        val phoneNumber = phoneCursor.getString(0) ?: ""
                        if (phoneNumber.isNotEmpty()) {
                            // Normalize phone number (keep only digits and '+')
                            val normalizedPhone = normalizeContactData(phoneNumber).replace(Regex("[^0-9+]"), "")
                            if (normalizedPhone.isNotEmpty()) {
                                stableData.add("phone_$normalizedPhone")
                            }
                        }
                    }
                }
                
                // Email address, primary first
                val emailProjection = arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS)
                val emailSelection = "${ContactsContract.Data.CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?"
                val emailSelectionArgs = arrayOf(firstContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                
                // Same primary-first rule as the phone lookup; only the first email address feeds
                // the ID.
                context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    emailProjection,
                    emailSelection,
                    emailSelectionArgs,
                    "${ContactsContract.Data.IS_PRIMARY} DESC"
                )?.use { emailCursor ->
                    if (emailCursor.moveToFirst()) {
                        val emailAddress = emailCursor.getString(0) ?: ""
                        if (emailAddress.isNotEmpty()) {
                            val normalizedEmail = normalizeContactData(emailAddress)
                            if (normalizedEmail.isNotEmpty()) {
                                stableData.add("email_$normalizedEmail")
                            }
                        }
                    }
                }
            }
            
            // Create deterministic hash from the collected data
            if (stableData.isNotEmpty()) {
                // Plain lexical order on the whole string; for example, contact_42, name_x and
                // account_y join as account_y|contact_42|name_x, whatever order they were
                // collected in.
                val dataString = stableData.sortedBy { it }.joinToString("|")
                val hash = HashUtils.generateHash(dataString)
                // The sync ID is the first 32 characters of the hash
                val syncId = hash.take(32)
                Timber.d("Generated deterministic sync ID: $syncId from ${stableData.size} stable data points")
                return syncId
            } else {
                // Fall back to the raw contact ID if no data was found
                return "raw_$rawContactId"
            }
            
        } catch (e: Exception) {
            logError("Error generating deterministic sync ID", e)
            return "fallback_$rawContactId"
        }
    }

    // Normalize contact data for comparison
    private fun normalizeContactData(data: String): String {
        // Trims, lowercases, collapses whitespace runs to one space, strips everything except a to
        // z, digits, +, @, . and spaces, then trims again. For example, " Ann  O'Neil-Smith "
        // becomes "ann oneilsmith". Letters outside a to z, such as accented or non-Latin ones,
        // are removed as well, so a name written only in such letters becomes an empty string.
        if (data.isBlank()) return ""

        // Normalize: lowercase, trim, remove extra spaces
        return data.trim()
            .lowercase()
            .replace(Regex("\\s+"), " ")
            .replace(Regex("[^a-z0-9+@.\\s]"), "") // Keep alphanumeric, +, @, ., and spaces
            .trim()
            .ifEmpty { "" }
    }

    // Restoration method that tags the new raw contact with its sync ID
    fun restoreContactWithSyncId(
        context: Context,
        contactValues: List<ContentValues>,
        syncId: String,
        accountType: String? = null,
        accountName: String? = null
    ): Long? {
        // Inserts one raw contact and all the given data rows in a single applyBatch, then adds a
        // row with the sync-ID mime type and syncId in DATA1. That row is how getOrCreateSyncId
        // and bulkQueryExistingSyncIds find the same ID later. Uses the Context passed in, not the
        // injected one. Returns the new raw contact ID, or null if the batch throws.
        val operations = ArrayList<ContentProviderOperation>()

        // VERIFICATION: Check for photo data in contactValues
        val photoValues = contactValues.filter { it.getAsString("mimetype") == "vnd.android.cursor.item/photo" }
        Timber.d("restoreContactWithSyncId: syncId=$syncId, total values=${contactValues.size}, photo values=${photoValues.size}")

        photoValues.forEach { values ->
            val dataBytes = values.getAsByteArray("data15")
            Timber.d("Photo ContentValue: size=${dataBytes?.size ?: 0} bytes")
        }

        // 1. Create raw contact with proper account info
        operations.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build()
        )

        // 2. Add all contact data (name, phone, etc.)
        contactValues.forEach { values ->
            // Detailed logging for photo data before insertion
            if (values.getAsString("mimetype") == "vnd.android.cursor.item/photo") {
                val dataBytes = values.getAsByteArray("data15")
                Timber.d("=== PHOTO CONTENTVALUES DETAILS ===")
                Timber.d("Photo bytes size: ${dataBytes?.size ?: 0}")
                if (dataBytes != null && dataBytes.size > 0) {
                    Timber.d("Photo hex preview: ${dataBytes.take(10).joinToString(" ") { "%02x".format(it) }}")
                    // Logs whether the bytes start with FF D8, the JPEG start-of-image marker;
                    // nothing is rejected based on it.
                    Timber.d("Photo is valid JPEG: ${dataBytes.size >= 2 && dataBytes[0] == 0xFF.toByte() && dataBytes[1] == 0xD8.toByte()}")
                }
                Timber.d("=== END PHOTO CONTENTVALUES DETAILS ===")
            }

            // withValueBackReference fills RAW_CONTACT_ID from the result of operation 0, the raw
            // contact insert, so that insert must stay first in the list.
            operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValues(values)
                    .build()
            )
        }

        // 3. Add our sync ID
        val syncContentValues = ContentValues()
        // Stored under the sync-ID mime type with the ID in DATA1, the same column
        // getOrCreateSyncId reads as Note.NOTE.
        syncContentValues.put(ContactsContract.Data.MIMETYPE, "vnd.com.genie9.gcloudbackup.syncid")
        syncContentValues.put(ContactsContract.Data.DATA1, syncId)

        operations.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValues(syncContentValues)
                .build()
        )

        try {
            Timber.d("=== EXECUTING BATCH OPERATION ===")
            Timber.d("Total operations to execute: ${operations.size}")
            operations.forEachIndexed { index, op ->
                Timber.d("Operation $index: ${op.uri}")
            }

            // If the batch throws, the catch below logs the error and returns null, so callers see
            // null rather than an exception.
            val results = context.contentResolver.applyBatch(
                ContactsContract.AUTHORITY,
                operations
            )
            // The raw contact insert's URI ends in the new ID, so a URI ending in /57 gives 57. A
            // missing or non-numeric segment gives null, which also skips the verification below.
            val rawId = results.firstOrNull()?.uri?.lastPathSegment?.toLongOrNull()
            Timber.d("Batch operation completed: ${results.size} results, rawContactId=$rawId")

            // Verify operation results
            results.forEachIndexed { index, result ->
                if (result.uri != null) {
                    Timber.d("Operation $index result: uri=${result.uri}, count=${result.count}")
                } else {
                    Timber.d("Operation $index result: NO URI, count=${result.count}")
                }
            }

            // Post-insert verification - query contacts provider to see if photo was actually inserted
            if (rawId != null) {
                Timber.d("=== POST-INSERT VERIFICATION ===")
                try {
                    // Counts the photo rows now attached to the new raw contact, only for the log.
                    // An error here does not change the return value.
                    val photoCursor = context.contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        arrayOf(ContactsContract.Data._ID),
                        "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
                        arrayOf(rawId.toString(), "vnd.android.cursor.item/photo"),
                        null
                    )

                    val photoCount = photoCursor?.use { it.count } ?: 0
                    Timber.d("Photo records found for rawContactId $rawId: $photoCount")
                } catch (e: Exception) {
                    Timber.e(e, "Error during post-insert verification")
                }
            }

            return rawId
        } catch (e: Exception) {
            Timber.e(e, "Failed to restore contact with sync ID: $syncId")
            Timber.e(e, "Exception details: ${e.message}")
            return null
        }
    }

    // Enhanced contacts query with account filter
    private fun getContactsWithNamesOptimized(): Cursor? {
        // Uses the same projection and account selection as queryContacts and returns raw-contact
        // rows only; display names are resolved later by extractContactDataOptimized. A thrown
        // query falls back to queryContacts.
        val projection = arrayOf(
            ContactsContract.RawContacts.CONTACT_ID,
            ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.RawContacts.VERSION,
            ContactsContract.RawContacts.ACCOUNT_NAME,
            ContactsContract.RawContacts._ID
        )

        return try {
            context.contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                projection,
                generateContactsQuery(), // Account filter
                null,
                null
            )
        } catch (e: Exception) {
            logError("Error querying contacts optimized", e)
            queryContacts()
        }
    }

    /**
     * OPTIMIZED: Extract basic contact data with bulk display name resolution
     */
    private suspend fun extractContactDataOptimized(cursor: Cursor): List<ContactBasicInfo> {
        // Walks the cursor from row 0 and keeps the first raw contact seen for each contact ID;
        // rows with a null contact ID are skipped. Cancellation is checked before each row, so a
        // cancelled scan returns only what was read. Every entry starts with a null displayName,
        // so all of them go to bulkFetchDisplayNames, and a contact missing from its result keeps
        // null.
        val contacts = mutableListOf<ContactBasicInfo>()
        val seenContactIds = mutableSetOf<String>()

        // Needs at least one row, which scan has already checked with moveToFirst; this call puts
        // the cursor back on row 0.
        cursor.moveToFirst()
        while (!isScanCancelled()) {
            val contactId =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID))
            val accountType =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE))
            val accountName =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME))
            val rawContactId =
                cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID))

            if (contactId != null && !seenContactIds.contains(contactId)) {
                seenContactIds.add(contactId)
                contacts.add(
                    ContactBasicInfo(
                        contactId = contactId,
                        accountType = accountType,
                        accountName = accountName,
                        rawContactId = rawContactId,
                        displayName = null
                    )
                )
            }

            // moveToNext returns false past the last row, which ends the loop, and a cancel
            // between rows also ends it.
            if (!cursor.moveToNext() || isScanCancelled()) break
        }

        // OPTIMIZATION: Bulk load display names for contacts that don't have them
        val contactsNeedingNames = contacts.filter { it.displayName.isNullOrBlank() }
        if (contactsNeedingNames.isNotEmpty()) {
            Timber.d("🔧 Bulk fetching names for ${contactsNeedingNames.size} contacts without display names")

            // One lookup covers every entry; the IDs are split into chunks inside
            // bulkFetchDisplayNames.
            val displayNamesMap = bulkFetchDisplayNames(contactsNeedingNames.map { it.contactId })

            // Update contacts with resolved display names
            for (i in contacts.indices) {
                val contact = contacts[i]
                if (contact.displayName.isNullOrBlank()) {
                    val resolvedName = displayNamesMap[contact.contactId]
                    // copy keeps the rest of the entry and only swaps in the resolved name, which
                    // may be null.
                    contacts[i] = contact.copy(displayName = resolvedName)
                }
            }
        }

        Timber.d("✅ Optimized extraction completed: ${contacts.size} unique contacts")
        return contacts
    }

    // Looks up display names for the given contact IDs in one query
    internal suspend fun bulkFetchDisplayNames(contactIds: List<String>): Map<String, String> =
        withContext(Dispatchers.Default) {
            // Sends the IDs in chunks of up to 999 bound arguments per query; for example, 2500
            // IDs make queries of 999, 999 and 502. Rows with a null ID or null name are left out
            // of the map.
            val displayNames = HashMap<String, String>()
            // An empty list returns an empty map without querying, since an empty IN () list would
            // not be valid SQL.
            if (contactIds.isEmpty()) return@withContext displayNames

            // One "?" per ID, e.g. three IDs give "?,?,?", bound in order from each chunk of
            // contactIds.
            for (idChunk in contactIds.chunked(999)) {
                val placeholders = idChunk.joinToString(",") { "?" }
                context.contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
                    "${ContactsContract.Contacts._ID} IN ($placeholders)",
                    idChunk.toTypedArray(),
                    null
                )?.use { cursor ->
                    val idIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
                    val nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
                    while (cursor.moveToNext()) {
                        val id = cursor.getString(idIndex) ?: continue
                        val name = cursor.getString(nameIndex) ?: continue
                        displayNames[id] = name
                    }
                }
            }
            displayNames
        }

    private suspend fun generateVCardsParallel(
        sortedContacts: List<ContactBasicInfo>
    ): Pair<String, String> = withContext(Dispatchers.Default) {
        // Loads all detail rows for every contact in one bulk query and resolves sync IDs in bulk.
        // It then builds cards in chunks, running each contact in its own async. awaitAll returns
        // results in chunk order, so cards are appended in sorted order no matter which finishes
        // first. A contact with no detail rows gets a null card and is left out. The second string
        // of the pair is built from syncMap, which is null here, so it comes back empty.
        val startTime = System.currentTimeMillis()

        // Bulk fetch all contact data
        val contactIds = sortedContacts.map { it.contactId.toLong() }
        // A single IN query over every contact ID, so all detail data, photos included, is held in
        // memory at once; the streaming path avoids this by fetching per chunk.
        val bulkContactData = bulkFetchAllContactData(contactIds)

        // Optionally pre-generate all sync IDs in bulk
        val rawContactIds = sortedContacts.map { it.rawContactId }
        // The sort in scan already resolved the same IDs, and this resolves them again for the
        // cards.
        val preGeneratedSyncIds = if (USE_BULK_SYNC_ID_GENERATION) {
            generateSyncIdsBulk(rawContactIds)
        } else {
            null
        }

        // Process contacts in configurable chunks
        val chunkSize = if (USE_PARALLEL_PHOTO_PROCESSING) PHOTO_PROCESSING_CHUNK_SIZE else 100
        // For example, 120 contacts with chunks of 50 give chunks of 50, 50 and 20.
        val chunks = sortedContacts.chunked(chunkSize)

        // Pre-sizes the builder at 2000 characters per contact, or 500 when photos are skipped;
        // 1000 contacts reserve 2,000,000 characters. This only affects allocation, not the
        // output.
        val estimatedVcardSize = sortedContacts.size * if (SKIP_PHOTOS_FOR_PERFORMANCE) 500 else 2000
        val vCardContent = StringBuilder(estimatedVcardSize)
        val syncIdMapping = StringBuilder(estimatedVcardSize / 2)
        var processedCount = 0

        // Photo tracking for debugging
        var contactsWithPhotos = 0
        var chunkNumber = 0

        for (chunk in chunks) {
            // Cancellation is checked between chunks only; a chunk that has started finishes.
            if (isScanCancelled()) break

            // Process chunk in parallel
            val chunkResults = coroutineScope {
                chunk.map { contact ->
                    async {
                        val vCard = generateVCardOptimized(
                            contact, bulkContactData[contact.contactId.toLong()],
                            !SKIP_PHOTOS_FOR_PERFORMANCE && USE_PARALLEL_PHOTO_PROCESSING, preGeneratedSyncIds
                        )

                        // contactsWithPhotos only feeds progress text and logs and has no effect
                        // on the output.
                        if (!SKIP_PHOTOS_FOR_PERFORMANCE && bulkContactData[contact.contactId.toLong()]?.photoData != null) {
                            contactsWithPhotos++
                        }

                        val syncMap: String? = null

                        Pair(vCard, syncMap)
                    }
                }.awaitAll()
            }

            // Append results
            chunkResults.forEach { (vCard, syncMapping) ->
                vCard?.let { vCardContent.append(it) }
                syncMapping?.let { syncIdMapping.append(it) }
            }

            // Counts the whole chunk, including contacts whose card was null.
            processedCount += chunk.size

            updateProgress(
                ScanPhase.PROCESSING,
                "Processed ${processedCount}/${sortedContacts.size} contacts (${contactsWithPhotos} with photos)"
            )

            chunkNumber++
            if (chunkNumber % 10 == 0) {
                val elapsed = System.currentTimeMillis() - startTime
                val avgTimePerContact = elapsed / processedCount
                Timber.d("📈 Parallel processing: ${processedCount}/${sortedContacts.size} contacts - Avg: ${avgTimePerContact}ms per contact - Photos: $contactsWithPhotos")
            }
        }

        val totalTime = System.currentTimeMillis() - startTime
        Timber.d("⏱️ OPTIMIZED VCard generation took: ${totalTime}ms total")
        Timber.d("📊 Photo statistics: $contactsWithPhotos/${sortedContacts.size} contacts have photos")

        return@withContext Pair(vCardContent.toString(), syncIdMapping.toString())
    }

    /**
     * Truncates the output and hash files, then works through the contacts in chunks of 2000. For
     * each chunk it loads that chunk's detail rows and builds, per contact, a full card with photo
     * and a hash card without photo. It appends each kind to its file and feeds the hash text into
     * the caller's digest. Only one chunk's detail data is held at a time. Returns the contacts
     * handled and how many had photo data.
     */
    private suspend fun generateVCardsStreaming(
        sortedContacts: List<ContactBasicInfo>,
        syncIdMap: Map<Long, String>,
        mdHashCalculator: java.security.MessageDigest
    ): Pair<Int, Int> {
        return withContext(Dispatchers.Default) {
            val startTime = System.currentTimeMillis()
            
            // Clear files before starting
            clearFile(outputFile)
            val hashFile = java.io.File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_hash.txt")
            clearFile(hashFile)
            
            Timber.d("\ud83c\udf0a STREAMING VCard generation started for ${sortedContacts.size} contacts (chunk size: $STREAMING_CHUNK_SIZE)")
            
            var totalProcessed = 0
            var totalWithPhotos = 0
            
            // Process in streaming chunks to avoid loading all contact data at once
            for ((chunkIndex, chunk) in sortedContacts.chunked(STREAMING_CHUNK_SIZE).withIndex()) {
                // Cancellation is checked before each chunk, so a cancel leaves both files holding
                // the chunks already written.
                if (isScanCancelled()) {
                    Timber.d("\ud83d\uded1 Streaming cancelled at chunk ${chunkIndex + 1}/${(sortedContacts.size + STREAMING_CHUNK_SIZE - 1) / STREAMING_CHUNK_SIZE}")
                    break
                }
                
                // Bulk fetch contact data for this chunk only
                val chunkContactIds = chunk.map { it.contactId.toLong() }
                val chunkContactData = bulkFetchAllContactData(chunkContactIds)
                
                // Generate vCard data for this chunk with optional parallel processing
                val chunkResults = if (USE_PARALLEL_PHOTO_PROCESSING && chunk.size > 10) {
                    // Use parallel processing for larger chunks
                    coroutineScope {
                        // Chunks of more than 10 contacts run one async per contact. awaitAll
                        // keeps chunk order, so both branches emit cards in the same order and the
                        // digest sees the same bytes.
                        chunk.map { contactInfo ->
                            async(Dispatchers.Default) {
                                val contactData = chunkContactData[contactInfo.contactId.toLong()]
                                
                                // Generate both versions
                                val fullVCard = generateVCardOptimized(contactInfo, contactData, true, syncIdMap)
                                // The hash card is the same card built with includePhoto false, so
                                // a photo change alone does not change the digest or the hash
                                // file.
                                val hashVCard = generateVCardOptimized(contactInfo, contactData, false, syncIdMap)
                                
                                // Return in the same order as sequential processing
                                Triple(fullVCard, hashVCard, contactData?.photoData != null)
                            }
                        }.awaitAll()
                    }
                } else {
                    // Sequential processing for smaller chunks or when parallel disabled
                    chunk.map { contactInfo ->
                        val contactData = chunkContactData[contactInfo.contactId.toLong()]
                        
                        // Generate both full and hash versions
                        val fullVCard = generateVCardOptimized(contactInfo, contactData, true, syncIdMap)
                        val hashVCard = generateVCardOptimized(contactInfo, contactData, false, syncIdMap)
                        
                        // Return in the same order as parallel processing
                        Triple(fullVCard, hashVCard, contactData?.photoData != null)
                    }
                }
                
                // Write chunk to files immediately (streaming)
                val fullVCardBuilder = StringBuilder()
                val hashVCardBuilder = StringBuilder()
                var chunkWithPhotos = 0
                
                chunkResults.forEach { (fullVCard, hashVCard, hasPhoto) ->
                    fullVCard?.let { fullVCardBuilder.append(it) }
                    hashVCard?.let { hashVCardBuilder.append(it) }
                    if (hasPhoto) chunkWithPhotos++
                }
                
                // Append chunk to files immediately (streaming write)
                if (fullVCardBuilder.isNotEmpty()) {
                    // Each chunk's cards go to disk in one append, so a failed append is only
                    // logged and the file lacks that chunk.
                    appendToFile(fullVCardBuilder.toString(), outputFile)
                }
                if (hashVCardBuilder.isNotEmpty()) {
                    val hashContent = hashVCardBuilder.toString()
                    // Feeds the digest the same UTF-8 bytes that appendToFile writes to the hash
                    // file, in the same chunk order.
                    mdHashCalculator.update(hashContent.toByteArray(Charsets.UTF_8))
                    appendToFile(hashContent, hashFile)
                }
                
                // Clear chunk data immediately to free memory
                chunkContactData.values.forEach { contactData ->
                    contactData.photoData = null
                    // Empties the per-contact lists once both cards are built, so their memory can
                    // be released before the next chunk. nameData and events are left as they are.
                    contactData.phoneNumbers.clear()
                    contactData.emails.clear()
                    contactData.addresses.clear()
                    contactData.organizations.clear()
                    contactData.notes.clear()
                    contactData.websites.clear()
                }
                
                totalProcessed += chunk.size
                totalWithPhotos += chunkWithPhotos
                
                updateProgress(ScanPhase.PROCESSING, "Processed $totalProcessed/${sortedContacts.size} contacts ($totalWithPhotos with photos)")
                
                // Progress logging every 5 chunks and on the last chunk
                if ((chunkIndex + 1) % 5 == 0 || chunkIndex == (sortedContacts.size + STREAMING_CHUNK_SIZE - 1) / STREAMING_CHUNK_SIZE - 1) {
                    // Logs every fifth chunk and the last one. The last index is ceil(n/2000) - 1;
                    // for example, 5001 contacts give 3 chunks, so the last index is 2.
                    val elapsed = System.currentTimeMillis() - startTime
                    val avgTimePerContact = if (totalProcessed > 0) elapsed / totalProcessed else 0L
                    val memInfo = Runtime.getRuntime()
                    // Used heap in whole megabytes; 50,000,000 bytes show as 47.
                    val usedMB = (memInfo.totalMemory() - memInfo.freeMemory()) / (1024 * 1024)
                    val maxMB = memInfo.maxMemory() / (1024 * 1024)
                    
                    val totalChunks = (sortedContacts.size + STREAMING_CHUNK_SIZE - 1) / STREAMING_CHUNK_SIZE
                    val chunkNum = chunkIndex + 1
                    Timber.d("\ud83c\udf0a STREAMING chunk $chunkNum/$totalChunks: $totalProcessed/${sortedContacts.size} contacts, ${avgTimePerContact}ms/contact, Memory: ${usedMB}MB/${maxMB}MB")
                }
            }
            
            val endTime = System.currentTimeMillis()
            
            Timber.d("\ud83c\udf0a STREAMING VCard generation completed: ${endTime - startTime}ms total")
            Timber.d("\ud83d\udcca Photo statistics: $totalWithPhotos/${sortedContacts.size} contacts have photos")
            
            Timber.d("\u2705 Written VCF file: ${outputFile.absolutePath}")
            Timber.d("\u2705 Written hash file: ${hashFile.absolutePath}")
            
            Pair(totalProcessed, totalWithPhotos)
        }
    }

    // Loads the detail rows of the given contacts, keyed by contact id
    internal suspend fun bulkFetchAllContactData(contactIds: List<Long>): Map<Long, ContactDetailData> {
        // Reads every data column for all given contact IDs in one IN query and groups the rows
        // into a ContactDetailData per contact; contacts with no rows get no entry. A later name
        // row replaces an earlier one, while the first photo row that yields data is kept. Null
        // notes and events rejected by extractEventData are skipped.
        return withContext(Dispatchers.Default) {
            val contactDataMap = HashMap<Long, ContactDetailData>()
            if (contactIds.isEmpty()) return@withContext contactDataMap
            
            // One ? per contact ID; unlike bulkFetchDisplayNames, the list is not split, so all
            // IDs are bound in a single query.
            val placeholders = contactIds.joinToString(",") { "?" }
            val selectionArgs = contactIds.map { it.toString() }.toTypedArray()
            context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "${ContactsContract.Data.CONTACT_ID} IN ($placeholders)",
                selectionArgs,
                null
            )?.use { cursor ->
                val contactIdColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID)
                val mimeTypeColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)
                while (cursor.moveToNext()) {
                    val contactData = contactDataMap.getOrPut(cursor.getLong(contactIdColumn)) { ContactDetailData() }
                    when (cursor.getString(mimeTypeColumn)) {
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ->
                            contactData.nameData = extractNameData(cursor)
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE ->
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE))
                                ?.let { contactData.notes.add(NoteData(it)) }
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE ->
                            contactData.phoneNumbers.add(extractPhoneData(cursor))
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE ->
                            contactData.emails.add(extractEmailData(cursor))
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE ->
                            contactData.addresses.add(extractAddressData(cursor))
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE ->
                            contactData.organizations.add(extractOrganizationData(cursor))
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE ->
                            contactData.websites.add(extractWebsiteData(cursor))
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE ->
                            extractEventData(cursor, cursor.getLong(contactIdColumn))?.let { contactData.events.add(it) }
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                            // Later photo rows are tried only while no earlier row has produced
                            // usable photo data.
                            if (contactData.photoData == null) contactData.photoData = extractPhotoData(cursor)
                        }
                    }
                }
            }
            contactDataMap
        }
    }

    /**
     * Reads all name parts by column name and turns nulls into empty strings, so appendNameData
     * always writes a five-part N line.
     */
    private fun extractNameData(nameCursor: Cursor): NameData {
        val given = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)) ?: ""
        val middle = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)) ?: ""
        val family = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)) ?: ""
        val prefix = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX)) ?: ""
        val suffix = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)) ?: ""
        val phoneticGiven = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)) ?: ""
        val phoneticMiddle = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)) ?: ""
        val phoneticFamily = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)) ?: ""

        return NameData(given, family, middle, prefix, suffix, phoneticGiven, phoneticMiddle, phoneticFamily)
    }

    
    /**
     * Builds a card from pre-fetched data, with no data-row queries. Returns null when the contact
     * has no data or anything throws. The sync ID comes from syncIdMap when it holds the raw
     * contact, otherwise from getOrCreateSyncId, which queries the provider. Lines follow a fixed
     * order, and the hash content and the streaming digest depend on that order. One itemCount is
     * shared, so item numbers are unique within the card.
     */
    internal fun generateVCardOptimized(
        contactInfo: ContactBasicInfo, 
        contactData: ContactDetailData?,
        includePhoto: Boolean = true,
        syncIdMap: Map<Long, String>? = null
    ): String? {
        return try {
            if (contactData == null) {
                return null
            }
            
            // 512 characters is only a starting capacity; the builder grows as needed, for example
            // for photo data.
            val vCard = java.lang.StringBuilder(512) // Pre-allocate reasonable capacity
            var itemCount = 0
            
            vCard.append("BEGIN:VCARD\r\n")
            vCard.append("VERSION:3.0\r\n")
            
                // Add sync identifier first
                val syncId = syncIdMap?.get(contactInfo.rawContactId) 
                    ?: getOrCreateSyncId(contactInfo.rawContactId)
            
                vCard.append("X-IRMC-LUID:${syncId}\r\n")
                
                // Add display name
                if (!contactInfo.displayName.isNullOrEmpty()) {
                    vCard.append("FN:${contactInfo.displayName}\r\n")
                }

            // Add account type and name
            if (!contactInfo.accountType.isNullOrEmpty()) {
                vCard.append("X-ACCOUNTTYPE:${contactInfo.accountType}\r\n")
            }
            if (!contactInfo.accountName.isNullOrEmpty()) {
                vCard.append("X-ACCOUNTNAME:${contactInfo.accountName}\r\n")
            }
            
            // Add name components
            contactData.nameData?.let { nameData ->
                appendNameData(vCard, nameData)
            }
            
            // Add phone numbers
            for (phone in contactData.phoneNumbers) {
                // Each helper returns the counter after any itemN line it wrote; the updated
                // counter is passed on to the email, address, website and event lines.
                itemCount = appendPhoneData(vCard, phone, itemCount)
            }
            
            // Add email addresses
            for (email in contactData.emails) {
                itemCount = appendEmailData(vCard, email, itemCount)
            }
            
            // Add addresses
            for (address in contactData.addresses) {
                itemCount = appendAddressData(vCard, address, itemCount)
            }
            
            // Add organization
            for (org in contactData.organizations) {
                // Every organization row writes its own ORG and TITLE lines, so two rows give two
                // of each.
                appendOrganizationData(vCard, org)
            }
            
            // Add notes
            for (note in contactData.notes) {
                appendNoteData(vCard, note)
            }
            
            // Add websites
            for (website in contactData.websites) {
                itemCount = appendWebsiteData(vCard, website, itemCount)
            }
            
            // Add events
            for (event in contactData.events) {
                itemCount = appendEventData(vCard, event, itemCount)
            }
            
            // Add photo data unless photos are skipped
            if (includePhoto && !SKIP_PHOTOS_FOR_PERFORMANCE) {
                // Photos are written only when the caller asks for them and photos are not
                // globally skipped; the streaming hash card passes false.
                contactData.photoData?.let { photoData ->

                    appendPhotoData(vCard, photoData)
                }
            }
            

            vCard.append("END:VCARD\r\n")
            vCard.toString()
        } catch (e: Exception) {
            logError("Error generating optimized vCard for contact ${contactInfo.contactId}", e)
            null
        }
    }

    internal fun extractPhoneData(cursor: Cursor): PhoneData {
        val number = cursor.getString(
            cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
        ) ?: ""
        val type = cursor.getInt(
            cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)
        )
        // The label is read only for custom-type numbers. Each call also writes the number, type
        // and label to the debug log.
        val label = readPhoneLabel(cursor, type)
        Timber.d("contact phone data \n number : $number \n type : $type \n label : $label")
        return PhoneData(number, type, label)
    }

    /**
     * Returns the LABEL value only for TYPE_CUSTOM rows whose cursor has that column with
     * non-blank text. Every other case gives null, which the append helpers turn into a standard
     * typed line.
     */
    private fun readPhoneLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }

    /**
     * Same rule as readPhoneLabel, applied to email rows and the Email columns.
     */
    private fun readEmailLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }

    /**
     * Same rule as readPhoneLabel, applied to postal rows and the StructuredPostal columns.
     */
    private fun readAddressLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }

    /**
     * Same rule as readPhoneLabel, applied to website rows and the Website columns.
     */
    private fun readWebsiteLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }
    
    internal fun extractEmailData(cursor: Cursor): EmailData {
        // A null address becomes an empty string, which appendEmailVcardLines skips without
        // writing a line.
        val address = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)) ?: ""
        val type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE))
        val label = readEmailLabel(cursor, type)
        return EmailData(address, type, label)
    }
    
    internal fun extractAddressData(cursor: Cursor): AddressData {
        val formattedAddress = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)) ?: ""
        // The type is read once and reused for the label lookup, so only custom addresses carry a
        // label.
        val type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE))
        return AddressData(
            formattedAddress = formattedAddress,
            type = type,
            street = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET)) ?: "",
            poBox = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)) ?: "",
            neighborhood = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)) ?: "",
            city = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY)) ?: "",
            region = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION)) ?: "",
            postcode = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)) ?: "",
            country = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)) ?: "",
            label = readAddressLabel(cursor, type)
        )
    }
    
    internal fun extractOrganizationData(cursor: Cursor): OrganizationData {
        return OrganizationData(
            company = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY)) ?: "",
            title = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE)) ?: ""
        )
    }
    
    /**
     * A null note becomes empty text, for which appendNoteData writes nothing.
     */
    internal fun extractNoteData(cursor: Cursor): NoteData {
        return NoteData(
            note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE)) ?: ""
        )
    }
    
    internal fun extractWebsiteData(cursor: Cursor): WebsiteData {
        val url = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL)) ?: ""
        // TYPE_CUSTOM = 0 for custom URL
        val typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)
        // If the cursor has no TYPE column, the URL is treated as TYPE_OTHER and gets no label.
        val type = if (typeColumn >= 0) {
            cursor.getInt(typeColumn)
        } else {
            ContactsContract.CommonDataKinds.Website.TYPE_OTHER
        }
        val label = readWebsiteLabel(cursor, type)
        return WebsiteData(url, type, label)
    }
    
    /**
     * Returns null for a missing date column, an empty date, or a type other than birthday,
     * anniversary, other or custom. Only custom events carry a label. Exceptions are logged as
     * warnings and also give null.
     */
    internal fun extractEventData(cursor: Cursor, contactId: Long): EventData? {
        return try {
            // Get START_DATE (data1) - ContactsContract.CommonDataKinds.Event column
            val dateColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
            if (dateColumn == -1) {
                Timber.w("Event START_DATE column not found in cursor for contact $contactId")
                return null
            }
            
            val date = cursor.getString(dateColumn)
            if (date.isNullOrEmpty()) {
                return null  // No date value
            }
            
            // Get TYPE (data2) - Event type (BIRTHDAY, ANNIVERSARY, etc.)
            val typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)
            // A null or missing TYPE becomes TYPE_BIRTHDAY, so the event is later written as a
            // BDAY line.
            val type = if (typeColumn != -1 && !cursor.isNull(typeColumn)) {
                cursor.getInt(typeColumn)
            } else {
                // If TYPE is missing, assume it's a birthday
                Timber.d("Event TYPE is null/missing for contact $contactId, treating as birthday. Date: $date")
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
            }
            
            // Handle unknown/custom types gracefully
            return when (type) {
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY,
                ContactsContract.CommonDataKinds.Event.TYPE_OTHER -> {
                    // Standard event types - include them
                    EventData(date, type, null)
                }
                ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM -> {
                    // Custom types have a LABEL column
                    val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL)
                    // A null or blank label gives null, so a custom event without a label is
                    // written as an X-ABDATE line with no X-ABLabel.
                    val label = if (labelColumn != -1 && !cursor.isNull(labelColumn)) {
                        cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
                    } else {
                        null
                    }
                    EventData(date, type, label)
                }
                else -> {
                    // Unknown type - skip it
                    Timber.d("Skipping unknown event type for contact $contactId. Type: $type, Date: $date")
                    null
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "Error extracting event for contact $contactId")
            null
        }
    }
    
    /**
     * Chooses one photo per photo row: a cache entry under its key, else the full-size display
     * photo through PHOTO_FILE_ID, else the thumbnail blob in the PHOTO column. The chosen bytes
     * must pass the size checks and are then cached under the same key. A failed check or an
     * exception gives null.
     */
    internal fun extractPhotoData(cursor: Cursor): PhotoData? {
        try {
            // Get photo file ID
            val photoFileId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID))
            // The key is the photo file ID when one exists, otherwise thumbnail_<contactId>; for
            // example, a row without a file ID for contact 12 uses thumbnail_12.
            val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.CONTACT_ID))
            
            // Check cache first
            val cacheKey = photoFileId ?: "thumbnail_$contactId"
            if (USE_PHOTO_CACHE && photoCache?.containsKey(cacheKey) == true) {
                // An empty cached array is ignored and the photo is read again.
                val cachedPhoto = photoCache!![cacheKey]
                if (cachedPhoto != null && cachedPhoto.isNotEmpty()) {
                    Timber.d("📷 Using cached photo: ${cachedPhoto.size} bytes")
                    return PhotoData(cachedPhoto)
                }
            }
            
            // Try to get high-quality photo first
            val highQualityPhoto = if (photoFileId != null) {
                try {
                    // A non-numeric file ID is logged and treated as having no display photo, so
                    // the thumbnail is used instead.
                    getHighQualityPhoto(photoFileId.toLong())
                } catch (e: NumberFormatException) {
                    Timber.w("Invalid photoFileId format: $photoFileId")
                    null
                }
            } else null
            
            // Get thumbnail as fallback
            val thumbnailPhoto = if (highQualityPhoto == null) {
                // thumbnailPhoto ends up holding the display photo when one was read, and this
                // blob otherwise; the checks below apply to whichever it holds.
                val thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO))
                if (thumbnail != null && thumbnail.isNotEmpty()) {
                    Timber.d("📷 Using thumbnail photo (fallback): ${thumbnail.size} bytes")
                    thumbnail
                } else null
            } else {
                Timber.d("📷 Using high-quality DisplayPhoto: ${highQualityPhoto.size} bytes")
                highQualityPhoto
            }
            
            // Smart photo processing for thumbnails
            if (thumbnailPhoto != null && thumbnailPhoto.isNotEmpty()) {
                if (USE_SMART_PHOTO_PROCESSING) {
                    // Skip only very tiny thumbnails (placeholder-like)
                    if (thumbnailPhoto.size < MIN_PHOTO_SIZE_BYTES) {
                        // With smart processing on, a photo is dropped when it is under 100 bytes
                        // or over 524288 bytes; for example, an 80-byte blob and a 600,000-byte
                        // blob both give null.
                        Timber.d("⚠️ Skipping tiny photo: ${thumbnailPhoto.size} bytes (min: $MIN_PHOTO_SIZE_BYTES)")
                        return null
                    }
                    
                    // Skip only very large photos
                    if (thumbnailPhoto.size > MAX_PHOTO_SIZE_BYTES) {
                        Timber.d("⚠️ Skipping oversized photo: ${thumbnailPhoto.size} bytes (limit: $MAX_PHOTO_SIZE_BYTES)")
                        return null
                    }
                } else {
                    // Plain size check
                    if (thumbnailPhoto.size > MAX_PHOTO_SIZE_BYTES) {
                        Timber.d("⚠️ Skipping oversized photo: ${thumbnailPhoto.size} bytes (limit: $MAX_PHOTO_SIZE_BYTES)")
                        return null
                    }
                }
                
                // Cache the processed photo
                if (USE_PHOTO_CACHE) {
                    // Only photos that passed the checks are cached, so a rejected photo is read
                    // and checked again on the next call.
                    photoCache?.put(cacheKey, thumbnailPhoto)
                }
                
                // Return the processed photo
                Timber.d("📷 Processed photo: ${thumbnailPhoto.size} bytes")
                return PhotoData(thumbnailPhoto)
            }
            
            return null
        } catch (e: Exception) {
            Timber.e(e, "Error extracting photo data")
            return null
        }
    }
    
    private fun getHighQualityPhoto(photoFileId: Long): ByteArray? {
        // Reads the full-size photo for a file ID from DisplayPhoto.CONTENT_URI and caches it
        // under hq_<id>. A photo over 524288 bytes, a stream that can't be opened, or any
        // exception gives null. The whole stream is read into memory before the size check.
        val cacheKey = "hq_$photoFileId"
        
        return try {
            // Check cache first
            if (USE_PHOTO_CACHE && photoCache?.containsKey(cacheKey) == true) {
                val cachedPhoto = photoCache!![cacheKey]
                if (cachedPhoto != null && cachedPhoto.isNotEmpty()) {
                    Timber.d("📷 Using cached high-quality photo: ${cachedPhoto.size} bytes")
                    return cachedPhoto
                }
            }
            
            val photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId)
            val inputStream: InputStream? = context.contentResolver.openInputStream(photoUri)
            
            if (inputStream != null) {
                val photoBytes = inputStream.use { it.readBytes() }
                
                // Skip photos above the size limit
                if (photoBytes.size > MAX_PHOTO_SIZE_BYTES) {
                    Timber.d("⚠️ Skipping oversized high-quality photo: ${photoBytes.size} bytes")
                    return null
                }
                
                // Cache the photo
                if (USE_PHOTO_CACHE) {
                    photoCache?.put(cacheKey, photoBytes)
                }
                
                Timber.d("📷 Retrieved high-quality photo: ${photoBytes.size} bytes")
                photoBytes
            } else {
                Timber.w("Failed to open input stream for photoFileId: $photoFileId")
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "Error retrieving high-quality photo for photoFileId: $photoFileId")
            null
        }
    }
    
    /**
     * The N line always has five parts in the order family;given;middle;prefix;suffix, so given
     * Ann and family Lee give N:Lee;Ann;;; and phonetic lines appear only for non-empty parts.
     */
    private fun appendNameData(vcard: StringBuilder, nameData: NameData) {
        // Structured name line: family;given;middle;prefix;suffix
        vcard.append("N:${nameData.familyName};${nameData.givenName};${nameData.middleName};${nameData.prefix};${nameData.suffix}\r\n")
        
        // Add phonetic names if present
        if (!nameData.phoneticGiven.isNullOrEmpty()) {
            vcard.append("X-PHONETIC-FIRST-NAME:${nameData.phoneticGiven}\r\n")
        }
        if (!nameData.phoneticMiddle.isNullOrEmpty()) {
            vcard.append("X-PHONETIC-MIDDLE-NAME:${nameData.phoneticMiddle}\r\n")
        }
        if (!nameData.phoneticFamily.isNullOrEmpty()) {
            vcard.append("X-PHONETIC-LAST-NAME:${nameData.phoneticFamily}\r\n")
        }
    }
    
    private fun appendPhoneData(vcard: StringBuilder, phoneData: PhoneData, itemCounter: Int): Int {
        return appendPhoneVcardLines(vcard, phoneData.number, phoneData.type, phoneData.label, itemCounter)
    }
    
    /**
     * A custom type with a non-blank label takes the next item number and writes itemN.TEL and
     * itemN.X-ABLabel. For example, counter 2 and label Boat give item3.TEL:<number> and
     * item3.X-ABLabel:Boat, and the method returns 3. Any other type writes one TEL line and
     * returns the counter unchanged; an empty number writes nothing.
     */
    private fun appendPhoneVcardLines(vcard: StringBuilder, number: String, type: Int, label: String?, itemCounter: Int): Int {
        var incremented = itemCounter
        if (number.isEmpty()) return incremented
        
        // For custom labels (TYPE_CUSTOM = 0), preserve label via item.X-ABLabel
        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM && !label.isNullOrBlank()) {
            incremented++
            vcard.append("item").append(incremented).append(".TEL:").append(number).append("\r\n")
            vcard.append("item").append(incremented).append(".X-ABLabel:").append(escapeVcardText(label)).append("\r\n")
            return incremented
        }
        
        // For standard types, use the appropriate TYPE parameter
        vcard.append("TEL")
        
        // A custom type without a label, TYPE_OTHER and any unmapped type all end in ;VOICE.
        when (type) {
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> vcard.append(";HOME")
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> vcard.append(";CELL")
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> vcard.append(";WORK")
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK -> vcard.append(";WORK;FAX")
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME -> vcard.append(";HOME;FAX")
            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER -> vcard.append(";PAGER")
            ContactsContract.CommonDataKinds.Phone.TYPE_MAIN -> vcard.append(";PREF")
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE -> vcard.append(";WORK;CELL")
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER -> vcard.append(";WORK;PAGER")
            ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK -> vcard.append(";CALLBACK")
            ContactsContract.CommonDataKinds.Phone.TYPE_CAR -> vcard.append(";CAR")
            ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN -> vcard.append(";WORK;PREF")
            ContactsContract.CommonDataKinds.Phone.TYPE_ISDN -> vcard.append(";ISDN")
            ContactsContract.CommonDataKinds.Phone.TYPE_MMS -> vcard.append(";MSG")
            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX -> vcard.append(";FAX")
            ContactsContract.CommonDataKinds.Phone.TYPE_RADIO -> vcard.append(";RADIO")
            ContactsContract.CommonDataKinds.Phone.TYPE_TELEX -> vcard.append(";TLX")
            else -> vcard.append(";VOICE") // OTHER or unknown
        }
        
        vcard.append(':').append(number).append("\r\n")
        return incremented
    }
    
    /**
     * Escapes commas, semicolons and backslashes with a backslash, turns a line feed into the two
     * characters \n, and drops carriage returns. For example, "Home, Office;A" followed by a line
     * feed and "B" becomes "Home\, Office\;A\nB". In this class only X-ABLabel values go through
     * it.
     */
    private fun escapeVcardText(value: String): String {
        val sb = StringBuilder(value.length)
        for (i in value.indices) {
            when (val c = value[i]) {
                ',' -> sb.append("\\,")
                ';' -> sb.append("\\;")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> {}
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
    
    private fun appendEmailData(vcard: StringBuilder, emailData: EmailData, itemCounter: Int): Int {
        return appendEmailVcardLines(vcard, emailData.address, emailData.type, emailData.label, itemCounter)
    }
    
    /**
     * Uses the same numbering rule as appendPhoneVcardLines. Standard types map to HOME, CELL,
     * WORK or OTHER, and any other type, including a custom one without a label, is written as
     * OTHER.
     */
    private fun appendEmailVcardLines(vcard: StringBuilder, address: String, type: Int, label: String?, itemCounter: Int): Int {
        var incremented = itemCounter
        if (address.isEmpty()) return incremented
        
        // For custom labels (TYPE_CUSTOM = 0), preserve label via item.X-ABLabel
        if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM && !label.isNullOrBlank()) {
            incremented++
            vcard.append("item").append(incremented).append(".EMAIL:").append(address).append("\r\n")
            vcard.append("item").append(incremented).append(".X-ABLabel:").append(escapeVcardText(label)).append("\r\n")
            return incremented
        }
        
        // For standard types, use the appropriate TYPE parameter
        vcard.append("EMAIL")
        
        when (type) {
            ContactsContract.CommonDataKinds.Email.TYPE_HOME -> vcard.append(";HOME")
            ContactsContract.CommonDataKinds.Email.TYPE_MOBILE -> vcard.append(";CELL")
            ContactsContract.CommonDataKinds.Email.TYPE_WORK -> vcard.append(";WORK")
            ContactsContract.CommonDataKinds.Email.TYPE_OTHER -> vcard.append(";OTHER")
            else -> vcard.append(";OTHER") // Default fallback
        }
        
        vcard.append(':').append(address).append("\r\n")
        return incremented
    }


    /**
     * formattedAddress is used only for an optional LABEL line and for duplicate checks in
     * processContactData. The other parts fill ADR, and label is set only for labeled custom
     * addresses.
     */
    internal data class AddressData(
        val formattedAddress: String,
        val type: Int,
        val street: String,
        val poBox: String,
        val neighborhood: String,
        val city: String,
        val region: String,
        val postcode: String,
        val country: String,
        val label: String?
    )

    /**
     * ADR parts are ordered PO box;neighborhood;street;city;region;postcode;country; for example,
     * street 1 Main St and city Springfield give ;;1 Main St;Springfield;;;. A labeled custom
     * address takes the next item number. Every other address writes ADR;HOME, ADR;WORK or
     * ADR;OTHER without numbering. A LABEL line follows whenever the formatted address is
     * non-empty and differs from the joined value.
     */
    private fun appendAddressData(vcard: StringBuilder, address: AddressData, addrCounter: Int): Int {
        val adrValue = "${address.poBox};${address.neighborhood};${address.street};${address.city};${address.region};${address.postcode};${address.country}"

        return when (address.type) {
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM -> {
                val label = address.label
                if (!label.isNullOrBlank()) {
                    val itemNum = addrCounter + 1
                    vcard.append("item${itemNum}.ADR:$adrValue\r\n")
                    vcard.append("item${itemNum}.X-ABLabel:${escapeVcardText(label)}\r\n")
                    if (address.formattedAddress.isNotEmpty() && address.formattedAddress != adrValue) {
                        vcard.append("LABEL:${address.formattedAddress}\r\n")
                    }
                    itemNum
                } else {
                    // An unlabeled custom address lands here, and since its type is TYPE_CUSTOM
                    // the inner when writes ;OTHER.
                    vcard.append("ADR")
                    when (address.type) {
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME -> vcard.append(";HOME")
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK -> vcard.append(";WORK")
                        else -> vcard.append(";OTHER")
                    }
                    vcard.append(":$adrValue\r\n")
                    if (address.formattedAddress.isNotEmpty() && address.formattedAddress != adrValue) {
                        vcard.append("LABEL:${address.formattedAddress}\r\n")
                    }
                    addrCounter
                }
            }
            else -> {
                vcard.append("ADR")
                when (address.type) {
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME -> vcard.append(";HOME")
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK -> vcard.append(";WORK")
                    else -> vcard.append(";OTHER")
                }
                vcard.append(":$adrValue\r\n")
                if (address.formattedAddress.isNotEmpty() && address.formattedAddress != adrValue) {
                    vcard.append("LABEL:${address.formattedAddress}\r\n")
                }
                addrCounter
            }
        }
    }

    private fun appendOrganizationData(vcard: StringBuilder, orgData: OrganizationData) {
        if (orgData.company.isNotEmpty()) {
            vcard.append("ORG:${orgData.company}\r\n")
        }
        if (orgData.title.isNotEmpty()) {
            vcard.append("TITLE:${orgData.title}\r\n")
        }
    }

    /**
     * Empty notes write nothing; each non-empty note is its own NOTE line, with no escaping of its
     * text.
     */
    private fun appendNoteData(vcard: StringBuilder, noteData: NoteData) {
        if (noteData.note.isNotEmpty()) {
            vcard.append("NOTE:${noteData.note}\r\n")
        }
    }

    private fun appendWebsiteData(vcard: StringBuilder, webData: WebsiteData, webCounter: Int): Int {
        return appendWebsiteVcardLines(vcard, webData.website, webData.type, webData.label, webCounter)
    }

    /**
     * Only a custom type with a non-blank label uses up an item number, writing itemN.URL and
     * itemN.X-ABLabel; every other URL is a plain URL line. An empty URL writes nothing and
     * returns the counter unchanged.
     */
    private fun appendWebsiteVcardLines(
        vcard: StringBuilder,
        website: String,
        websiteType: Int,
        websiteLabel: String?,
        webCounter: Int
    ): Int {
        if (website.isEmpty()) {
            return webCounter
        }
        return when (websiteType) {
            CommonDataKinds.Website.TYPE_CUSTOM -> {
                val label = websiteLabel
                if (!label.isNullOrBlank()) {
                    val itemNum = webCounter + 1
                    vcard.append("item${itemNum}.URL:$website\r\n")
                    vcard.append("item${itemNum}.X-ABLabel:${escapeVcardText(label)}\r\n")
                    itemNum
                } else {
                    vcard.append("URL:$website\r\n")
                    webCounter
                }
            }
            else -> {
                vcard.append("URL:$website\r\n")
                webCounter
            }
        }
    }

    /**
     * Birthdays become BDAY and anniversaries ANNIVERSARY, with the stored date text unchanged and
     * no item number. Every other type writes itemN.X-ABDATE and takes the next number, adding
     * itemN.X-ABLabel only for labeled custom events. For example, counter 3 and a TYPE_OTHER
     * event give item4.X-ABDATE:<date> and return 4.
     */
    private fun appendEventData(vcard: StringBuilder, eventData: EventData, eventCounter: Int): Int {
        if (eventData.date.isEmpty()) {
            return eventCounter
        }

        return when (eventData.type) {
            CommonDataKinds.Event.TYPE_BIRTHDAY -> {
                vcard.append("BDAY:${eventData.date}\r\n")
                eventCounter
            }
            CommonDataKinds.Event.TYPE_ANNIVERSARY -> {
                vcard.append("ANNIVERSARY:${eventData.date}\r\n")
                eventCounter
            }
            else -> {
                // Other event types are written as numbered X-ABDATE items
                val itemNum = eventCounter + 1
                vcard.append("item${itemNum}.X-ABDATE:${eventData.date}\r\n")
                if (eventData.type == CommonDataKinds.Event.TYPE_CUSTOM) {
                    val label = eventData.label
                    if (!label.isNullOrBlank()) {
                        vcard.append("item${itemNum}.X-ABLabel:${escapeVcardText(label)}\r\n")
                    }
                }
                itemNum
            }
        }
    }

    /**
     * Encodes without Base64 line breaks, then splits the text into 75-character segments, each on
     * its own line after a leading space. For example, 4000 bytes make 5336 base64 characters,
     * written as 71 full lines and one line of 11. An empty array writes nothing, not even the
     * PHOTO header.
     */
    private fun appendPhotoData(vcard: StringBuilder, photoData: PhotoData) {
        if (photoData.photoBytes.isEmpty()) return

        try {
            val base64Photo = Base64.encodeToString(photoData.photoBytes, Base64.NO_WRAP)

            vcard.append("PHOTO;ENCODING=BASE64;TYPE=JPEG:\r\n")

            val maxLineLength = 75
            val continuationPrefix = " "
            var i = 0
            while (i < base64Photo.length) {
                val end = minOf(i + maxLineLength, base64Photo.length)
                vcard.append(continuationPrefix).append(base64Photo.substring(i, end)).append("\r\n")
                i = end
            }
        } catch (e: Exception) {
            Timber.e(e, "Error appending photo data")
        }
    }

    /**
     * ✅ Generate ALL syncIds with batch I/O (efficiency optimization)
     * Uses single batch I/O operation for all contacts
     * Returns map: List<Long> rawContactIds -> Map<Long, String> syncIds
     */
    private suspend fun generateSyncIdsBulk(rawContactIds: List<Long>): Map<Long, String> {
        // Reads stored sync IDs for all raw contacts at once, derives IDs only for the rest with
        // generateSyncIdsBulkOptimized, and fills any remaining gap with fallback_<id>. If
        // anything in the bulk path throws, every ID is resolved again one at a time through
        // getOrCreateSyncId, which can cost several queries per contact. An empty input returns an
        // empty map.
        return withContext(Dispatchers.Default) {
            val syncIds = mutableMapOf<Long, String>()

            if (rawContactIds.isEmpty()) return@withContext syncIds

            try {
                // First, check which rawContactIds already have syncIds
                val existingSyncIds = bulkQueryExistingSyncIds(rawContactIds)
                
                // Generate syncIds for contacts without existing ones
                val contactsNeedingSyncIds = rawContactIds.filter { !existingSyncIds.containsKey(it) }
                // Stays empty when every raw contact already had a stored ID, so no derivation
                // queries run.
                val newSyncIds = mutableMapOf<Long, String>()
                
                if (contactsNeedingSyncIds.isNotEmpty()) {
                    
                    // Generate all syncIds using optimized data fetching
                    val optimizedSyncIds = generateSyncIdsBulkOptimized(contactsNeedingSyncIds)
                    newSyncIds.putAll(optimizedSyncIds)

                }
                
                // Combine existing and new syncIds
                for (rawContactId in rawContactIds) {
                    // Precedence is existing stored sync ID, then a newly generated value, then
                    // "fallback_<rawContactId>". Every input ID gets an entry.
                    val syncId = existingSyncIds[rawContactId] ?: newSyncIds[rawContactId] ?: "fallback_$rawContactId"
                    syncIds[rawContactId] = syncId
                }

            } catch (e: Exception) {
                Timber.e(e, "Error in bulk syncId generation")
                // Fallback to individual generation
                for (rawContactId in rawContactIds) {
                    // The per-contact path also checks sibling raw contacts of the same contact,
                    // which the bulk lookup does not.
                    val syncId = getOrCreateSyncId(rawContactId)
                    syncIds[rawContactId] = syncId
                }
            }

            syncIds
        }
    }

    /**
     * ✅ OPTIMIZED: Bulk query existing syncIds for multiple rawContactIds using an IN clause
     */
    internal suspend fun bulkQueryExistingSyncIds(rawContactIds: List<Long>): Map<Long, String> {
        // One query fetches the sync-ID rows of all given raw contacts. The IDs are joined into
        // the IN list as numbers, while the mime type is bound as an argument. Empty values and
        // values starting with fallback_ are ignored, so those raw contacts get a newly derived
        // ID. When a raw contact has several such rows, the last one read wins. Errors are logged
        // and return whatever was collected.
        return withContext(Dispatchers.Default) {
            val result = mutableMapOf<Long, String>()

            if (rawContactIds.isEmpty()) return@withContext result

            try {
                // ✅ OPTIMIZED: Single query for all raw contacts instead of individual queries
                val cursor = context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1),
                    "${ContactsContract.Data.RAW_CONTACT_ID} IN (${rawContactIds.joinToString(",")}) AND ${ContactsContract.Data.MIMETYPE} = ?",
                    arrayOf(CUSTOM_MIME_TYPE),
                    "${ContactsContract.Data.RAW_CONTACT_ID}"
                )

                cursor?.use { c ->
                    val rawContactIdIndex = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)
                    val sync2Index = c.getColumnIndex(ContactsContract.Data.DATA1)

                    while (c.moveToNext()) {
                        val rawContactId = c.getLong(rawContactIdIndex)
                        // A missing DATA1 column gives index -1, so the ID is treated as absent.
                        val syncId = if (sync2Index >= 0) c.getString(sync2Index) else null

                        if (!syncId.isNullOrEmpty() && !syncId.startsWith("fallback_")) {
                            result[rawContactId] = syncId
                        }
                    }
                }

            } catch (e: Exception) {
                Timber.e(e, "Error in bulk query for existing syncIds")
            }

            result
        }
    }

    /**
     * ✅ OPTIMIZED: Generate syncIds for contacts using batch data fetching
     */
    internal suspend fun generateSyncIdsBulkOptimized(rawContactIds: List<Long>): Map<Long, String> {
        // Derives an ID for every input from the bulk-fetched raw-contact data. A raw contact the
        // fetch did not return gets fallback_<id>.
        return withContext(Dispatchers.Default) {
            val syncIds = mutableMapOf<Long, String>()

            // ✅ OPTIMIZED: Get all contact data in one bulk operation
            val allContactData = bulkFetchContactDataForSyncIds(rawContactIds)

            for (rawContactId in rawContactIds) {
                val contactData = allContactData[rawContactId]
                if (contactData != null) {
                    // Generate syncId from contact data
                    val syncId = generateSyncIdFromData(contactData)
                    syncIds[rawContactId] = syncId
                } else {
                    // Fallback to basic syncId
                    val fallbackSyncId = "fallback_$rawContactId"
                    syncIds[rawContactId] = fallbackSyncId
                }
            }

            syncIds
        }
    }

    /**
     * ✅ OPTIMIZED: Bulk fetch contact data for syncId generation using an IN clause
     */
    private suspend fun bulkFetchContactDataForSyncIds(rawContactIds: List<Long>): Map<Long, SyncIdContactData> {
        // Step 1 reads account, source and contact ID for all raw contacts in one IN query. Step 2
        // reads the name parts for their contact IDs, and step 3 copies those names into the
        // entries. An error after step 1 keeps the entries already found, without names.
        return withContext(Dispatchers.Default) {
            val contactDataMap = mutableMapOf<Long, SyncIdContactData>()

            if (rawContactIds.isEmpty()) return@withContext contactDataMap

            try {
                // Step 1: Bulk fetch raw contact data
                val rawContactsCursor = context.contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    arrayOf(
                        ContactsContract.RawContacts._ID,
                        ContactsContract.RawContacts.ACCOUNT_TYPE,
                        ContactsContract.RawContacts.ACCOUNT_NAME,
                        ContactsContract.RawContacts.SOURCE_ID,
                        ContactsContract.RawContacts.CONTACT_ID
                    ),
                    "${ContactsContract.RawContacts._ID} IN (${rawContactIds.joinToString(",")})",
                    null,
                    "${ContactsContract.RawContacts._ID}"
                )

                rawContactsCursor?.use { c ->
                    val rawContactIdIndex = c.getColumnIndex(ContactsContract.RawContacts._ID)
                    val accountTypeIndex = c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)
                    val accountNameIndex = c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)
                    val sourceIdIndex = c.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID)
                    val contactIdIndex = c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)

                    while (c.moveToNext()) {
                        val rawContactId = c.getLong(rawContactIdIndex)
                        val contactId = c.getString(contactIdIndex)

                        val contactData = SyncIdContactData(
                            contactId = contactId,
                            accountType = c.getString(accountTypeIndex) ?: "",
                            accountName = c.getString(accountNameIndex) ?: "",
                            sourceId = c.getString(sourceIdIndex) ?: "",
                            givenName = "",
                            familyName = "",
                            middleName = ""
                        )

                        contactDataMap[rawContactId] = contactData
                    }
                }

                // Step 2: Bulk fetch name data
                val allContactIds = contactDataMap.values.map { it.contactId }
                val allNameData = bulkFetchNameData(allContactIds)

                // Step 3: Merge name data with contact data
                for ((rawContactId, contactData) in contactDataMap) {
                    val nameData = allNameData[contactData.contactId]
                    if (nameData != null) {
                        // Replaces the value of a key already in the map, which does not add or
                        // remove entries while the loop runs.
                        contactDataMap[rawContactId] = contactData.copy(
                            givenName = nameData.givenName,
                            familyName = nameData.familyName,
                            middleName = nameData.middleName
                        )
                    }
                }

                Timber.d("✅ Bulk fetched contact data for syncId generation for ${contactDataMap.size} contacts")

            } catch (e: Exception) {
                Timber.e(e, "Error in bulk fetching contact data for syncIds")
            }

            contactDataMap
        }
    }

    /**
     * ✅ OPTIMIZED: Bulk fetch name data using an IN clause
     */
    private suspend fun bulkFetchNameData(contactIds: List<String>): Map<String, NameDataForSyncId> {
        // One query reads the structured-name rows of all given contacts and trims each part. If a
        // contact has several name rows, the last one read overwrites the earlier ones.
        return withContext(Dispatchers.Default) {
            val nameDataMap = mutableMapOf<String, NameDataForSyncId>()

            if (contactIds.isEmpty()) return@withContext nameDataMap

            try {
                val nameCursor = context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME
                    ),
                    "${ContactsContract.Data.CONTACT_ID} IN (${contactIds.joinToString(",")}) AND ${ContactsContract.Data.MIMETYPE} = ?",
                    arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE),
                    "${ContactsContract.Data.CONTACT_ID}"
                )

                nameCursor?.use { c ->
                    val contactIdIndex = c.getColumnIndex(ContactsContract.Data.CONTACT_ID)
                    val givenNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)
                    val familyNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)
                    val middleNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)

                    while (c.moveToNext()) {
                        val contactId = c.getString(contactIdIndex)
                        val given = c.getString(givenNameIndex)?.trim() ?: ""
                        val family = c.getString(familyNameIndex)?.trim() ?: ""
                        val middle = c.getString(middleNameIndex)?.trim() ?: ""

                        nameDataMap[contactId] = NameDataForSyncId(given, family, middle)
                    }
                }

                Timber.d("✅ Bulk fetched name data for ${nameDataMap.size} contacts")

            } catch (e: Exception) {
                Timber.e(e, "Error in bulk fetching name data")
            }

            nameDataMap
        }
    }

    /**
     * Generate syncId from contact data (helper method)
     */
    private fun generateSyncIdFromData(contactData: SyncIdContactData): String {
        // Builds tagged, normalized parts (contact ID, account type and name, source ID, given,
        // family and middle name), sorts them, joins them with | and keeps 32 characters of
        // HashUtils.generateHash. It uses the name parts and leaves out phone, email and display
        // name. For example, contact 42, account type local and given name Ann give
        // account_local|contact_42|given_ann before hashing.
        val components = mutableListOf<String>()

        // 1. Contact ID (primary identifier)
        components.add("contact_${contactData.contactId}")

        // 2. Account Information (critical for differentiation)
        if (contactData.accountType.isNotEmpty()) {
            components.add("account_${normalizeContactData(contactData.accountType)}")
        }
        if (contactData.accountName.isNotEmpty()) {
            components.add("name_${normalizeContactData(contactData.accountName)}")
        }

        // 3. Source ID (if available)
        if (contactData.sourceId.isNotEmpty()) {
            components.add("source_${normalizeContactData(contactData.sourceId)}")
        }

        // 4. Name Information (important for identification)
        if (contactData.givenName.isNotEmpty()) {
            components.add("given_${normalizeContactData(contactData.givenName)}")
        }
        if (contactData.familyName.isNotEmpty()) {
            components.add("family_${normalizeContactData(contactData.familyName)}")
        }
        if (contactData.middleName.isNotEmpty()) {
            components.add("middle_${normalizeContactData(contactData.middleName)}")
        }

        // Create stable, order-independent string
        return if (components.isNotEmpty()) {
            val compositeString = components.sorted().joinToString("|")
            HashUtils.generateHash(compositeString).take(32)
        } else {
            "fallback_${contactData.contactId}"
        }
    }

    /**
     * Logging method to debug sync ID generation
     */
    private fun logSyncIdDetails(contact: ContactBasicInfo) {
        // Looks the ID up with getOrCreateSyncId, which may query the provider several times, and
        // logs it with the contact's account. Errors are logged, not thrown.
        try {
            val syncId = getOrCreateSyncId(contact.rawContactId)

            Timber.d("🔍 SYNC ID DEBUG for contact '${contact.displayName}' (ID: ${contact.contactId}):")
            Timber.d("   - Raw Contact ID: ${contact.rawContactId}")
            Timber.d("   - Sync ID: $syncId")
            Timber.d("   - Account Type: ${contact.accountType}")
            Timber.d("   - Account Name: ${contact.accountName}")
        } catch (e: Exception) {
            Timber.e(e, "Error logging sync ID details for contact: ${contact.displayName}")
        }
    }

    private fun logUploadVcardContent(vcardString: String) {
    }

    /**
     * One entry per aggregated contact. contactId is the provider's contact ID as text,
     * rawContactId is the raw contact the scan kept for it, and displayName stays null until
     * bulkFetchDisplayNames fills it.
     */
    data class ContactBasicInfo(
        val contactId: String,
        val accountType: String?,
        val accountName: String?,
        val rawContactId: Long,
        val displayName: String?
    )

    /**
     * A mutable holder filled row by row in bulkFetchAllContactData. The streaming path clears its
     * lists and photo after each chunk, so it must not be read after that point.
     */
    internal data class ContactDetailData(
        var nameData: NameData? = null,
        val phoneNumbers: MutableList<PhoneData> = mutableListOf(),
        val emails: MutableList<EmailData> = mutableListOf(),
        val addresses: MutableList<AddressData> = mutableListOf(),
        val organizations: MutableList<OrganizationData> = mutableListOf(),
        val notes: MutableList<NoteData> = mutableListOf(),
        val websites: MutableList<WebsiteData> = mutableListOf(),
        var photoData: PhotoData? = null,
        val events: MutableList<EventData> = mutableListOf()
    )
    
    internal data class EmailData(
        val address: String,
        val type: Int,
        val label: String?
    )
    
    /**
     * date is the provider's text as stored; type is an Event TYPE_ value, and label is set only
     * for custom events.
     */
    internal data class EventData(
        val date: String,
        val type: Int,
        val label: String?
    )


    // ─── Data structs ─────────────────────────────────────────────────────────

    internal data class NameData(
        val givenName: String,
        val familyName: String,
        val middleName: String,
        val prefix: String,
        val suffix: String,
        val phoneticGiven: String,
        val phoneticMiddle: String,
        val phoneticFamily: String
    )

    /**
     * label is non-null only for custom-type numbers with a non-blank label.
     */
    internal data class PhoneData(
        val number: String,
        val type: Int,
        val label: String?
    )

    internal data class OrganizationData(
        val company: String,
        val title: String
    )

    /**
     * The name fields default to empty and are filled from bulkFetchNameData by copy; the other
     * fields come from one raw-contacts row.
     */
    internal data class SyncIdContactData(
        val contactId: String,
        val accountType: String,
        val accountName: String,
        val sourceId: String,
        val givenName: String = "",
        val familyName: String = "",
        val middleName: String = ""
    )

    internal data class NameDataForSyncId(
        val givenName: String,
        val familyName: String,
        val middleName: String
    )

    internal data class WebsiteData(
        val website: String,
        val type: Int,
        val label: String?
    )

    internal data class PhotoData(
        val photoBytes: ByteArray
    ) {
        // Arrays are compared by content, not by reference
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as PhotoData
            if (!photoBytes.contentEquals(other.photoBytes)) return false
            return true
        }

        // Matches equals: arrays with equal contents give equal hash codes.
        override fun hashCode(): Int = photoBytes.contentHashCode()
    }
}
