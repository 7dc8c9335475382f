package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.DisposableEffectResult

import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel

/**
 * Resets the create-album state of the view model when the effect leaves the composition.
 * */
class ResetCreateAlbumStateOnDispose(private val viewModel: AlbumsViewModel) :
    DisposableEffectResult {
    /**
     * Runs when the owning DisposableEffect leaves composition or restarts on a key change.
     */
    override fun dispose() {
        viewModel.resetCreateAlbumState()
    }
}
