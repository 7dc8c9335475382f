package com.obrono.gcloudbackup.data.scanner

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import java.io.InputStream
import timber.log.Timber

class ContactScanner(
    context: Context,
    private val mediaStoreHelper: MediaStoreHelper,
    private val stateManager: ScanStateManager
) : BaseFileMediaScanner(context, mediaStoreHelper, stateManager) {

    // Photo caching for better performance
    private val USE_PHOTO_CACHE = true
    private val photoCache = if (USE_PHOTO_CACHE) {
        // The access-order flag makes this an LRU map, so every get or put marks an entry as
        // recent. After each put the least recently used entry is dropped once the size passes 50,
        // so it never holds more than 50 entries. Thumbnail keys and "hq_" keys share this one
        // limit.
        object : LinkedHashMap<String, ByteArray>(50, 0.8f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>?): Boolean {
                return size > 50 // Keep only 50 photos in memory
            }
        }
    } else null
    
    // Advanced contact scanner optimizations (thumbnail focus)
    private val USE_SMART_PHOTO_PROCESSING = true
    private val MIN_PHOTO_SIZE_BYTES = 500 // For thumbnails - skip very tiny ones
    private val MAX_PHOTO_SIZE_BYTES = 500 * 1024 // For thumbnails - 500KB max

    internal data class NoteData(val note: String)

    /**
     * NUMBER and TYPE must be present in the cursor, or getColumnIndexOrThrow throws. A null
     * number becomes an empty string.
     */
    internal fun extractPhoneData(cursor: Cursor): PhoneData {
        val number = cursor.getString(
            cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
        ) ?: ""
        val type = cursor.getInt(
            cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)
        )
        val label = readPhoneLabel(cursor, type)
        Timber.d("contact phone data \n number : $number \n type : $type \n label : $label")
        return PhoneData(number, type, label)
    }

    /**
     * A label is returned only for TYPE_CUSTOM. An absent LABEL column (index -1), a null value or
     * a blank value all give null, and the other label readers below follow the same rule.
     */
    private fun readPhoneLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }

    private fun readEmailLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }

    private fun readAddressLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }

    private fun readWebsiteLabel(cursor: Cursor, type: Int): String? {
        if (type != ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) return null

        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL)
        if (labelColumn < 0) return null

        return cursor.getString(labelColumn)?.takeIf { it.isNotBlank() }
    }
    
    internal fun extractEmailData(cursor: Cursor): EmailData {
        val address = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)) ?: ""
        val type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE))
        val label = readEmailLabel(cursor, type)
        return EmailData(address, type, label)
    }
    
    /**
     * Every postal column here is required, or getColumnIndexOrThrow throws. Null values become
     * empty strings.
     */
    internal fun extractAddressData(cursor: Cursor): AddressData {
        val formattedAddress = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)) ?: ""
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
    
    internal fun extractNoteData(cursor: Cursor): NoteData {
        return NoteData(
            note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE)) ?: ""
        )
    }
    
    internal fun extractWebsiteData(cursor: Cursor): WebsiteData {
        val url = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL)) ?: ""
        // TYPE_CUSTOM = 0 for custom URL
        val typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)
        // When there is no TYPE column the type is TYPE_OTHER, so no label is read.
        val type = if (typeColumn >= 0) {
            cursor.getInt(typeColumn)
        } else {
            ContactsContract.CommonDataKinds.Website.TYPE_OTHER
        }
        val label = readWebsiteLabel(cursor, type)
        return WebsiteData(url, type, label)
    }
    
    /**
     * Returns null when the START_DATE column is absent or the date is null or empty, when the
     * type is not one of the four handled, or when any exception is thrown.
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
            // A missing or null TYPE is treated as TYPE_BIRTHDAY, so the date is still kept.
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
                    // A null, missing or blank label gives a custom event with a null label.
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
    
    internal fun extractPhotoData(cursor: Cursor): PhotoData? {
        try {
            // Get photo file ID
            val photoFileId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID))
            val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.CONTACT_ID))
            
            // Check cache first
            val cacheKey = photoFileId ?: "thumbnail_$contactId"
            if (USE_PHOTO_CACHE && photoCache?.containsKey(cacheKey) == true) {
                val cachedPhoto = photoCache!![cacheKey]
                // An empty cached array is not treated as a hit, so the photo is read again below.
                if (cachedPhoto != null && cachedPhoto.isNotEmpty()) {
                    Timber.d("📷 Using cached photo: ${cachedPhoto.size} bytes")
                    return PhotoData(cachedPhoto)
                }
            }
            
            // Try to get high-quality photo first
            val highQualityPhoto = if (photoFileId != null) {
                try {
                    getHighQualityPhoto(photoFileId.toLong())
                } catch (e: NumberFormatException) {
                    Timber.w("Invalid photoFileId format: $photoFileId")
                    null
                }
            } else null
            
            // Get thumbnail as fallback
            val thumbnailPhoto = if (highQualityPhoto == null) {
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
                // Both size checks apply to whichever photo was chosen, high-quality or thumbnail.
                // With MIN_PHOTO_SIZE_BYTES = 500 and MAX_PHOTO_SIZE_BYTES = 500 * 1024 = 512000,
                // a 499-byte or a 512001-byte photo gives null, while 500 and 512000 bytes pass.
                // An oversized high-quality photo does not fall back to the thumbnail here,
                // because that fallback was already decided above.
                if (USE_SMART_PHOTO_PROCESSING) {
                    // Skip only very tiny thumbnails (placeholder-like)
                    if (thumbnailPhoto.size < MIN_PHOTO_SIZE_BYTES) {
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
                    // Only photos that passed the size checks are cached under this key. That is
                    // why a cache hit above returns without checking the size again.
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
                // The whole stream is read into memory before the size limit is applied.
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
     * Returns the item counter, and the caller must pass it into the next append so each itemN
     * group name stays unique within one vCard. For example, with a counter of 2 and a custom
     * label this writes item3.TEL and item3.X-ABLabel and returns 3. An empty number writes
     * nothing and returns the counter unchanged.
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
        
        when (type) {
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> vcard.append(";HOME")
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> vcard.append(";CELL")
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> vcard.append(";WORK")
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK -> vcard.append(";WORK;FAX")
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME -> vcard.append(";HOME;FAX")
            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER -> vcard.append(";PAGER")
            // TYPE_MAIN is written as the PREF parameter, and TYPE_COMPANY_MAIN as WORK plus PREF.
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
     * Escapes comma, semicolon, backslash and newline, and drops carriage returns. For example,
     * a;b followed by CR LF and c becomes a\;b\nc, where \n is a literal backslash and n. Each
     * character is handled on its own, so a backslash added by the escaping is never escaped
     * again.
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
     * Works like appendPhoneVcardLines. The item counter is bumped only for a custom type with a
     * non-blank label, and an empty address writes nothing.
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
}
