/*
 * Publishes a loaded item list as the view model's album items, replacing any earlier list, and
 * logs its size with the album id.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import timber.log.Timber

internal fun showLoadedAlbumItems(viewModel: AlbumsViewModel, albumId: Long, items: List<UserFileEntity>) {
    viewModel._albumItems.value = items
    Timber.tag("AlbumsViewModel").d("Loaded ${items.size} items for album $albumId")
}
