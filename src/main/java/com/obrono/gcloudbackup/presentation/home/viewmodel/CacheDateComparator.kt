/*
 * Sorts photos by modification date, newest first, the same way as AllPhotosDateComparator. The
 * incremental cache update sorts newly added photos with it.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlin.comparisons.compareValues

class CacheDateComparator : Comparator<PhotoModel> {
    override fun compare(a: PhotoModel, b: PhotoModel): Int {
        return compareValues(b.modificationDate, a.modificationDate)
    }
}
