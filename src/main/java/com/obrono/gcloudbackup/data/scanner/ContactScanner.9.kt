package com.obrono.gcloudbackup.data.scanner

import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.util.Base64
import com.obrono.gcloudbackup.util.HashUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Builds vCard lines for contact fields and derives a syncId for each raw contact. Lines end with
 * CRLF, as vCard requires.
 */
@Singleton
class ContactScanner @Inject constructor() : BaseFileMediaScanner() {

    private data class AddressData(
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

    private data class NoteData(
        val note: String
    )

    /**
     * Returns the item counter after this address. Only a custom type with a non-blank label uses
     * a number. For example, counter 2 writes item3.ADR and item3.X-ABLabel and returns 3. Every
     * other path returns the counter unchanged.
     */
    private fun appendAddressData(vcard: StringBuilder, address: AddressData, addrCounter: Int): Int {
        /**
         * Components follow the vCard ADR order: PO box, extended (neighborhood), street, city,
         * region, postcode, country. Empty fields keep their slot, so positions never shift. For
         * example, street "1 Main St", city "Springfield" and country "US" give ";;1 Main
         * St;Springfield;;;US".
         */
        val adrValue = "${address.poBox};${address.neighborhood};${address.street};${address.city};${address.region};${address.postcode};${address.country}"

        return when (address.type) {
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM -> {
                val label = address.label
                if (!label.isNullOrBlank()) {
                    // The shared itemN prefix ties the ADR line to its X-ABLabel line. The number
                    // must differ from every other grouped item in the same card.
                    val itemNum = addrCounter + 1
                    vcard.append("item${itemNum}.ADR:$adrValue\r\n")
                    vcard.append("item${itemNum}.X-ABLabel:${escapeVcardText(label)}\r\n")
                    // LABEL is written only when the formatted address differs from the joined
                    // components, so the same text is not repeated.
                    if (address.formattedAddress.isNotEmpty() && address.formattedAddress != adrValue) {
                        vcard.append("LABEL:${address.formattedAddress}\r\n")
                    }
                    itemNum
                } else {
                    vcard.append("ADR")
                    // In this branch the type is TYPE_CUSTOM, so this when always appends
                    // ";OTHER".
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

    private fun appendNoteData(vcard: StringBuilder, noteData: NoteData) {
        if (noteData.note.isNotEmpty()) {
            vcard.append("NOTE:${noteData.note}\r\n")
        }
    }

    private fun appendWebsiteData(vcard: StringBuilder, webData: WebsiteData, webCounter: Int): Int {
        return appendWebsiteVcardLines(vcard, webData.website, webData.type, webData.label, webCounter)
    }

    private fun appendWebsiteVcardLines(
        vcard: StringBuilder,
        website: String,
        websiteType: Int,
        websiteLabel: String?,
        webCounter: Int
    ): Int {
        // An empty URL writes nothing and leaves the counter unchanged.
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
     * Birthday and anniversary map to BDAY and ANNIVERSARY and use no item number. Every other
     * event type, labelled or not, takes the next number. For example, counter 0 with a custom
     * event returns 1.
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
                // Only custom events get an X-ABLabel, and only when the label is non-blank. Other
                // events keep their number but have no label line.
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

    private fun appendPhotoData(vcard: StringBuilder, photoData: PhotoData) {
        if (photoData.photoBytes.isEmpty()) return

        try {
            // NO_WRAP produces one unbroken string, so the folding below is the only line
            // breaking. Encoding happens before the header is appended, so an encoding failure
            // leaves no PHOTO line.
            val base64Photo = Base64.encodeToString(photoData.photoBytes, Base64.NO_WRAP)

            vcard.append("PHOTO;ENCODING=BASE64;TYPE=JPEG:\r\n")

            // The data is cut into 75-character chunks, and each chunk goes on a continuation line
            // that starts with a space. For example, 200 characters give chunks of 75, 75 and 50.
            // The header line ends right after the colon.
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
        // All work here runs on Dispatchers.Default. An empty input returns an empty map without
        // querying.
        return withContext(Dispatchers.Default) {
            val syncIds = mutableMapOf<Long, String>()

            if (rawContactIds.isEmpty()) return@withContext syncIds

            try {
                // First, check which rawContactIds already have syncIds
                val existingSyncIds = bulkQueryExistingSyncIds(rawContactIds)
                
                // Generate syncIds for contacts without existing ones
                val contactsNeedingSyncIds = rawContactIds.filter { !existingSyncIds.containsKey(it) }
                val newSyncIds = mutableMapOf<Long, String>()
                
                if (contactsNeedingSyncIds.isNotEmpty()) {
                    
                    // Generate all syncIds using optimized data fetching
                    val optimizedSyncIds = generateSyncIdsBulkOptimized(contactsNeedingSyncIds)
                    newSyncIds.putAll(optimizedSyncIds)

                }
                
                // Combine existing and new syncIds
                for (rawContactId in rawContactIds) {
                    // Precedence is existing SYNC2 value, then a newly generated value, then
                    // "fallback_<rawContactId>". Every input ID gets an entry.
                    val syncId = existingSyncIds[rawContactId] ?: newSyncIds[rawContactId] ?: "fallback_$rawContactId"
                    syncIds[rawContactId] = syncId
                }

            } catch (e: Exception) {
                Timber.e(e, "Error in bulk syncId generation")
                // Fallback to individual generation
                for (rawContactId in rawContactIds) {
                    // On any failure, every ID is resolved again one at a time. This overwrites
                    // entries written before the exception.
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
    private suspend fun bulkQueryExistingSyncIds(rawContactIds: List<Long>): Map<Long, String> {
        return withContext(Dispatchers.Default) {
            val result = mutableMapOf<Long, String>()

            if (rawContactIds.isEmpty()) return@withContext result

            try {
                // ✅ OPTIMIZED: Single query for all raw contacts instead of individual queries
                val cursor = context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.SYNC2),
                    "${ContactsContract.Data.RAW_CONTACT_ID} IN (${rawContactIds.joinToString(",")})",
                    null,
                    "${ContactsContract.Data.RAW_CONTACT_ID}"
                )

                cursor?.use { c ->
                    val rawContactIdIndex = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)
                    val sync2Index = c.getColumnIndex(ContactsContract.Data.SYNC2)

                    while (c.moveToNext()) {
                        val rawContactId = c.getLong(rawContactIdIndex)
                        // A missing SYNC2 column gives index -1, so the ID is treated as absent.
                        val syncId = if (sync2Index >= 0) c.getString(sync2Index) else null

                        // Values starting with "fallback_" are ignored, so those raw contacts get
                        // a new syncId on the next run. A raw contact has many Data rows, and the
                        // last non-empty one in cursor order wins.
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
    private suspend fun generateSyncIdsBulkOptimized(rawContactIds: List<Long>): Map<Long, String> {
        return withContext(Dispatchers.Default) {
            val syncIds = mutableMapOf<Long, String>()

            // ✅ OPTIMIZED: Get all contact data in one bulk operation
            val allContactData = bulkFetchContactDataForSyncIds(rawContactIds)

            for (rawContactId in rawContactIds) {
                val contactData = allContactData[rawContactId]
                // A raw contact with no RawContacts row gets "fallback_<rawContactId>".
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
                        // The contact ID is kept as a String because the name map is keyed by the
                        // string form.
                        val contactId = c.getString(contactIdIndex)

                        val contactData = SyncIdContactData(
                            rawContactId = rawContactId,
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
                        contactDataMap[rawContactId] = contactData.copy(
                            givenName = nameData.given,
                            familyName = nameData.family,
                            middleName = nameData.middle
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
                        // Names are trimmed and null becomes "". This way surrounding whitespace
                        // does not change the hash.
                        val given = c.getString(givenNameIndex)?.trim() ?: ""
                        val family = c.getString(familyNameIndex)?.trim() ?: ""
                        val middle = c.getString(middleNameIndex)?.trim() ?: ""

                        // A contact with several StructuredName rows keeps the last one in cursor
                        // order.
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
            // Each field has its own prefix, and sorting makes the joined string independent of
            // insertion order. For example, ["given_ann", "contact_12"] becomes
            // "contact_12|given_ann". At most the first 32 characters of the hash are kept.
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
        // Failures are logged and never thrown, so logging cannot interrupt a scan.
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

    companion object
}
