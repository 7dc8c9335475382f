package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/**
 * Comparator for PhotoModel objects by modification date, newest first
 */
class PhotoModelModificationDateComparator : Comparator<PhotoModel> {
    override fun compare(a: PhotoModel, b: PhotoModel): Int {
        // Swapped arguments sort newest first. compareValues ranks null lowest, so null
        // modification dates sort last.
        return compareValues(b.modificationDate, a.modificationDate)
    }
}
