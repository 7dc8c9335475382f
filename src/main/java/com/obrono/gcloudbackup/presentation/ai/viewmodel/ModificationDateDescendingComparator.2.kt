/*
 * Orders photos by modificationDate, newest first, by swapping the compareValues arguments.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

class ModificationDateDescendingComparator : Comparator<PhotoModel> {
    override fun compare(o1: PhotoModel, o2: PhotoModel): Int =
        compareValues(o2.modificationDate, o1.modificationDate)
}
