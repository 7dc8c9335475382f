package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Sorts month groups by month number in descending order
 */
class MonthGroupNumberDescendingComparator<T> : Comparator<MonthGroup> {
    /**
     * Arguments are swapped for descending order, e.g. month 12 before month 3.
     */
    override fun compare(firstGroup: MonthGroup, secondGroup: MonthGroup): Int {
        return compareValues(secondGroup.monthNumber, firstGroup.monthNumber)
    }
}
