/*
 * Orders PhotoModel items newest first by modificationDate.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlin.comparisons.compareValues

// Comparator for grouped items (newest first)
internal class GroupedItemsDateComparator : Comparator<PhotoModel> {
    /**
     * The arguments are swapped: dates 5 and 9 give compareValues(9, 5) > 0, so 9 sorts first.
     */
    override fun compare(a: PhotoModel, b: PhotoModel): Int = compareValues(b.modificationDate, a.modificationDate)
}
