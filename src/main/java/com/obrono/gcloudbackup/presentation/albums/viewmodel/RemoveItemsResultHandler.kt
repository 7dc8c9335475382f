/*
 * Handles each state of a request that removes items from one album. On success it reloads that
 * album's items and then leaves multi-select mode; errors and in-progress states are only logged.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState

import timber.log.Timber

class RemoveItemsResultHandler(
    private val viewModel: AlbumDetailsViewModel,
    private val albumId: Long
) {
    suspend operator fun invoke(state: RequestState<Int>) {
        when (state) {
            is RequestState.Success -> {
                Timber.tag("AlbumDetailsViewModel")
                    .d("Successfully removed ${state.data} items from album")
                // Reloads by the albumId fixed at construction, not by any id carried in the
                // state.
                viewModel.loadAlbumItems(albumId)
                viewModel.disableMultiSelectMode()
            }
            is RequestState.Error -> Timber.tag("AlbumDetailsViewModel")
                .e("Error removing items: ${state.message}")
            is RequestState.Loading, RequestState.Idle -> Timber.tag("AlbumDetailsViewModel")
                .d("Removing items...")
        }
    }
}
