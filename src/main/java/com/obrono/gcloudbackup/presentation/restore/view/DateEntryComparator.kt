/*
 * Orders date entries by their type alone: birthdays come first, then anniversaries, then other,
 * and custom comes last.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.DateEntry
import com.obrono.gcloudbackup.presentation.restore.model.DateType
import kotlin.comparisons.compareValues

class DateEntryComparator : Comparator<DateEntry> {
    override fun compare(a: DateEntry, b: DateEntry): Int {
        // Only the type rank counts, so two entries of the same type compare as equal (0).
        return compareValues(a.type.sortOrder(), b.type.sortOrder())
    }

    private fun DateType.sortOrder() = when (this) {
        DateType.BIRTHDAY -> 0
        DateType.ANNIVERSARY -> 1
        DateType.OTHER -> 2
        DateType.CUSTOM -> 3
    }
}
