package com.obrono.gcloudbackup.data.scanner

import android.database.Cursor
import android.provider.ContactsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.OutputStreamWriter

class ContactScanner : BaseFileMediaScanner() {

    private data class NoteData(val note: String)

    /**
     * Write content to the output file
     */
    private fun writeContentToFile(content: String): Boolean {
        return try {
            // The lock only excludes code that synchronizes on this same File instance.
            synchronized(outputFile) {
                // Passing false truncates the file, so each call replaces the whole file with
                // content.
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
            // The hash file sits next to the output file. For an output file "contacts.vcf" this
            // gives "contacts_hash.txt".
            val contactsHashFile = File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_hash.txt")
            synchronized(contactsHashFile) {
                // This overwrites any earlier hash content.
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
        return try {
            synchronized(file) {
                // Append mode with explicit UTF-8, so repeated calls add to the end of the file.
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
                // Writing an empty string leaves the file at zero length. It is created if the
                // directory exists.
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
        // Building the hash text is CPU work, so it runs on the Default dispatcher rather than the
        // caller's thread.
        return withContext(Dispatchers.Default) {
            buildStableHashContent(sortedContacts, contactDataCache)
        }
    }

    /**
     * Add contact data from cached ContactDetailData to StringBuilder for hash generation
     */
    private fun addStableContactDataFromCache(vcard: StringBuilder, contactData: ContactDetailData) {
        var addedDataCount = 0
        
        // Add name data
        contactData.nameData?.let { name ->
            vcard.append("N:${name.familyName};${name.givenName};${name.middleName};${name.prefix};${name.suffix}\r\n")
            addedDataCount++
        }
        
        // Add phone numbers
        contactData.phoneNumbers.forEach { phone ->
            if (phone.number.isNotEmpty()) {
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
            // The counter numbers item groups across this contact's events, so each event gets its
            // own itemN prefix.
            var eventCounter = 0
            contactData.events.forEach { event ->
                eventCounter = appendEventData(vcard, event, eventCounter)
                // Every event is counted, even one that appendEventData may skip. The count only
                // feeds the log line below.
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
            
            // A null cursor adds nothing. MIME types not listed below are skipped, and an
            // exception partway leaves the lines appended so far in the builder.
            cursor?.use {
                // One counter is shared by phones, emails, addresses, websites and events, so
                // every itemN group number in one contact is unique. It restarts at 0 for each
                // contact.
                var eventCounter = 0
                while (it.moveToNext()) {
                    val mimeType = it.getString(0)
                    when (mimeType) {
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                            addStableNameData(vcard, it)
                        }
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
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
        val startDateIdx = cursor.getColumnIndex(ContactsContract.Data.DATA1)
        if (startDateIdx < 0) return itemCounter
        // An event with no start date, or a blank one, adds nothing and returns the counter
        // unchanged.
        val startDate = cursor.getString(startDateIdx)?.takeIf { it.isNotBlank() } ?: return itemCounter
        
        val typeColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA2)
        // A missing or null type column falls back to TYPE_BIRTHDAY.
        val eventType = if (typeColumnIndex >= 0 && !cursor.isNull(typeColumnIndex)) {
            cursor.getInt(typeColumnIndex)
        } else {
            ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
        }
        
        val labelIndex = cursor.getColumnIndex(ContactsContract.Data.DATA3)
        // The label is only kept for TYPE_CUSTOM events. For every other type it is null, even
        // when DATA3 holds text.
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
        // Positions follow the projection: index 0 is MIMETYPE, index 1 is DATA1, and so on up to
        // index 10 for DATA10.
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
        val phoneNumber = cursor.getString(1) ?: ""
        if (phoneNumber.isEmpty()) return itemCounter

        // Index 2 is DATA2, the type, and index 3 is DATA3, the label. The label is read only for
        // TYPE_CUSTOM, and a blank label counts as none.
        val phoneType = cursor.getInt(2)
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

        // Only a custom email with a non-blank label goes through the labelled path that may
        // advance the counter. Every other email is a bare EMAIL line.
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
        val street = cursor.getString(1) ?: ""
        val city = cursor.getString(2) ?: ""
        val region = cursor.getString(3) ?: ""
        val postcode = cursor.getString(4) ?: ""
        val country = cursor.getString(5) ?: ""

        val typeColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)
        val addressType = if (typeColumnIndex >= 0) cursor.getInt(typeColumnIndex) else -1
        val labelColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)
        val customLabel = if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM && labelColumnIndex >= 0) {
            cursor.getString(labelColumnIndex)?.takeIf { it.isNotBlank() }
        } else null

        // An address with every component empty writes nothing and keeps the counter.
        if (street.isNotEmpty()
            || city.isNotEmpty()
            || region.isNotEmpty()
            || postcode.isNotEmpty()
            || country.isNotEmpty()
        ) {
            // The first two ADR components are left empty. With street "1 Main", city "Town" and
            // the rest empty, this gives ";;1 Main;Town;;;".
            val adrValues = "".let {
                "$it;$it;$street;$city;$region;$postcode;$country"
            }
            // Only a TYPE_CUSTOM address with a non-blank label uses the next item number. It
            // pairs the ADR line with an X-ABLabel line and returns the advanced counter;
            // otherwise the counter comes back unchanged.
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
        val website = cursor.getString(1) ?: ""
        if (website.isEmpty()) return itemCounter

        val typeColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)
        val websiteType = if (typeColumnIndex >= 0) cursor.getInt(typeColumnIndex) else -1
        val labelColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL)
        val customLabel = if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM && labelColumnIndex >= 0) {
            cursor.getString(labelColumnIndex)?.takeIf { it.isNotBlank() }
        } else null

        // Websites follow the email rule: only a custom type with a non-blank label takes the
        // labelled path.
        if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM && customLabel != null) {
            return appendWebsiteVcardLines(vcard, website, websiteType, customLabel, itemCounter)
        }

        vcard.append("URL:${website}\r\n")
        return itemCounter
    }
    
}
