/*
 * Sorts month groups by descending monthNumber, so 12 comes before 3.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import kotlin.comparisons.compareValues

internal class MessagesRestoreMonthComparator : Comparator<MonthGroup> {
    override fun compare(a: MonthGroup, b: MonthGroup): Int = compareValues(
        b.monthNumber,
        a.monthNumber
    )
}
