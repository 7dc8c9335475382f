package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo
import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactDetailData

/**
 * Process a single contact to generate vCard for streaming mode.
 * Uses pre-generated syncId map for consistent UIDs.
 */
internal fun ContactScanner.generateVCardTriple(
    contact: ContactBasicInfo,
    chunkContactData: Map<Long, ContactDetailData>,
    syncIdMap: Map<Long, String>
): Triple<String, String, Boolean> {
    // A contact missing from this chunk's data gets null details; both vCards are still generated.
    val details = chunkContactData[contact.contactId.toLong()]
    val unifiedVCard = generateVCardOptimized(contact, details, isUnified = true, syncIdMap = syncIdMap)
    val localVCard = generateVCardOptimized(contact, details, isUnified = false, syncIdMap = syncIdMap)
    // The photo flag is returned instead of counted, so callers tally it from the results.
    val hasPhoto = details?.photoData != null

    return Triple(unifiedVCard, localVCard, hasPhoto)
}
