/*
 * Starts the album-item sync for one album and suspends until its flow ends, handing each state to
 * LoadAlbumItemsCollector.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import timber.log.Timber

internal suspend fun loadAlbumItemsInBackground(viewModel: AlbumsViewModel, albumId: Long) {
    Timber.tag("AlbumsViewModel").d("loadAlbumItems - Starting background sync of album items")
    viewModel.albumsUseCase.syncAlbumItems(albumId)
        .collect(LoadAlbumItemsCollector(viewModel, albumId))
}
