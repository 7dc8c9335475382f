/*
 * Copies each delete-album request state into the view model, logging successes and errors while
 * other states are only stored.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collects the result of the delete album operation
 */
internal class DeleteAlbumStateCollector(
    private val viewModel: AlbumDetailsViewModel
) : FlowCollector<RequestState<Boolean>> {

    override suspend fun emit(value: RequestState<Boolean>) {
        // Stored before any check, so loading and idle states also reach observers.
        viewModel._deleteAlbumState.value = value

        // Handle success/error scenarios
        if (value is RequestState.Success) {
            Timber.tag("AlbumDetailsViewModel").d("Album deleted successfully")
        } else if (value is RequestState.Error) {
            Timber.tag("AlbumDetailsViewModel").e("Error deleting album: ${value.message}")
        }
    }
}
