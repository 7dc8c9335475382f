/*
 * Sorts restore items newest first. The arguments are swapped in compareValues, so the larger date
 * sorts ahead.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import kotlin.comparisons.compareValues

class RestoreItemDateDescendingComparator : Comparator<RestoreItem> {
    override fun compare(
        o1: RestoreItem,
        o2: RestoreItem
    ): Int {
        return compareValues(o2.date, o1.date)
    }
}
