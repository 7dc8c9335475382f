/*
 * Orders month groups by monthNumber, highest first (12 before 3), by comparing o2 against o1.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import kotlin.comparisons.compareValues

class MonthNumberDescendingComparator : Comparator<MonthGroup> {
    override fun compare(
        o1: MonthGroup,
        o2: MonthGroup
    ): Int {
        return compareValues(o2.monthNumber, o1.monthNumber)
    }
}
