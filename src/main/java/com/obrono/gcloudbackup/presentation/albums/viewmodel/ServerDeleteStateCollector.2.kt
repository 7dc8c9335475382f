package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collects server-only delete state from [com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase]
 * and updates [AlbumDetailsViewModel._serverDeleteState], clearing it shortly after success
 * and replacing it with a plain error state on failure.
 */
internal class ServerDeleteStateCollector(
    private val viewModel: AlbumDetailsViewModel
) : FlowCollector<RequestState<ServerDeleteResult>> {

    override suspend fun emit(state: RequestState<ServerDeleteResult>) {
        // Every state is published first, including Loading and Idle; the Success and Error
        // branches then overwrite it.
        viewModel._serverDeleteState.value = state

        when (state) {
            is RequestState.Loading -> {
                Timber.d("AlbumDetailsViewModel: Server delete in progress")
            }

            is RequestState.Success -> {
                Timber.d("AlbumDetailsViewModel: Server delete operation successful")
                // Success stays visible for 2000 ms before being reset to null. The delay suspends
                // this collector, so the flow's next emission and runDeleteFiles also wait.
                delay(2000)
                viewModel._serverDeleteState.value = null
            }

            is RequestState.Error -> {
                Timber.e("AlbumDetailsViewModel: Server delete operation failed: ${state.message}")
                // Replaces the Error just published with a new one holding only the message.
                viewModel._serverDeleteState.value = RequestState.Error(state.message)
            }

            RequestState.Idle -> {}
        }
    }
}
