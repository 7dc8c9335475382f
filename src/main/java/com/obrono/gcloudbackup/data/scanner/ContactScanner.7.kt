package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber

class ContactScanner @Inject constructor(
    @ApplicationContext context: Context
) : BaseFileMediaScanner(context) {

    // Export tuning flags
    private var SKIP_PHOTOS_FOR_PERFORMANCE: Boolean
    private val USE_PARALLEL_PHOTO_PROCESSING: Boolean
    private val STREAMING_CHUNK_SIZE: Int

    private data class NoteData(val note: String)

    private suspend fun generateVCardsStreaming(
        sortedContacts: List<ContactBasicInfo>,
        syncIdMap: Map<Long, String>,
        mdHashCalculator: java.security.MessageDigest
    ): Pair<Int, Int> {
        /**
         * Generation runs on the Default dispatcher, so the caller's thread is never blocked by
         * the query or the string building.
         */
        return withContext(Dispatchers.Default) {
            val startTime = System.currentTimeMillis()
            
            // Clear files before starting
            clearFile(outputFile)
            // The hash file sits beside the output and is named after it. For example,
            // "contacts.vcf" gives "contacts_hash.txt". Both files are truncated first because
            // every chunk below only appends.
            val hashFile = java.io.File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_hash.txt")
            clearFile(hashFile)
            
            Timber.d("\ud83c\udf0a STREAMING VCard generation started for ${sortedContacts.size} contacts (chunk size: $STREAMING_CHUNK_SIZE)")
            
            var totalProcessed = 0
            var totalWithPhotos = 0
            
            // Process in streaming chunks to avoid loading all contact data at once
            for ((chunkIndex, chunk) in sortedContacts.chunked(STREAMING_CHUNK_SIZE).withIndex()) {
                // Cancellation is checked only between chunks. Chunks already written stay in both
                // files, and the counts returned cover only those chunks.
                if (isScanCancelled()) {
                    // This is ceiling division. For example, 250 contacts in chunks of 100 gives
                    // (250 + 99) / 100 = 3 chunks.
                    Timber.d("\ud83d\uded1 Streaming cancelled at chunk ${chunkIndex + 1}/${(sortedContacts.size + STREAMING_CHUNK_SIZE - 1) / STREAMING_CHUNK_SIZE}")
                    break
                }
                
                // Bulk fetch contact data for this chunk only
                val chunkContactIds = chunk.map { it.contactId.toLong() }
                // Details are queried one chunk at a time, so only one chunk's detail rows are
                // held in memory at once.
                val chunkContactData = bulkFetchAllContactData(chunkContactIds)
                
                // Generate vCard data for this chunk with optional parallel processing
                val chunkResults = if (USE_PARALLEL_PHOTO_PROCESSING && chunk.size > 10) {
                    // Use parallel processing for larger chunks
                    coroutineScope {
                        chunk.map { contactInfo ->
                            async(Dispatchers.Default) {
                                // A contact with no detail rows maps to null here. Both vCards
                                // then come back null and the contact is left out of both files.
                                val contactData = chunkContactData[contactInfo.contactId.toLong()]
                                
                                // Generate both versions
                                val fullVCard = generateVCardOptimized(contactInfo, contactData, true, syncIdMap)
                                // The hash version never carries a photo, so the hash file does
                                // not depend on photo data or on the photo-skip flag.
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
                
                // Both map and awaitAll keep the chunk's order, so the files follow sortedContacts
                // whichever branch ran. The digest depends on that order.
                chunkResults.forEach { (fullVCard, hashVCard, hasPhoto) ->
                    fullVCard?.let { fullVCardBuilder.append(it) }
                    hashVCard?.let { hashVCardBuilder.append(it) }
                    if (hasPhoto) chunkWithPhotos++
                }
                
                // Append chunk to files immediately (streaming write)
                if (fullVCardBuilder.isNotEmpty()) {
                    appendToFile(fullVCardBuilder.toString(), outputFile)
                }
                if (hashVCardBuilder.isNotEmpty()) {
                    val hashContent = hashVCardBuilder.toString()
                    // The digest receives exactly the bytes appended to the hash file, chunk by
                    // chunk. The final digest therefore equals a hash of the whole file. The
                    // digest is never reset here, so the caller decides its starting state.
                    mdHashCalculator.update(hashContent.toByteArray(Charsets.UTF_8))
                    appendToFile(hashContent, hashFile)
                }
                
                // Clear chunk data immediately to free memory
                chunkContactData.values.forEach { contactData ->
                    contactData.photoData = null
                    contactData.phoneNumbers.clear()
                    contactData.emails.clear()
                    contactData.addresses.clear()
                    contactData.organizations.clear()
                    contactData.notes.clear()
                    contactData.websites.clear()
                }
                
                // The count includes contacts whose vCards came back null, so it can exceed the
                // number of vCards written.
                totalProcessed += chunk.size
                totalWithPhotos += chunkWithPhotos
                
                updateProgress(ScanPhase.PROCESSING, "Processed $totalProcessed/${sortedContacts.size} contacts ($totalWithPhotos with photos)")
                
                // Progress logging every 5 chunks and on the last chunk
                if ((chunkIndex + 1) % 5 == 0 || chunkIndex == (sortedContacts.size + STREAMING_CHUNK_SIZE - 1) / STREAMING_CHUNK_SIZE - 1) {
                    val elapsed = System.currentTimeMillis() - startTime
                    // Integer division truncates. For example, 950 ms over 400 contacts logs 2 ms.
                    val avgTimePerContact = if (totalProcessed > 0) elapsed / totalProcessed else 0L
                    val memInfo = Runtime.getRuntime()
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
    private suspend fun bulkFetchAllContactData(contactIds: List<Long>): Map<Long, ContactDetailData> {
        return withContext(Dispatchers.Default) {
            val contactDataMap = HashMap<Long, ContactDetailData>()
            // An empty list would produce "IN ()", which is not valid SQL, so an empty map is
            // returned without querying.
            if (contactIds.isEmpty()) return@withContext contactDataMap
            
            // One bound placeholder is added per id. For example, 3 ids give "IN (?,?,?)". The
            // chunk size therefore bounds the argument count.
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
                    // Rows of every MIME type create an entry, so any contact with at least one
                    // data row gets non-null detail data.
                    val contactData = contactDataMap.getOrPut(cursor.getLong(contactIdColumn)) { ContactDetailData() }
                    when (cursor.getString(mimeTypeColumn)) {
                        // If a contact has several name rows, the last one read overwrites the
                        // others.
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ->
                            contactData.nameData = extractNameData(cursor)
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE ->
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE))
                                ?.let { contactData.notes.add(NoteData(it)) }
                    }
                }
            }
            contactDataMap
        }
    }

    private fun extractNameData(nameCursor: Cursor): NameData {
        // Absent columns become empty strings, so NameData never holds null parts.
        val given = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)) ?: ""
        val middle = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)) ?: ""
        val family = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)) ?: ""
        val prefix = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX)) ?: ""
        val suffix = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)) ?: ""
        val phoneticGiven = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)) ?: ""
        val phoneticMiddle = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)) ?: ""
        val phoneticFamily = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)) ?: ""

        // Arguments are positional, and family comes before middle in this call.
        return NameData(given, family, middle, prefix, suffix, phoneticGiven, phoneticMiddle, phoneticFamily)
    }

    
    private fun generateVCardOptimized(
        contactInfo: ContactBasicInfo, 
        contactData: ContactDetailData?,
        includePhoto: Boolean = true,
        syncIdMap: Map<Long, String>? = null
    ): String? {
        // Any failure yields null. Only the affected version is then dropped, so the two files can
        // differ for that contact.
        return try {
            if (contactData == null) {
                return null
            }
            
            val vCard = java.lang.StringBuilder(512) // Pre-allocate reasonable capacity
            var itemCount = 0
            
            // vCard 3.0 lines end in CRLF, as RFC 2426 requires.
            vCard.append("BEGIN:VCARD\r\n")
            vCard.append("VERSION:3.0\r\n")
            
                // Add sync identifier first
                val syncId = syncIdMap?.get(contactInfo.rawContactId) 
                    ?: getOrCreateSyncId(contactInfo.rawContactId)
            
                // The sync id goes into both versions, so a changed id changes the hash.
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
                // itemCount is carried across phones, emails, addresses, websites and events, so
                // numbering continues from one kind to the next. Organizations and notes do not
                // use it.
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
}
