/*
 * Sorts restore items newest first by swapping the arguments, and puts a null date after any
 * non-null one.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import kotlin.comparisons.compareValues

internal class MessagesRestoreItemDateComparator : Comparator<RestoreItem> {
    override fun compare(a: RestoreItem, b: RestoreItem): Int = compareValues(b.date, a.date)
}
