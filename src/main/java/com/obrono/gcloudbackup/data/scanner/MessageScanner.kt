/*
 * Backs up the device's SMS messages by reading the SMS content provider and writing every message
 * as one JSON array to the output file. A scan first builds a string from all message dates and
 * hashes it. It then compares that hash with the stored server version and asks the change check
 * whether the content is new. Only when both checks allow it does it query the provider again and
 * stream the rows to disk in batches. The counters, output file and progress reporting come from
 * BaseFileMediaScanner; resetScanState runs before any of them are used, and getMediaSummary only
 * counts rows.
 */
package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.net.Uri
import android.provider.Telephony
import android.util.Log
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.HashUtils
import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserMessagesData
import com.google.gson.GsonBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedWriter
import java.io.FileWriter
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Receives the application context and passes it to the base scanner together with the two
 * "messages" arguments; the three preference and change-check use cases decide whether a scan
 * writes anything.
 */
class MessageScanner @Inject constructor(
    @ApplicationContext context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val checkDataChangedUseCase: CheckDataChangedUseCase,
) : BaseFileMediaScanner(context, "messages", "messages") {

    /**
     * Each figure is divided down to whole megabytes with integer division. For example, a total
     * of 268435456 bytes gives 256 and a free amount of 104857600 gives 100, so used shows 156MB.
     */
    private fun getMemoryStats(): String {
        val runtime = Runtime.getRuntime()
        val maxMemory = runtime.maxMemory() / (1024 * 1024)
        val totalMemory = runtime.totalMemory() / (1024 * 1024)
        val freeMemory = runtime.freeMemory() / (1024 * 1024)
        val usedMemory = totalMemory - freeMemory
        return "used=${usedMemory}MB, free=${freeMemory}MB, total=${totalMemory}MB, max=${maxMemory}MB"
    }

    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        // Declared outside the try so that the catch blocks and the final return can use it; if an
        // error is thrown before it is set, the result is built with 0.
        var startTime = 0L
        try {
            Timber.d("$TAG: 📱 Starting messages scan - Memory: ${getMemoryStats()}")
            startTime = System.currentTimeMillis()
            // Clears the counters and state left by any earlier run before the output file is
            // prepared.
            resetScanState()

            // If the output file cannot be prepared, the scan returns at once without querying the
            // provider.
            if (!initOutputFile()) {
                return createScanResult(startTime, outputFile.absolutePath)
            }

            updateProgress(ScanPhase.PREPARING, "Preparing to scan messages")

            // The projection names its columns through the Inbox constants, but the query itself
            // goes to the general SMS URI.
            val uri: Uri = Uri.parse("content://sms")
            val projection = arrayOf(
                Telephony.Sms.Inbox._ID,
                Telephony.Sms.Inbox.ADDRESS,
                Telephony.Sms.Inbox.DATE,
                Telephony.Sms.Inbox.BODY,
                Telephony.Sms.Inbox.PERSON,
                Telephony.Sms.Inbox.PROTOCOL,
                Telephony.Sms.Inbox.READ,
                Telephony.Sms.Inbox.SERVICE_CENTER,
                Telephony.Sms.Inbox.STATUS,
                Telephony.Sms.Inbox.THREAD_ID,
                Telephony.Sms.Inbox.TYPE
            )

            updateProgress(ScanPhase.SCANNING, "Querying SMS provider")

            // Query with sorting to ensure consistent order
            val sortOrder = "${Telephony.Sms.Inbox.DATE} ASC"
            // Ascending date order makes the concatenated date string, and so the hash, stable
            // between runs. It also makes the second query below return rows in the same order as
            // this one.
            val cursor = context.contentResolver.query(uri, projection, null, null, sortOrder)

            if (cursor == null) {
                logError("Cursor is NULL! No messages available or permission denied.")
                updateProgress(ScanPhase.ERROR, "Failed to access messages", "Permission denied or no data available")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            // Build content for hash check WITHOUT holding full list in memory
            val contentBuilder = StringBuilder()
            // The use block closes the cursor on every exit, including the early return inside it.
            cursor.use { c ->
                itemsFound = c.count
                Timber.d("$TAG: 📱 Found ${c.count} messages on device - Memory: ${getMemoryStats()}")
                updateProgress(ScanPhase.SCANNING, "Found ${c.count} messages")

                // Early exit if no messages
                if (itemsFound == 0) {
                    cursor.close()
                    updateProgress(ScanPhase.COMPLETED, "No messages to scan")
                    return createScanResult(startTime, outputFile.absolutePath)
                }

                // Hash content is built from the message dates only
                while (c.moveToNext() && !isScanCancelled()) {
                    // Dates are appended with no separator, so the rows 1700000000000 and
                    // 1700000000001 become "17000000000001700000000001". Only dates feed the hash,
                    // so a changed body with an unchanged date leaves the hash as it was.
                    contentBuilder.append(c.getLong(c.getColumnIndex(Telephony.Sms.Inbox.DATE)))
                }
            }

            // The loop above stops quietly on cancellation and leaves partial hash content, so
            // cancellation must be checked here before that content is used.
            if (isScanCancelled()) {
                updateProgress(ScanPhase.CANCELLED, "Messages scan cancelled")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            val contentForHash = contentBuilder.toString()
            // Only the builder's buffer is cleared; contentForHash still holds the full string for
            // the change check and the hash file.
            contentBuilder.clear() // Free memory immediately

            Timber.d("$TAG: 📱 Built hash content (${contentForHash.length} chars) - Memory: ${getMemoryStats()}")

            val someString = HashUtils.generateHash(contentForHash)
            
            // Diagnostic logging for messages
            val serverHashKey = "server_messages_version"
            // first() takes the current value of the preference flow, with an empty string when no
            // server version is stored.
            val currentServerHash = getPreferenceUseCase(serverHashKey, "").first()
            
            Timber.d("$TAG: 🔐 MESSAGES HASH DEBUG:")
            Timber.d("$TAG: 🔐 Local hash generated: $someString")
            Timber.d("$TAG: 🔐 Server version stored: ${currentServerHash.ifEmpty { "(empty)" }}")
            Timber.d("$TAG: 🔐 Hashes match: ${someString == currentServerHash}")
            
            // CHECK FIRST: If hash matches server version, skip everything
            if (currentServerHash.isNotEmpty() && someString == currentServerHash) {
                Timber.d("$TAG: ✅ Messages data matches server version, skipping backup to prevent duplicates")
                updateProgress(ScanPhase.COMPLETED, "Messages already backed up (matches server version)")
                // This is the only return that passes null as the path, so a result from this
                // branch points to no file.
                return createScanResult(startTime, null)
            }
            
            // The change check receives the raw date string rather than the hash. When it reports
            // a change, that string is also saved as messages_hash.txt next to the output file. A
            // failure there is only logged and does not stop the scan.
            val hasChanged = checkDataChangedUseCase(contentForHash, "messages_hash").also {
                if (it) {
                    // Write separate full hash file for upload (no truncation)
                    try {
                        val hashFile = java.io.File(outputFile.parentFile, "messages_hash.txt")
                        hashFile.writeText(contentForHash)
                        Timber.d("$TAG: 📱 Written hash file: ${hashFile.absolutePath}")
                    } catch (e: Exception) {
                        Timber.e(e, "$TAG: Failed to write hash file, upload will fallback to full file read")
                    }
                }
            }

            // When nothing has changed, the scan ends here and neither queries the provider again
            // nor writes the output file.
            if (!hasChanged) {
                Timber.d("$TAG: Messages content has not changed, skipping file creation")
                updateProgress(ScanPhase.COMPLETED, "No changes detected in messages")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            Timber.d("$TAG: Messages content has changed, streaming to file - Memory: ${getMemoryStats()}")
            updateProgress(ScanPhase.FINALIZING, "Writing messages to file")

            // Stream data to file in batches
            // Re-query with same sort order to ensure data consistency
            val writeCursor = context.contentResolver.query(uri, projection, null, null, sortOrder)
            // A second query is needed because the first cursor is already consumed and closed. It
            // uses the same URI, projection and order.
            if (writeCursor == null) {
                logError("Failed to re-query messages for writing")
                updateProgress(ScanPhase.ERROR, "Failed to write messages", "Could not re-query")
                return createScanResult(startTime, outputFile.absolutePath)
            }

            val gson = GsonBuilder().create()
            var batchesWritten = 0
            var isFirstWrite = true
            var messagesBatch = mutableListOf<UserMessagesData>()
            // At most this many message objects are held in memory before they are serialised and
            // dropped.
            val BATCH_SIZE = 500

            // The JSON array is assembled by hand around per-message Gson output. isFirstWrite
            // puts a comma before every element except the first, so three messages come out as
            // [a,b,c].
            BufferedWriter(FileWriter(outputFile)).use { writer ->
                writer.write("[") // Start of JSON array

                writeCursor.use { cursor ->
                    while (cursor.moveToNext() && !isScanCancelled()) {
                        try {
                            val idIndex = cursor.getColumnIndex(Telephony.Sms.Inbox._ID)
                            val id = cursor.getLong(idIndex)

                            val addressIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.ADDRESS)
                            // A null column value is replaced with a fixed text default, so every
                            // field passed to UserMessagesData is a non-null string.
                            val address =
                                cursor.getString(addressIndex)
                                    ?: "Unknown"

                            val bodyIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.BODY)
                            val body =
                                cursor.getString(bodyIndex) ?: ""

                            val dateIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.DATE)
                            val date = cursor.getLong(dateIndex)

                            val personIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.PERSON)
                            val person =
                                cursor.getString(personIndex) ?: "0"

                            val protocolIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.PROTOCOL)
                            val protocol =
                                cursor.getString(protocolIndex) ?: "0"

                            val readIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.READ)
                            val read =
                                cursor.getString(readIndex) ?: "0"

                            val serviceCenterIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.SERVICE_CENTER)
                            val serviceCenter =
                                cursor.getString(serviceCenterIndex)
                                    ?: ""

                            val statusIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.STATUS)
                            val status =
                                cursor.getString(statusIndex) ?: "-1"

                            val threadIdIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.THREAD_ID)
                            val threadId =
                                cursor.getString(threadIdIndex) ?: "0"

                            val typeIndex = cursor.getColumnIndex(Telephony.Sms.Inbox.TYPE)
                            val type =
                                cursor.getString(typeIndex) ?: "1"

                            // Arguments are positional and must follow the order of
                            // UserMessagesData's constructor; address is passed in both the first
                            // and the fourth slot.
                            val message = UserMessagesData(
                                address,
                                body,
                                date.toString(),
                                address,
                                id.toString(),
                                person,
                                protocol,
                                read,
                                serviceCenter,
                                status,
                                threadId,
                                type,
                            )

                            messagesBatch.add(message)
                            // Counts a message once it is added to the batch, before it is written
                            // to the file.
                            itemsProcessed++

                            // Write batch when it reaches the size limit
                            if (messagesBatch.size >= BATCH_SIZE) {
                                // Writing a full batch serialises each message, then flushes and
                                // empties the list, so memory use stays bounded by BATCH_SIZE.
                                for (msg in messagesBatch) {
                                    if (!isFirstWrite) {
                                        writer.write(",")
                                    }
                                    isFirstWrite = false
                                    writer.write(gson.toJson(msg))
                                }
                                writer.flush()
                                messagesBatch.clear()
                                batchesWritten++
                                
                                // Log memory status every 10 batches
                                if (batchesWritten % 10 == 0) {
                                    // The logged figure assumes full batches: after 10 batches it
                                    // reports 10 × 500 = 5000.
                                    Timber.d("$TAG: 📱 Written ${batchesWritten * BATCH_SIZE} messages - Memory: ${getMemoryStats()}")
                                }
                            }

                            // Update progress less frequently
                            if (itemsProcessed % 1000 == 0 || itemsProcessed == itemsFound) {
                                // itemsFound cannot be zero here because the scan returned earlier
                                // when there were no messages. Integer division truncates, so 1000
                                // of 2345 shows 42%.
                                val percentage = (itemsProcessed * 100) / itemsFound
                                updateProgress(
                                    ScanPhase.PROCESSING,
                                    "Written $itemsProcessed/$itemsFound messages ($percentage%)"
                                )
                            }
                        } catch (e: Exception) {
                            // A row that throws is logged and skipped, and the loop moves on. If
                            // the failure comes before the add, that row is neither written nor
                            // counted.
                            logError("Error processing message", e)
                        }
                    }
                }

                // Write remaining batch items
                if (messagesBatch.isNotEmpty()) {
                    // Writes the partial last batch: 1234 messages give two full batches of 500
                    // and a remainder of 234 written here.
                    for (msg in messagesBatch) {
                        if (!isFirstWrite) {
                            writer.write(",")
                        }
                        isFirstWrite = false
                        writer.write(gson.toJson(msg))
                    }
                    messagesBatch.clear()
                }

                // The closing bracket is written even after cancellation, so a cancelled scan
                // still leaves a complete JSON array of the messages written so far.
                writer.write("]") // End of JSON array
                writer.write("\n") // newline
            }

            // When the scan is cancelled, the file already holds only part of the messages and is
            // reported as cancelled instead of completed.
            if (isScanCancelled()) {
                updateProgress(ScanPhase.CANCELLED, "Messages scan cancelled")
            } else {
                // DON'T store hash here - wait for successful server upload
                Timber.d("$TAG: ✅ File written successfully - hash will be stored after upload completion - Memory: ${getMemoryStats()}")
                updateProgress(ScanPhase.COMPLETED, "Completed messages scan")
            }
        } catch (e: OutOfMemoryError) {
            // The stack trace is printed into a string so that it can go into one log entry
            // together with the memory figures.
            val sw = java.io.StringWriter()
            e.printStackTrace(java.io.PrintWriter(sw))
            Timber.e("$TAG: 🚨 OOM in MessageScanner! Memory: ${getMemoryStats()}")
            Timber.e("$TAG: 🚨 OOM Stack trace:\n$sw")
            // The error is wrapped in a RuntimeException before being passed to logError.
            logError("OutOfMemoryError scanning messages", RuntimeException(e))
            updateProgress(ScanPhase.ERROR, "Out of memory", "Not enough memory to scan messages")
            // Asks the runtime to collect garbage after the failed scan; the JVM treats this only
            // as a hint.
            System.gc()
        } catch (e: SecurityException) {
            logError("SecurityException: Missing SMS permission", e)
            updateProgress(ScanPhase.ERROR, "Permission denied", "Missing SMS permission")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Unexpected error scanning messages - Memory: ${getMemoryStats()}")
            logError("Unexpected error scanning messages", e)
            updateProgress(ScanPhase.ERROR, "Error scanning messages", e.message)
        }

        // Reached after a full write, after a cancellation during writing, and after any caught
        // error; each of these returns the output file's path.
        return createScanResult(startTime, outputFile.absolutePath)
    }

    /**
     * Counts messages without reading their content: only the _ID column is requested and no sort
     * order is set.
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "Getting messages summary")

        val startTime = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing messages summary")

            val uri = Uri.parse("content://sms")
            val projection = arrayOf(Telephony.Sms.Inbox._ID)

            updateProgress(ScanPhase.SCANNING, "Querying messages")
            // The query can return null, and use accepts a nullable receiver, so the null case is
            // handled inside the block.
            context.contentResolver.query(uri, projection, null, null, null)
                .use { cursor ->
                    if (cursor != null) {
                        itemsFound = cursor.count
                        // Both counters are set to the total, so the summary reports that every
                        // found item has been processed.
                        itemsProcessed = cursor.count

                        updateProgress(ScanPhase.COMPLETED, "Found ${cursor.count} messages")
                    } else {
                        logError("Failed to query messages for summary: cursor is null")
                        updateProgress(
                            ScanPhase.ERROR,
                            "Failed to query messages",
                            "Cursor is null"
                        )
                    }
                }
        } catch (e: Exception) {
            logError("Error getting messages summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting messages summary", e.message)
        }

        // Unlike scan, the summary result is built without an output file path.
        return createScanResult(startTime)
    }

}
