/*
 * Sorts newest first by modification date; elements must be PhotoModel instances because compare
 * casts both arguments.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

internal class ModificationDateDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as PhotoModel).modificationDate, (a as PhotoModel).modificationDate)
    }
}
