package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo
import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactDetailData
import kotlin.jvm.internal.Ref

/**
 * Generate both unified and local vCard strings for a contact.
 * Uses pre-generated syncId map and bulk-loaded contactData for speed.
 */
internal fun ContactScanner.generateVCardPair(
    contact: ContactBasicInfo,
    allContactData: Map<Long, ContactDetailData>,
    syncIdMap: Map<Long, String>,
    photoCount: Ref.IntRef
): Pair<String, String> {
    // A contact missing from allContactData gets null details, but both vCards are still built.
    val details = allContactData[contact.contactId.toLong()]
    val unified = generateVCardOptimized(contact, details, isUnified = true, syncIdMap = syncIdMap)
    val local = generateVCardOptimized(contact, details, isUnified = false, syncIdMap = syncIdMap)
    // Counts only contacts whose details carry photo data; the counter is shared by every call
    // given it.
    if (details?.photoData != null) photoCount.element++
    return unified to local
}
