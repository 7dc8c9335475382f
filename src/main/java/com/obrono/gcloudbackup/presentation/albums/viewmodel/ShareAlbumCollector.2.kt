package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ShareAlbumCollector(private val viewModel: AlbumsViewModel) : FlowCollector<RequestState<AlbumEntity>> {
    override suspend fun emit(state: RequestState<AlbumEntity>) {
        // Every state, Idle and Loading included, is published before logging, so the UI sees
        // progress and errors. The branches below only log.
        viewModel._shareAlbumState.value = state
        when (state) {
            is RequestState.Idle -> {}
            is RequestState.Loading -> Timber.tag("AlbumsViewModel").d("Sharing album...")
            is RequestState.Success -> Timber.tag("AlbumsViewModel").d("Album shared successfully")
            is RequestState.Error -> Timber.tag("AlbumsViewModel").e("Error sharing album: ${state.message}")
        }
    }
}
