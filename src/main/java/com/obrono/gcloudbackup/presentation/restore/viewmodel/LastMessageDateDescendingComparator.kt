package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import kotlin.comparisons.compareValues

// Comparator for sorting message threads by last message date (descending - newest first)
class LastMessageDateDescendingComparator : Comparator<MessageThread> {
    override fun compare(o1: MessageThread?, o2: MessageThread?): Int {
        // The arguments are swapped so later dates sort first. compareValues treats null as
        // smallest, so threads with a null date end up last.
        return compareValues(o2?.lastMessageDate, o1?.lastMessageDate)
    }
}
