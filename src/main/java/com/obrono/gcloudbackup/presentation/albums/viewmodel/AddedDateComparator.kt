/*
 * Orders album file items by added date, newest first, by swapping the arguments to compareValues.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.model.AlbumFileItem

import kotlin.comparisons.compareValues

internal class AddedDateComparator : Comparator<AlbumFileItem> {
    override fun compare(a: AlbumFileItem, b: AlbumFileItem) =
        compareValues(b.addedDate, a.addedDate)
}
