/*
 * Logs the progress of an album rename or update. As a stateless object it serves every
 * collection; it ignores Idle and does not use the album carried by Success.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal object RenameAlbumCollector : FlowCollector<RequestState<AlbumEntity>> {
    override suspend fun emit(state: RequestState<AlbumEntity>) {
        when (state) {
            is RequestState.Idle -> {}
            is RequestState.Loading -> Timber.tag("AlbumsViewModel").d("Updating album...")
            is RequestState.Success -> Timber.tag("AlbumsViewModel").d("Album updated successfully")
            is RequestState.Error -> Timber.tag("AlbumsViewModel").e("Error updating album: ${state.message}")
        }
    }
}
