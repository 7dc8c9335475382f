package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage
import kotlin.comparisons.compareValues

// Comparator for sorting grouped messages by date (descending - newest first)
class GroupedMessageDateComparator : Comparator<PreviewMessage> {
    override fun compare(o1: PreviewMessage?, o2: PreviewMessage?): Int {
        // The arguments are swapped so newer dates come first. Null dates go last.
        return compareValues(o2?.date, o1?.date)
    }
}
