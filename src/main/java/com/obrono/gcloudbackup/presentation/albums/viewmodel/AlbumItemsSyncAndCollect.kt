/*
 * Starts syncing this album's items and hands every emitted sync state to an
 * AlbumItemsSyncCollector, suspending until the sync flow completes.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import timber.log.Timber

internal class AlbumItemsSyncAndCollect(
    private val viewModel: AlbumDetailsViewModel,
    private val albumId: Long
) {
    suspend fun run() {
        Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Starting background sync of album items")
        viewModel.albumsUseCase.syncAlbumItems(albumId).collect(AlbumItemsSyncCollector(viewModel, albumId))
    }
}
