package com.obrono.gcloudbackup.presentation.home.viewmodel

/**
 * Comparator for PhotoDateGroup objects by date, newest first
 */
class PhotoDateGroupDateComparator : Comparator<PhotoDateGroup> {
    override fun compare(a: PhotoDateGroup, b: PhotoDateGroup): Int {
        // Swapped arguments sort newest first. compareValues ranks null lowest, so null dates sort
        // last.
        return compareValues(b.date, a.date)
    }
}
