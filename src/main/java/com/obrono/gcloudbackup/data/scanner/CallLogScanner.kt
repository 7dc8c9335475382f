/*
 * Reads the device call log through the content resolver, fills in caller names that the log
 * lacks, and writes the entries as pretty-printed JSON to the output file. In scan, the output
 * file is prepared first and the provider is queried. Rows become UserCallLogsData objects, which
 * are sorted by sDATE. Their sDATE values are joined and hashed, and the hash is compared with the
 * stored server version and then with a local change check; only if both report a change are a
 * side text file and the JSON written. getMediaSummary only counts rows, and contact lookups share
 * a per-instance name cache.
 */
package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.util.Log
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.HashUtils
import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserCallLogsData
import com.google.gson.GsonBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileWriter
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Contact names found by getContactName are kept in contactNameCache for as long as this scanner
 * instance lives.
 */
class CallLogScanner @Inject constructor(
    @ApplicationContext context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val checkDataChangedUseCase: CheckDataChangedUseCase
) : BaseFileMediaScanner(context, "calllogs", "calllogs") {
    
    // Cache for contact names to avoid repeated lookups
    private val contactNameCache = mutableMapOf<String, String?>()

    /**
     * The file path in the result depends on how the scan ends. A server-hash match or a failed
     * JSON write returns null. An unchanged local hash, an error, a cancellation or a normal
     * finish returns the output file's path.
     */
    override suspend fun scan(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "Starting call logs scan")
        val startTime = System.currentTimeMillis()
        // State is reset before initOutputFile, so even the early return below reports from a
        // fresh state.
        resetScanState()

        // If the output file can't be prepared, the provider is never queried.
        if (!initOutputFile()) {
            return createScanResult(startTime, outputFile.absolutePath)
        }

        try {
            val calllogs = mutableListOf<UserCallLogsData>()

            updateProgress(ScanPhase.PREPARING, "Preparing to scan call logs")

            val projection = arrayOf(
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE
            )
            val contentUri = CallLog.Calls.CONTENT_URI

            updateProgress(ScanPhase.SCANNING, "Querying call log provider")
            // use closes the cursor on every exit. The return inside the lambda is a non-local
            // return from scan, because use is inline.
            context.contentResolver.query(contentUri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER)
                .use { cursor ->
                    if (cursor == null) {
                        logError("Cursor is NULL! No call logs available or permission denied.")
                        updateProgress(ScanPhase.ERROR, "Failed to access call logs", "Permission denied or no data available")
                        return createScanResult(startTime, outputFile.absolutePath)
                    }

                    // itemsFound counts every row, including rows later skipped or failed. In that
                    // case itemsProcessed never reaches it, and the final progress update does not
                    // fire.
                    itemsFound = cursor.count
                    updateProgress(ScanPhase.SCANNING, "Found ${cursor.count} call logs")

                    // Cancellation is checked before each row. A cancelled run keeps its partial
                    // list, but the check below stops it being written.
                    while (cursor.moveToNext() && !isScanCancelled()) {
                        try {
                            // getColumnIndex returns -1 for a missing column, which the check
                            // below relies on.
                            val idColumn = cursor.getColumnIndex(CallLog.Calls._ID)
                            val numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER)
                            val dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE)
                            val durationColumn = cursor.getColumnIndex(CallLog.Calls.DURATION)
                            val typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE)
                            val nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)

                            // CACHED_NAME is not required. A record is skipped only when one of
                            // the other five columns is absent.
                            if (idColumn != -1 && numberColumn != -1 && dateColumn != -1 &&
                                durationColumn != -1 && typeColumn != -1) {

                                val callId = cursor.getLong(idColumn)
                                // A null number becomes "Unknown", and that value also stops the
                                // contact lookup below.
                                val number = cursor.getString(numberColumn) ?: "Unknown"
                                val date = cursor.getLong(dateColumn)
                                // TYPE is read as text, so an integer type value is stored as its
                                // string form.
                                val type = cursor.getString(typeColumn) ?: "Unknown"
                                val duration = cursor.getLong(durationColumn)

                                // Smart contact name resolution with fallback
                                var contactName = if (nameColumn != -1) cursor.getString(nameColumn) else null
                                // Names resolve in a fixed order: the log's cached name, then a
                                // contacts lookup, then the number itself. For example, a blank
                                // cached name and a number with no matching contact yield the
                                // number as the name.
                                if (contactName.isNullOrBlank() && number != "Unknown") {
                                    // Name is empty, try to resolve from contacts
                                    contactName = getContactName(number)
                                }
                                // If still null/blank after lookup, use the phone number
                                if (contactName.isNullOrBlank()) {
                                    contactName = number
                                }

                                // Date and duration are stored as decimal strings of their long
                                // values.
                                calllogs.add(
                                    UserCallLogsData(
                                        number,
                                        date.toString(),
                                        contactName,
                                        duration.toString(),
                                        callId.toString(),
                                        type
                                    )
                                )
                                // Only rows that were actually added are counted. With itemsFound
                                // = 250, updates fire at 100 (40%), 200 (80%) and 250 (100%),
                                // using integer division. itemsFound can't be zero here, because
                                // at least one row was read.
                                itemsProcessed++

                                // Update progress every 100 items and at the last item
                                if (itemsProcessed % 100 == 0 || itemsProcessed == itemsFound) {
                                    val progress = (itemsProcessed * 100) / itemsFound
                                    updateProgress(
                                        ScanPhase.PROCESSING,
                                        "Processed $itemsProcessed/$itemsFound call logs ($progress%)"
                                    )
                                }
                            } else {
                                logError("One or more column indices not found! Skipping this record.")
                            }
                        } catch (e: Exception) {
                            // A failure on one row is logged, and the loop moves on to the next
                            // row.
                            logError("Error processing call log entry", e)
                        }
                    }
                }

            // Only write if we have data and scan wasn't cancelled
            if (calllogs.isNotEmpty() && !isScanCancelled()) {
                // HASH CHECK: Check if data has changed before writing
                updateProgress(ScanPhase.FINALIZING, "Checking for changes in call logs")
                // Sort call logs by SDATE field (timestamp) for consistent hashing
                val sortedCallLogs = calllogs.sortedBy { it.sDATE }
                // Only the sDATE strings go into the hash input, so changes confined to other
                // fields leave it the same. sortedBy on that string sorts lexicographically.
                val concatenatedData = sortedCallLogs.joinToString(separator = "") { it.sDATE }
                val callLogHash = HashUtils.generateHash(concatenatedData)
                
                // Check against the stored server version
                val serverVersionHash = getPreferenceUseCase("server_call_logs_version", "").first()
                // first() reads the preference's current value once. The default "" covers a value
                // that was never stored.
                Log.d(TAG, "🔐 CALL LOGS HASH DEBUG:")
                Log.d(TAG, "🔐 Local hash generated: $callLogHash")
                Log.d(TAG, "🔐 Server version stored: ${serverVersionHash.ifEmpty { "(empty)" }}")
                Log.d(TAG, "🔐 Hashes match: ${callLogHash == serverVersionHash}")
                
                // An empty stored version never counts as a match, so a first backup always goes
                // on to the local check.
                if (serverVersionHash.isNotEmpty() && callLogHash == serverVersionHash) {
                    Log.d(TAG, "✅ Call logs data matches server version, skipping backup to prevent duplicates")
                    // Returning no path tells the caller there is nothing to upload, even if an
                    // older output file exists.
                    updateProgress(ScanPhase.COMPLETED, "Call logs already backed up (matches server version)")
                    // No file path is set in the result
                    return createScanResult(startTime, null)
                }
                
                // Local hash check
                val hasChanged = checkDataChangedUseCase(concatenatedData, "call_logs_hash")
                // If nothing has changed, the existing file is not rewritten, and its path is
                // returned as it stands.
                if (!hasChanged) {
                    Log.d(TAG, "Call logs content has not changed, skipping file creation")
                    updateProgress(ScanPhase.COMPLETED, "No changes detected in call logs")
                    return createScanResult(startTime, outputFile.absolutePath)
                } else {
                    Log.d(TAG, "Call logs content has changed, writing to file")
                    // Write the hashed data next to the output file
                    try {
                        // The side file holds the raw concatenated sDATE string, not the hash. If
                        // it can't be written, the failure is only logged.
                        val hashFile = File(outputFile.parentFile, "calllogs_hash.txt")
                        hashFile.writeText(concatenatedData)
                        Timber.d("$TAG: Written hash file: ${hashFile.absolutePath}")
                    } catch (e: Exception) {
                        Timber.e(e, "$TAG: Failed to write hash file, upload will fallback to full file read")
                    }
                }
                
                try {
                    // This write happens after the side file, so a failed write can leave the side
                    // file in place while the result carries no path.
                    writeCallLogsToJson(sortedCallLogs)
                } catch (e: Exception) {
                    updateProgress(ScanPhase.ERROR, "Error writing call logs file", e.message)
                    return createScanResult(startTime, null)
                }
                
                // DON'T store hash here
                Log.d(TAG, "✅ File written successfully - hash will be stored after upload completion")
                
                // This method does not store the hash.
                updateProgress(ScanPhase.COMPLETED, "Completed call logs scan")
            } else if (isScanCancelled()) {
                // Partial results from a cancelled loop are discarded here without being written.
                updateProgress(ScanPhase.CANCELLED, "Call logs scan cancelled")
            } else {
                updateProgress(ScanPhase.COMPLETED, "No call logs to write")
            }

        } catch (se: SecurityException) {
            // Permission failures from the query land here. Both catches fall through to the
            // return below, which still carries the output path.
            logError("SecurityException: Missing READ_CALL_LOG permission", se)
            updateProgress(ScanPhase.ERROR, "Permission denied", "Missing READ_CALL_LOG permission")
        } catch (e: Exception) {
            logError("Unexpected error scanning call logs", e)
            updateProgress(ScanPhase.ERROR, "Error scanning call logs", e.message)
        }

        // Error and cancelled runs also return the output file's path.
        return createScanResult(startTime, outputFile.absolutePath)
    }

    /**
     * Only _ID is projected, with no sort order. Setting itemsProcessed equal to itemsFound makes
     * the summary report as fully processed.
     */
    override suspend fun getMediaSummary(scanAll: Boolean): MediaScanResult {
        Log.d(TAG, "Getting call logs summary")
        val startTime = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing call logs summary")

            val contentUri = CallLog.Calls.CONTENT_URI
            val projection = arrayOf(CallLog.Calls._ID)

            updateProgress(ScanPhase.SCANNING, "Querying call logs")
            context.contentResolver.query(contentUri, projection, null, null, null)
                .use { cursor ->
                    if (cursor == null) {
                        logError("Failed to query call logs for summary: cursor is null")
                        updateProgress(ScanPhase.ERROR, "Failed to query call logs", "Cursor is null")
                        // The summary result never carries a file path.
                        return createScanResult(startTime)
                    }

                    itemsFound = cursor.count
                    itemsProcessed = cursor.count

                    updateProgress(
                        ScanPhase.COMPLETED,
                        "Found $itemsFound call logs"
                    )
                }
        } catch (e: Exception) {
            logError("Error getting call logs summary", e)
            updateProgress(ScanPhase.ERROR, "Error getting call logs summary", e.message)
        }

        return createScanResult(startTime)
    }

    /**
     * Replaces any earlier file content. Errors are logged and rethrown, so the caller can report
     * the scan as failed.
     */
    private fun writeCallLogsToJson(callLogEntries: List<UserCallLogsData>) {
        try {
            // Pretty printing adds whitespace only. The entries' order and fields are those of the
            // given list.
            val gson = GsonBuilder().setPrettyPrinting().create()
            val json = gson.toJson(callLogEntries)

            Log.d(TAG, "Writing ${callLogEntries.size} call log entries to JSON")
            // Opening with append = false truncates the file, so each write replaces the whole
            // file.
            FileWriter(outputFile, false).use { writer ->
                writer.write(json)
                writer.write("\n")
            }
            Log.d(TAG, "Successfully wrote call logs to file")
        } catch (e: Exception) {
            logError("Error writing call logs to JSON", e)
            // The rethrow reaches the catch around the call in scan, which reports ERROR and
            // returns a null path.
            throw e
        }
    }

    /**
     * Resolve a phone number to a contact name
     * Uses cache to avoid repeated lookups for the same number
     */
    private fun getContactName(phoneNumber: String): String? {
        // Check cache first
        if (contactNameCache.containsKey(phoneNumber)) {
            // Only non-null names are cached. A number with no matching contact is looked up again
            // each time it appears.
            return contactNameCache[phoneNumber]
        }

        var contactName: String? = null
        var cursor: Cursor? = null

        try {
            // Normalize the phone number (remove spaces, dashes, etc.)
            val normalizedNumber = phoneNumber.replace("[^0-9+]".toRegex(), "")

            // Query the PhoneLookup content URI for contact info
            val uri: Uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(normalizedNumber)
            )

            val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)

            // The lookup uses the number stripped to digits and plus signs; for example, "(555)
            // 010-0100" becomes "5550100100". The cache key stays the raw number, so differently
            // formatted copies of one number are cached apart.
            cursor = context.contentResolver.query(uri, projection, null, null, null)

            // Only the first matching contact row is used.
            if (cursor != null && cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
                if (nameIndex != -1) {
                    contactName = cursor.getString(nameIndex)
                    // Cache the result
                    if (contactName != null) {
                        contactNameCache[phoneNumber] = contactName
                    }
                }
            }
        } catch (e: Exception) {
            // On any lookup error, null is returned and nothing is cached. The caller then falls
            // back to the number.
            Log.e(TAG, "Error looking up contact name: ${e.message}", e)
        } finally {
            // The cursor is closed on every path, including when the query throws.
            cursor?.close()
        }

        return contactName
    }
}
