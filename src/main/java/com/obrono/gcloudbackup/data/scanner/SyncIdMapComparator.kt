/*
 * Orders items by a wrapped comparator first, then breaks ties by comparing each item's sync id
 * read from a fixed map, so the tie-break never calls the scanner.
 */
package com.obrono.gcloudbackup.data.scanner

import kotlin.comparisons.compareValues

internal class SyncIdMapComparator<T>(
    private val thenByComparator: Comparator<T>,
    private val syncIdMap: Map<String, String>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val result = thenByComparator.compare(o1, o2)
        if (result != 0) return result
        // Sort by existing syncId from map (no writes!)
        val id1 = syncIdMap[(o1 as ContactScanner.ContactBasicInfo).rawContactId]
            ?: "fallback_${o1.rawContactId}"
        // A rawContactId absent from the map, such as 7, compares as the string "fallback_7".
        val id2 = syncIdMap[(o2 as ContactScanner.ContactBasicInfo).rawContactId]
            ?: "fallback_${o2.rawContactId}"
        return compareValues(id1, id2)
    }
}
