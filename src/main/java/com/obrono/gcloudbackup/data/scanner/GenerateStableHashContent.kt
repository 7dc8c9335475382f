/*
 * Builds the input text for the contact hash as concatenated vCard 3.0 blocks with CRLF line
 * endings. All contact data is fetched in one bulk call first. The contacts are then re-sorted
 * with StableHashContactComparator, so the output does not depend on the order the caller passes
 * in. Each block holds BEGIN, VERSION, an FN line when a name is present, any cached fields
 * written by addStableContactDataFromCache, and END.
 */
package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo
import timber.log.Timber

/**
 * OPTIMIZED: Generate stable vCard content for hashing with deterministic ordering
 */
internal suspend fun ContactScanner.generateStableHashContent(sortedContacts: List<ContactBasicInfo>): String {
    val startTime = System.currentTimeMillis()

    // The IDs are converted to Long here and again for the cache lookup, so keys match the bulk
    // result.
    val contactIds = sortedContacts.map { it.contactId.toLong() }

    // STEP 1: Bulk fetch all contact data efficiently
    val allContactsData = bulkFetchAllContactData(contactIds)

    // STEP 2: Build stable vCard content
    val vcardBuilder = StringBuilder()
    val stableSortedContacts = sortedContacts.sortedWith(StableHashContactComparator<ContactBasicInfo>())

    Timber.d("Generating stable hash content for ${stableSortedContacts.size} contacts")

    for (basicInfo in stableSortedContacts) {
        val contactVcard = StringBuilder()
        contactVcard.append("BEGIN:VCARD\r\n")
        contactVcard.append("VERSION:3.0\r\n")

        // Add FN if available
        basicInfo.displayName?.takeIf { it.isNotEmpty() }?.let { name ->
            contactVcard.append("FN:$name\r\n")
        }

        // Add structured data from bulk-fetched data
        val contactData = allContactsData[basicInfo.contactId.toLong()]

        // A contact missing from the bulk result still gets a minimal block with no data fields.
        if (contactData != null) {
            addStableContactDataFromCache(contactVcard, contactData)
        }

        contactVcard.append("END:VCARD\r\n")
        vcardBuilder.append(contactVcard.toString())
    }

    val endTime = System.currentTimeMillis()
    val stableContent = vcardBuilder.toString()

    Timber.d("⏱️ OPTIMIZED stable hash content generation: ${endTime - startTime}ms")
    Timber.d("📊 Stable hash content size: ${stableContent.length} characters")
    // The preview logs the first 200 characters, which can include contact names.
    Timber.d("📊 Sample content preview: ${stableContent.take(200)}...")

    return stableContent
}
