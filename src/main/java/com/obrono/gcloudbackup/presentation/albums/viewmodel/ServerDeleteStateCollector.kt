/*
 * Mirrors server-side file deletion progress into the view model: every state is stored first, a
 * success triggers an album sync and is cleared to null after two seconds, and an error stays in
 * place until something else replaces it.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ServerDeleteStateCollector(
    private val viewModel: AlbumDetailsViewModel
) : FlowCollector<RequestState<ServerDeleteResult>> {

    override suspend fun emit(result: RequestState<ServerDeleteResult>) {
        viewModel._serverDeleteState.value = result
        when (result) {
            is RequestState.Success -> {
                Timber.d("AlbumDetailsViewModel: Server delete operation successful")
                // Refresh the album list to reflect changes
                viewModel.syncUserAlbums()

                // Clear the result after a delay
                kotlinx.coroutines.delay(2000)
                // emit suspends for two seconds before this reset.
                viewModel._serverDeleteState.value = null
            }
            is RequestState.Error -> {
                Timber.e("AlbumDetailsViewModel: Server delete operation failed: ${result.message}")
                // Writes a new Error carrying only the message; no delayed reset follows, so the
                // error persists.
                viewModel._serverDeleteState.value = RequestState.Error(result.message)
            }
            is RequestState.Loading -> {
                Timber.d("AlbumDetailsViewModel: Server delete in progress")
            }
            is RequestState.Idle -> {
                // Initial state, ignore for now
            }
        }
    }
}
