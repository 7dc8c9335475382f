/*
 * Orders contacts by lowercased display name, with null treated as empty, breaking ties by
 * contactId through a combined "name|id" string key.
 */
package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo

/**
 * Stable comparator for hash generation - ensures consistent ordering
 */
class StableHashContactComparator<T> : Comparator<ContactBasicInfo> {
    override fun compare(o1: ContactBasicInfo, o2: ContactBasicInfo): Int {
        val name1 = o1.displayName?.lowercase() ?: ""
        val name2 = o2.displayName?.lowercase() ?: ""
        // IDs are compared as text, so "alice|10" sorts before "alice|9".
        return compareValues("$name1|${o1.contactId}", "$name2|${o2.contactId}")
    }
}
