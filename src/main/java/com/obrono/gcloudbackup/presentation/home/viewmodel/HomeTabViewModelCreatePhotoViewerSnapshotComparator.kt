/*
 * Orders photos by modificationDate, newest first.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlin.comparisons.compareValues

/**
 * Comparator sorting by modification date, newest first
 */
internal class HomeTabViewModelCreatePhotoViewerSnapshotComparator : Comparator<PhotoModel> {
    /**
     * The arguments are swapped, so with dates 20 and 10 the date-10 photo comes second.
     */
    override fun compare(
        o1: PhotoModel,
        o2: PhotoModel
    ): Int = compareValues(o2.modificationDate, o1.modificationDate)
}
