/*
 * Orders items by a wrapped comparator first, then breaks ties with the sync ids the scanner
 * returns for each item's rawContactId.
 */
package com.obrono.gcloudbackup.data.scanner

import kotlin.comparisons.compareValues

internal class OrCreateSyncIdComparator<T>(
    private val thenByComparator: Comparator<T>,
    private val scanner: ContactScanner
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val result = thenByComparator.compare(o1, o2)
        if (result != 0) return result
        // Both items must be ContactBasicInfo, or these casts throw.
        return compareValues(
            scanner.getOrCreateSyncId((o1 as ContactScanner.ContactBasicInfo).rawContactId),
            scanner.getOrCreateSyncId((o2 as ContactScanner.ContactBasicInfo).rawContactId)
        )
    }
}
