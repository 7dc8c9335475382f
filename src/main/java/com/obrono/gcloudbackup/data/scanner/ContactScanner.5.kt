package com.obrono.gcloudbackup.data.scanner

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website
import android.util.Base64
import com.obrono.gcloudbackup.util.HashUtils
import java.io.BufferedWriter
import java.io.FileWriter
import timber.log.Timber

class ContactScanner(context: Context) : BaseFileMediaScanner(context) {

    private fun processAddress(
        cursor: Cursor,
        vcard: StringBuilder,
        itemCounter: Int
    ): Int {
        // Returns the counter produced by appendAddressData. On any error, including a missing
        // column, the original counter is returned and nothing is known to have been appended.
        return try {
            // Null columns become "", so AddressData never holds a null string.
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
        // Errors are logged and swallowed, so one bad row does not stop the rest of the vCard.
        try {
            val company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY))
            val title = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE))

            // ORG and TITLE are each written only when non-empty, so a row with neither adds no
            // lines.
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
            // Empty or null notes produce no NOTE line.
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
            // No event data leaves the counter unchanged, so no item number is used up.
            val eventData = extractEventData(cursor, contactId)
                ?: return itemCounter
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
            val url = cursor.getString(cursor.getColumnIndexOrThrow(Website.URL)) ?: ""
            // TYPE is optional here: a missing column falls back to TYPE_OTHER instead of
            // throwing. A missing URL column still throws and is handled by the catch.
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
            // A null or empty blob writes no PHOTO property at all.
            if (photoBytes != null && photoBytes.isNotEmpty()) {
                val base64Photo = Base64.encodeToString(photoBytes, Base64.DEFAULT)

                // The base64 data is folded at 75 chars;
                // the folded lines start with a space
                vcard.append("PHOTO;ENCODING=BASE64;TYPE=JPEG:\r\n")
                var start = 0
                while (start < base64Photo.length) {
                    // Each chunk is at most 75 characters. For example, a 200-character string
                    // gives chunks of 75, 75 and 50, each written as a space followed by the chunk
                    // and CRLF.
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
            // Writes are appended to the file, never overwriting it. Locking on outputFile keeps
            // threads that share this object from interleaving within one vCard.
            synchronized(outputFile) {
                BufferedWriter(FileWriter(outputFile, true)).use { writer ->
                    writer.write(vcardString)
                }
            }
            // Returns false on any write error, so the caller has to check the result to know
            // whether the vCard was saved.
            true
        } catch (e: Exception) {
            logError("Error writing vCard to file", e)
            false
        }
    }

    /**
     * Lookup order is: a sync ID row on this raw contact, then one on any raw contact of the same
     * aggregate contact, then a generated ID. A failed query is logged and falls through to the
     * next step. Only the first matching row is used. The generated ID is returned but never
     * inserted here.
     */
    internal fun getOrCreateSyncId(rawContactId: Long): String {
        val contentResolver: ContentResolver = context.contentResolver

        // First, try to get an existing sync ID stored in a data row of the raw contact
        try {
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
                        // This second lookup matches on the aggregate contact ID, so it can return
                        // a sync ID stored on a different raw contact that belongs to the same
                        // contact.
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
     * Returns the first 32 characters of a hash over the collected contact data. It returns
     * "raw_<id>" when no data was found, and "fallback_<id>" if any query throws.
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
            
            val cursor = context.contentResolver.query(rawContactUri, projection, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    // Null columns become "" and are then skipped by the isNotEmpty checks below.
                    val contactId = it.getString(0) ?: ""
                    val accountType = it.getString(1) ?: ""
                    val accountName = it.getString(2) ?: ""
                    val sourceId = it.getString(3) ?: ""
                    
                    // Contact ID
                    if (contactId.isNotEmpty()) {
                        // The contact ID is part of the hashed data, so the generated ID changes
                        // if the raw contact is later attached to a different contact.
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
                        
                        // A non-empty display name replaces the given, family and middle names, so
                        // only one form of the name ever enters the hash.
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
                // Sorting makes the ID depend only on which data points exist, not on the order
                // they were collected. The "contact_", "display_", "phone_" and other prefixes
                // keep values from different fields from colliding. For example,
                // ["phone_+15550102000", "contact_42"] joins to "contact_42|phone_+15550102000".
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
}
