/*
 * Handles results of an album refresh request. Idle and Loading do nothing, while Success and
 * Error both log the outcome and clear the view model's refreshing flag, so the refresh indicator
 * ends on either result.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class RefreshAlbumsCollector(private val viewModel: AlbumsViewModel) : FlowCollector<RequestState<List<AlbumEntity>>> {
    override suspend fun emit(state: RequestState<List<AlbumEntity>>) {
        when (state) {
            is RequestState.Idle -> {}
            is RequestState.Loading -> {}
            is RequestState.Success -> {
                Timber.tag("AlbumsViewModel").d("Albums synced successfully: ${state.data.size} albums")
                Timber.tag("AlbumsViewModel").d("Albums after sync: ${state.data}")
                viewModel.setRefreshingFlag(false)
            }
            is RequestState.Error -> {
                Timber.tag("AlbumsViewModel")
                    .e(
                    "Error syncing albums: ${state.message}"
                )
                // Clearing the flag on Error too keeps the indicator from staying on after a
                // failed sync.
                viewModel.setRefreshingFlag(false)
            }
        }
    }
}
