package com.obrono.gcloudbackup.data.scanner

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber

class ContactScanner : BaseFileMediaScanner() {

    private var SKIP_PHOTOS_FOR_PERFORMANCE = false

    // Bulk sync ID generation (set to false to disable)
    private val USE_BULK_SYNC_ID_GENERATION = false

    // Parallel photo processing (set to false to disable)
    private val USE_PARALLEL_PHOTO_PROCESSING = false
    private val PHOTO_PROCESSING_CHUNK_SIZE = 15  // Configurable chunk size

    // Normalize contact data for comparison
    private fun normalizeContactData(data: String): String {
        // Blank input, whitespace only included, returns "".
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
                    // A JPEG starts with the bytes FF D8, so this logs whether the photo blob has
                    // that header.
                    Timber.d("Photo is valid JPEG: ${dataBytes.size >= 2 && dataBytes[0] == 0xFF.toByte() && dataBytes[1] == 0xD8.toByte()}")
                }
                Timber.d("=== END PHOTO CONTENTVALUES DETAILS ===")
            }

            // Every data row takes RAW_CONTACT_ID from the result of operation 0, so the raw
            // contact insert must stay first in the list.
            operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValues(values)
                    .build()
            )
        }

        // 3. Add our sync ID
        val syncContentValues = ContentValues()
        // A package-specific MIME type keeps this row apart from name, phone and photo rows on the
        // same raw contact.
        syncContentValues.put(ContactsContract.Data.MIMETYPE, "vnd.com.genie9.gcloudbackup.syncid")
        syncContentValues.put(ContactsContract.Data.DATA1, syncId)

        // The sync ID row is back-referenced to operation 0 too, so it lands on the same new raw
        // contact as the other rows.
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

            // The whole list goes in as one batch; if it throws, the catch below logs it and the
            // method returns null.
            val results = context.contentResolver.applyBatch(
                ContactsContract.AUTHORITY,
                operations
            )
            // Result 0 belongs to the raw contact insert, so its URI's last path segment is the
            // new raw contact ID; a missing URI or non-numeric segment gives null.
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
                // A failure here is only logged and never changes the returned rawId.
                try {
                    val photoCursor = context.contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        arrayOf(ContactsContract.Data._ID),
                        "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
                        arrayOf(rawId.toString(), "vnd.android.cursor.item/photo"),
                        null
                    )

                    // use() closes the cursor; a null cursor counts as zero photos.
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
            // If the account-filtered query throws, queryContacts() is used in its place.
            queryContacts()
        }
    }

    // Reads the basic raw contact columns from the cursor
    private suspend fun extractContactDataOptimized(cursor: Cursor): List<ContactBasicInfo> =
        withContext(Dispatchers.Default) {
            val contacts = ArrayList<ContactBasicInfo>()
            // The cursor must carry all five columns, or getColumnIndexOrThrow throws
            // IllegalArgumentException.
            val contactIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID)
            val accountTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE)
            val versionIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.VERSION)
            val accountNameIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME)
            val rawContactIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID)

            while (cursor.moveToNext()) {
                // Rows with a null CONTACT_ID are skipped.
                val contactId = cursor.getString(contactIdIndex) ?: continue
                contacts.add(
                    ContactBasicInfo(
                        contactId = contactId,
                        accountType = cursor.getString(accountTypeIndex),
                        version = cursor.getLong(versionIndex),
                        accountName = cursor.getString(accountNameIndex),
                        rawContactId = cursor.getLong(rawContactIdIndex)
                    )
                )
            }
            contacts
        }

    // Looks up display names for the given contact IDs in one query
    internal suspend fun bulkFetchDisplayNames(contactIds: List<String>): Map<String, String> =
        withContext(Dispatchers.Default) {
            val displayNames = HashMap<String, String>()
            // An empty IN () clause is not valid SQL, so an empty list returns an empty map
            // without a query.
            if (contactIds.isEmpty()) return@withContext displayNames

            // One "?" per ID, e.g. three IDs give "?,?,?", bound in order from contactIds.
            val placeholders = contactIds.joinToString(",") { "?" }
            context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
                "${ContactsContract.Contacts._ID} IN ($placeholders)",
                contactIds.toTypedArray(),
                null
            )?.use { cursor ->
                val idIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
                val nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
                while (cursor.moveToNext()) {
                    val id = cursor.getString(idIndex) ?: continue
                    // Contacts with a null ID or display name are left out of the map.
                    val name = cursor.getString(nameIndex) ?: continue
                    displayNames[id] = name
                }
            }
            displayNames
        }

    private suspend fun generateVCardsParallel(
        sortedContacts: List<ContactBasicInfo>
    ): Pair<String, String> = withContext(Dispatchers.Default) {
        val startTime = System.currentTimeMillis()

        // Bulk fetch all contact data
        val contactIds = sortedContacts.map { it.contactId.toLong() }
        val bulkContactData = bulkFetchAllContactData(contactIds)

        // Optionally pre-generate all sync IDs in bulk
        val rawContactIds = sortedContacts.map { it.rawContactId }
        val preGeneratedSyncIds = if (USE_BULK_SYNC_ID_GENERATION) {
            generateSyncIdsBulk(rawContactIds)
        } else {
            null
        }

        // Process contacts in configurable chunks
        val chunkSize = if (USE_PARALLEL_PHOTO_PROCESSING) PHOTO_PROCESSING_CHUNK_SIZE else 100
        val chunks = sortedContacts.chunked(chunkSize)

        // Initial capacity only, e.g. 200 contacts reserve 400,000 chars with photos or 100,000
        // without; the builders grow past it when needed.
        val estimatedVcardSize = sortedContacts.size * if (SKIP_PHOTOS_FOR_PERFORMANCE) 500 else 2000
        val vCardContent = StringBuilder(estimatedVcardSize)
        val syncIdMapping = StringBuilder(estimatedVcardSize / 2)
        var processedCount = 0

        // Photo tracking for debugging
        var contactsWithPhotos = 0
        var chunkNumber = 0

        for (chunk in chunks) {
            // Cancellation is only checked between chunks, so a started chunk always finishes and
            // the contacts built so far are still returned.
            if (isScanCancelled()) break

            // Process chunk in parallel
            val chunkResults = coroutineScope {
                chunk.map { contact ->
                    async {
                        val vCard = generateVCardForContact(
                            contact, bulkContactData, preGeneratedSyncIds,
                            null, null, !SKIP_PHOTOS_FOR_PERFORMANCE && USE_PARALLEL_PHOTO_PROCESSING
                        )

                        if (!SKIP_PHOTOS_FOR_PERFORMANCE && bulkContactData[contact.contactId.toLong()]?.photo != null) {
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

            processedCount += chunk.size

            updateProgress(
                ScanPhase.PROCESSING,
                "Processed ${processedCount}/${sortedContacts.size} contacts (${contactsWithPhotos} with photos)"
            )

            chunkNumber++
            if (chunkNumber % 10 == 0) {
                val elapsed = System.currentTimeMillis() - startTime
                // processedCount is above zero after ten chunks. Integer division drops the
                // fraction, e.g. 1000 contacts in 2500 ms logs 2 ms.
                val avgTimePerContact = elapsed / processedCount
                Timber.d("📈 Parallel processing: ${processedCount}/${sortedContacts.size} contacts - Avg: ${avgTimePerContact}ms per contact - Photos: $contactsWithPhotos")
            }
        }

        val totalTime = System.currentTimeMillis() - startTime
        Timber.d("⏱️ OPTIMIZED VCard generation took: ${totalTime}ms total")
        Timber.d("📊 Photo statistics: $contactsWithPhotos/${sortedContacts.size} contacts have photos")

        return@withContext Pair(vCardContent.toString(), syncIdMapping.toString())
    }
}
