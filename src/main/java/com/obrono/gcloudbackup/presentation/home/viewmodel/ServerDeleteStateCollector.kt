/*
 * Mirrors server-only deletion progress into _serverDeleteState. Each state is stored as it
 * arrives. A success is shown for 2000 ms and then cleared to null, while an error is never
 * cleared here.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Handle server delete operations collection
 */
class ServerDeleteStateCollector(
    private val viewModel: HomeTabViewModel
) : FlowCollector<RequestState<ServerDeleteResult>> {

    override suspend fun emit(result: RequestState<ServerDeleteResult>) {
        viewModel._serverDeleteState.value = result
        when (result) {
            is RequestState.Success -> {
                Timber.d("HomeTabViewModel: Server delete operation successful")
                delay(2000)
                viewModel._serverDeleteState.value = null
            }

            is RequestState.Error -> {
                Timber.e("HomeTabViewModel: Server delete operation failed: ${result.message}")
                // Replaces the stored error with a new one built from the message alone, which
                // overwrites the instance written on entry.
                viewModel._serverDeleteState.value = RequestState.Error(result.message)
            }

            is RequestState.Loading -> {
                Timber.d("HomeTabViewModel: Server delete in progress")
            }

            else -> { /* No action needed */
            }
        }
    }
}
