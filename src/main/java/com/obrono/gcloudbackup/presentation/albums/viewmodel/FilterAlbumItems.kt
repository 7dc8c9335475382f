package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.domain.model.AlbumFileItem

/**
 * Filters [items] by [filter]: ALL returns all items,
 * IMAGES keeps only non-video (fileType != 3), VIDEOS keeps only video (fileType == 3).
 */
fun filterAlbumItems(items: List<AlbumFileItem>, filter: AlbumFilter): List<AlbumFileItem> {
    // Only fileType 3 counts as video. Every other value, including unknown ones, is treated as an
    // image.
    return when (filter) {
        // Returns the same list instance unfiltered.
        AlbumFilter.ALL -> items
        AlbumFilter.IMAGES -> items.filter { it.file.fileType != AlbumConstants.FILE_TYPE_VIDEO }
        AlbumFilter.VIDEOS -> items.filter { it.file.fileType == AlbumConstants.FILE_TYPE_VIDEO }
    }
}
