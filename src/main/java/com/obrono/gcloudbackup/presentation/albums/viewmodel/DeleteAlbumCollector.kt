/*
 * Translates delete-album request states into the view model's delete state, replacing the Boolean
 * success payload with Unit, so observers learn only that the delete finished, not the value it
 * returned.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class DeleteAlbumCollector(private val viewModel: AlbumsViewModel) : FlowCollector<RequestState<Boolean>> {
    override suspend fun emit(value: RequestState<Boolean>) {
        when (value) {
            is RequestState.Idle -> viewModel._deleteAlbumState.value = RequestState.Idle
            is RequestState.Loading -> {
                viewModel._deleteAlbumState.value = RequestState.Loading
                Timber.tag("AlbumsViewModel").d("Deleting album...")
            }
            is RequestState.Success -> {
                // A Success carrying false still becomes Success(Unit); the Boolean is dropped
                // here.
                viewModel._deleteAlbumState.value = RequestState.Success(Unit)
                Timber.tag("AlbumsViewModel").d("Album deleted successfully")
            }
            is RequestState.Error -> {
                // Only the message is carried over into a fresh Error.
                viewModel._deleteAlbumState.value = RequestState.Error(value.message)
                Timber.tag("AlbumsViewModel").e("Error deleting album: ${value.message}")
            }
        }
    }
}
