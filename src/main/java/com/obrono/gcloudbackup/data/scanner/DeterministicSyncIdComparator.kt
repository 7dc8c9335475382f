package com.obrono.gcloudbackup.data.scanner

/**
 * Deterministic comparator for sync IDs, ordering by the part before the first underscore
 */
class DeterministicSyncIdComparator<T> : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        // Only the text before the first "_" is compared, so "a_1" and "a_2" are equal.
        val id1 = o1.split("_", limit = 2).first()
        val id2 = o2.split("_", limit = 2).first()
        return compareValues(id1, id2)
    }
}
