/*
 * Mirrors every share-album request state into the view model's share state. On success it also
 * replaces the current album with the returned entity, so its sharing flag and token show up.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class ShareAlbumCollector(
    private val viewModel: AlbumDetailsViewModel
) : FlowCollector<RequestState<AlbumEntity>> {
    override suspend fun emit(state: RequestState<AlbumEntity>) {
        // Set before the branch, so Loading and Idle also reach observers.
        viewModel._shareAlbumState.value = state
        if (state is RequestState.Success) {
            Timber.tag("AlbumDetailsViewModel")
                .d("Album share state updated: isShared=${state.data.isShared}, token=${state.data.shareToken}")
            viewModel._currentAlbum.value = state.data
        } else if (state is RequestState.Error) {
            Timber.tag("AlbumDetailsViewModel")
                .e("Error sharing album: ${state.message}")
        }
    }
}
