package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

/**
 * Sorts by date in descending order (newest to oldest chronologically)
 */
class RestoreItemDateDescendingComparator<T> : Comparator<RestoreItem> {
    /**
     * Swapped arguments put newer dates first, e.g. March before January.
     */
    override fun compare(firstContact: RestoreItem, secondContact: RestoreItem): Int {
        return compareValues(secondContact.date, firstContact.date)
    }
}
