/*
 * Keeps the view model's current album in step with storage by collecting the observed album flow
 * and writing each emitted value, null included, into _currentAlbum.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import kotlinx.coroutines.flow.collectLatest

import timber.log.Timber

class AlbumObservationTask(
    private val albumId: Long,
    private val viewModel: AlbumDetailsViewModel
) {
    suspend fun run() {
        Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Starting to observe album $albumId for reactive updates")
        // run suspends until this flow completes or the calling coroutine is cancelled.
        viewModel.albumsUseCase.observeAlbum(albumId).collectLatest { album ->

            Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Album updated from DB: coverFileId=${album?.coverFileId}")
            viewModel._currentAlbum.value = album
        }
    }
}
