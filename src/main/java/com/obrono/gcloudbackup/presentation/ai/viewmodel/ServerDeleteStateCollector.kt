/*
 * Collects server delete request states into the view model's server delete state. A success
 * removes the given file ids from the UI and clears the state after 2 seconds. An error is stored
 * again with only its message and stays. Loading is only logged.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ServerDeleteStateCollector(
    private val model: AISearchResultsViewModel,
    private val fileIds: List<Long>,
) : FlowCollector<RequestState<ServerDeleteResult>> {
    override suspend fun emit(value: RequestState<ServerDeleteResult>) {
        model._serverDeleteState.value = value

        when (value) {
            is RequestState.Success -> {
                Timber.tag("AISearchResultsVM").d("Server delete operation successful")
                model.removeDeletedFilesFromUi(fileIds)
                kotlinx.coroutines.delay(2000)
                model._serverDeleteState.value = null
            }
            is RequestState.Error -> {
                Timber.tag("AISearchResultsVM").e("Server delete operation failed: ${value.message}")
                // This replaces the emitted value set above with a fresh Error that holds only the
                // message.
                model._serverDeleteState.value = RequestState.Error(value.message)
            }
            // Idle only gets the state assignment above and is otherwise ignored.
            RequestState.Idle -> {}
            is RequestState.Loading -> {
                Timber.tag("AISearchResultsVM").d("Server delete in progress")
            }
        }
    }
}
