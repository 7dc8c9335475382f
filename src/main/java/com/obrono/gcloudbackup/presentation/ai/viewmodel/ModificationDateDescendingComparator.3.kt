/*
 * Orders photos so the newest modification date comes first.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import kotlin.comparisons.compareValues

/**
 * Modification date descending comparator
 */
private class ModificationDateDescendingComparator (

) : Comparator<PhotoModel> {
    override fun compare(
        a: PhotoModel,
        b: PhotoModel
    ): Int {
        // Swapped arguments reverse the order; compareValues ranks null lowest, so photos without
        // a date end up last.
        return compareValues(b.modificationDate, a.modificationDate)
    }
}
