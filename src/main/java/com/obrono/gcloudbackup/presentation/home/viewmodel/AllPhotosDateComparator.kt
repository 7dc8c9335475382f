/*
 * Sorts photos newest first: passing b's modification date to compareValues before a's reverses
 * the usual ascending order.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlin.comparisons.compareValues

internal class AllPhotosDateComparator : Comparator<PhotoModel> {
    override fun compare(a: PhotoModel, b: PhotoModel): Int {
        return compareValues(b.modificationDate, a.modificationDate)
    }
}
