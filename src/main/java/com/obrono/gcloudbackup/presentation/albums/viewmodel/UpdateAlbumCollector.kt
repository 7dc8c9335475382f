/*
 * Mirrors every album-update request state into the view model's update state. On success it sets
 * the current album to the returned entity, so the details screen shows the updated data.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class UpdateAlbumCollector(
    private val viewModel: AlbumDetailsViewModel
) : FlowCollector<RequestState<AlbumEntity>> {
    override suspend fun emit(state: RequestState<AlbumEntity>) {
        // Published before the branch, so Loading and Idle reach observers too; on error the
        // current album is left unchanged.
        viewModel._updateAlbumState.value = state
        if (state is RequestState.Success) {
            Timber.tag("AlbumDetailsViewModel").d("Album updated successfully")
            viewModel._currentAlbum.value = state.data
        } else if (state is RequestState.Error) {
            Timber.tag("AlbumDetailsViewModel")
                .e("Error updating album: ${state.message}")
        }
    }
}
