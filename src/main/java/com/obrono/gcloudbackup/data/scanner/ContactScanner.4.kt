package com.obrono.gcloudbackup.data.scanner

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ContactScanner @Inject constructor(
    applicationContext: Context,
    fileExporter: FileExporter,
    private val excludedAccounts: Array<String>
) : BaseFileMediaScanner(contentResolver = applicationContext.contentResolver, fileManager = fileExporter) {

    private var contactsCursor: Cursor? = null

    /**
     * Generate vCard for a single contact and write it to file
     */
    private suspend fun processContactAndWriteVCard(contactInfo: ContactBasicInfo): Boolean {
        // Any failure for one contact is logged and reported as false, so a caller looping over
        // contacts can continue with the next one.
        return try {
            val vCardString = generateVCard(contactInfo)
            // A null card means generation failed. Nothing is written, so no partial card reaches
            // the file.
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
        Timber.d("Getting contacts summary")
        val startTime = System.currentTimeMillis()
        resetScanState()

        try {
            updateProgress(ScanPhase.PREPARING, "Preparing contacts summary")

            // Query contacts and count them (without loading them all into memory)
            val cursor = getContactsCursor()
            if (cursor != null) {
                val totalContacts = cursor.count
                // The summary only counts rows, so every found item is also reported as processed.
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
            // Closing here means the next call to getContactsCursor queries again instead of
            // reusing a cursor that has already been read.
            closeContactsCursor()
        }

        return createScanResult(startTime)
    }

    /**
     * Returns the cached raw contacts cursor, querying again if it is missing or closed
     */
    private fun getContactsCursor(): Cursor? {
        val cursor = contactsCursor
        // A cursor closed elsewhere without clearing this field is also replaced.
        if (cursor == null || cursor.isClosed) {
            contactsCursor = queryContacts()
        }
        return contactsCursor
    }

    private fun closeContactsCursor() {
        val cursor = contactsCursor
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
            // The field is cleared only when this method closes the cursor. A cursor that was
            // already closed stays referenced until getContactsCursor replaces it.
            contactsCursor = null
        }
    }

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
            // Callers treat null as a failed query. getMediaSummary reports it as an ERROR phase.
            null
        }
    }

    /**
     * Selection for raw contacts that are not deleted and whose account type is
     * either empty or not one of the excluded accounts
     */
    private fun generateContactsQuery(): String {
        // Selection groups the excluded-account terms with the empty/null account checks inside
        // one set of parentheses, so a raw contact with no account passes even though NOT LIKE on
        // a NULL account_type never matches. Deleted rows are filtered out in every case.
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
        // The last entry gets no trailing AND, so the joined terms can be followed directly by the
        // " OR ..." clause.
        excludedAccounts.forEachIndexed { index, account ->
            if (index == excludedAccounts.size - 1) {
                // Matching is by substring, not equality. With excludedAccounts = ["a", "b"] this
                // builds " account_type NOT like '%a%' AND account_type NOT like '%b%'", so any
                // account type containing "a" is dropped.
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
        val startTime = System.currentTimeMillis()
        try {
            val vCard = StringBuilder()

            // vCard header
            vCard.append("BEGIN:VCARD\r\n")
            // Every vCard line ends with CRLF, as vCard line folding and parsing expect.
            vCard.append("VERSION:3.0\r\n")
            vCard.append("X-IRMC-LUID:" + getOrCreateSyncId(contactInfo.rawContactId) + "\r\n")

            // Display name and starred status from the contact entry
            val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactInfo.contactId.toLong())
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
                    // X-STARRED is written only when the contact row exists. Any positive STARRED
                    // value counts as starred.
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
                arrayOf(contactInfo.contactId.toString()),
                ContactsContract.Data.MIMETYPE + " ASC"
            )

            // Rows arrive sorted by MIMETYPE, so the order of property lines in the card follows
            // MIME type order rather than insertion order.
            dataCursor?.use { data ->
                processContactData(data, vCard)
            }

            vCard.append("END:VCARD\r\n")

            val elapsed = System.currentTimeMillis() - startTime
            // Cards that take longer than 100 ms are only logged, never aborted.
            if (elapsed > 100) { // Log slow vCard generation
                Timber.d("\u26a0\ufe0f Slow vCard generation for contact ${contactInfo.contactId}: ${elapsed}ms")
            }

            return@withContext vCard.toString()

        } catch (e: Exception) {
            logError("Error generating vCard for contact ${contactInfo.contactId}", e)
            // A failure anywhere discards the whole card instead of returning what was built so
            // far.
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
        val seenPhoneNumbers = mutableSetOf<String>()
        val seenEmails = mutableSetOf<String>()
        val seenAddresses = mutableSetOf<String>()
        val seenWebsites = mutableSetOf<String>()
        val seenOrganizations = mutableSetOf<String>()

        var nameWritten = false
        var photoWritten = false
        var itemCounter = 0
        // Duplicate checks use the exact stored string, so "+1 555" and "+1555" both produce
        // lines. Notes and events are never deduplicated.
        val mimeTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)

        while (cursor.moveToNext()) {
            when (cursor.getString(mimeTypeIndex)) {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                    // Only the first StructuredName row writes N. The flag is set even if writing
                    // fails, so no later row retries.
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
                    if (!phoneNumber.isNullOrEmpty() && !seenPhoneNumbers.contains(phoneNumber)) {
                        // Each writer returns the updated item counter, which must be passed to
                        // the next writer. On error it comes back unchanged.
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
                    // At most one photo is written per card.
                    if (!photoWritten) {
                        processPhoto(cursor, vCard)
                        photoWritten = true
                    }
                }
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
                    // The contact id is read from this data row and passed along with the event.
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
        try {
            val lastName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)) ?: ""
            val firstName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)) ?: ""
            val middleName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)) ?: ""
            val prefix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX)) ?: ""
            val suffix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)) ?: ""

            // N always has five fields in the order family;given;middle;prefix;suffix, with nulls
            // written as empty. A contact with only a given name "Ann" gives "N:;Ann;;;".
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
            return appendPhoneVcardLines(vCard, number, type, label, itemCounter)
        } catch (e: Exception) {
            logError("Error processing phone number", e)
        }
        // Reached only when reading or writing failed. Returning the input counter keeps numbering
        // continuous for later items.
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

}
