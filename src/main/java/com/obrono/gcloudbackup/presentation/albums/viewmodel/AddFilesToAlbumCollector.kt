/*
 * Mirrors each add-files request state into the view model's state field, then logs it. Storing
 * happens before the branch for every state, Idle included.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class AddFilesToAlbumCollector(private val viewModel: AlbumsViewModel) : FlowCollector<RequestState<AddItemsResult>> {
    override suspend fun emit(value: RequestState<AddItemsResult>) {
        viewModel._addFilesToAlbumState.value = value
        // Success logs the added and skipped counts from the result, Error logs its message at
        // error level, and Idle logs nothing.
        when (value) {
            is RequestState.Idle -> Unit
            is RequestState.Loading -> Timber.tag("AlbumsViewModel").d("Adding files to album...")
            is RequestState.Success -> Timber.tag("AlbumsViewModel").d("Files added: ${value.data.addedCount}, skipped: ${value.data.skippedCount}")
            is RequestState.Error -> Timber.tag("AlbumsViewModel").e("Error adding files to album: ${value.message}")
        }
    }
}
