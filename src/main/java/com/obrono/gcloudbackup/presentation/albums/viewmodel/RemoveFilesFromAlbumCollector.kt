/*
 * Logs the progress of removing files from an album. As a stateless object, one instance serves
 * every collection; Success carries the count of removed files, and Idle is ignored.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal object RemoveFilesFromAlbumCollector : FlowCollector<RequestState<Int>> {
    override suspend fun emit(state: RequestState<Int>) {
        when (state) {
            is RequestState.Idle -> {}
            is RequestState.Loading -> Timber.tag("AlbumsViewModel").d("Removing files from album...")
            is RequestState.Success -> Timber.tag("AlbumsViewModel").d("Removed ${state.data} files from album")
            is RequestState.Error -> Timber.tag("AlbumsViewModel").e("Error removing files from album: ${state.message}")
        }
    }
}
