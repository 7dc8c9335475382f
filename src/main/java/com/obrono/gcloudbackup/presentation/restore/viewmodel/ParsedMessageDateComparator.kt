package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage
import kotlin.comparisons.compareValues

// Comparator for sorting messages by date (descending - newest first)
class ParsedMessageDateComparator : Comparator<PreviewMessage> {
    override fun compare(o1: PreviewMessage?, o2: PreviewMessage?): Int {
        // The arguments are swapped so newer messages sort first. Null dates go last.
        return compareValues(o2?.date, o1?.date)
    }
}
