/*
 * Passes each create-album request state straight into the view model's state field and logs it;
 * the Success branch reads the new album's name for its log line.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class CreateAlbumCollector(private val viewModel: AlbumsViewModel) : FlowCollector<RequestState<AlbumEntity>> {
    override suspend fun emit(value: RequestState<AlbumEntity>) {
        // Assigned for every state, Idle included, before any logging.
        viewModel._createAlbumState.value = value
        when (value) {
            is RequestState.Idle -> Unit
            is RequestState.Loading -> Timber.tag("AlbumsViewModel").d("Creating album...")
            is RequestState.Success -> Timber.tag("AlbumsViewModel").d("Album created successfully: ${value.data.name}")
            is RequestState.Error -> Timber.tag("AlbumsViewModel").e("Error creating album: ${value.message}")
        }
    }
}
