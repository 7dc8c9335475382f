package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collect server delete state
 */
class HomeTabViewModelDeleteFilesServerCollector (private val viewModel: HomeTabViewModel) : FlowCollector<RequestState<ServerDeleteResult>> {
    override suspend fun emit(value: RequestState<ServerDeleteResult>) {
        // Each state is published first. Success whose response reports the deletion done is
        // cleared to null later, and Error is republished as a new Error that carries only the
        // message.
        viewModel._serverDeleteState.value = value
        when (value) {
            is RequestState.Success -> {
                val response = value.data.response
                if (response.result) {
                    Timber.d("HomeTabViewModel: Server delete operation successful")
                    // Albums are synced first. The success state then stays visible for 2 s before
                    // it is cleared to null.
                    viewModel.syncAlbumsAfterDeletion()
                    delay(2000L)
                    viewModel._serverDeleteState.value = null
                } else {
                    Timber.w("HomeTabViewModel: Server delete failed: ${response.message}")
                }
            }

            is RequestState.Error -> {
                Timber.e("HomeTabViewModel: Server delete operation failed: ${value.message}")
                viewModel._serverDeleteState.value = RequestState.Error(message = value.message)
            }

            is RequestState.Loading -> {
                Timber.d("HomeTabViewModel: Server delete in progress")
            }

            is RequestState.Idle -> {
            }
        }
    }
}
