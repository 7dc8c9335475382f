/*
 * Runs the user album sync to completion, only logging its states.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

internal suspend fun syncUserAlbumsInBackground(viewModel: AlbumsViewModel) {
    viewModel.albumsUseCase.syncUserAlbums()
        .collect(LoadAlbumsLogCollector)
}
