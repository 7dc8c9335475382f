/*
 * Maps each RequestState from a server-only delete onto PersonDetailViewModel. The fixed fileIds
 * are removed from the UI when the server reports success. A generic error event is emitted when
 * the request errors or the server answers with its success flag false. Loading is only logged and
 * Idle is ignored.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collector for handling the result of delete server operation.
 * Extension class for PersonDetailViewModel to handle delete operations.
 */
internal class ServerDeleteCollector(
    private val viewModel: PersonDetailViewModel,
    private val fileIds: List<Long>
) : FlowCollector<RequestState<ServerDeleteResult>> {

    override suspend fun emit(state: RequestState<ServerDeleteResult>) {
        when (state) {
            RequestState.Idle -> {}
            is RequestState.Loading -> {
                Timber.tag("PersonDetailVM").d("Server delete in progress")
            }
            is RequestState.Success -> {
                val success = state.data.response
                // A Success state only means the request completed. The response's own success
                // flag decides the outcome, so a reply with success=false and a message still ends
                // as an error event.
                if (success.success) {
                    Timber.tag("PersonDetailVM").d("Server delete operation successful")
                    viewModel.removeDeletedFilesFromUi(fileIds)
                } else {
                    Timber.tag("PersonDetailVM").e("Server delete failed: ${success.message}")
                    viewModel._events.emit(
                        PersonDetailEvent.ShowError(
                            viewModel.context.getString(R.string.error_delete_operation_issue)
                        )
                    )
                }
            }
            is RequestState.Error -> {
                // The error message goes only to the log; the user always sees the same localized
                // error string.
                Timber.tag("PersonDetailVM").e("Server delete error: ${state.message}")
                viewModel._events.emit(
                    PersonDetailEvent.ShowError(
                            viewModel.context.getString(R.string.error_delete_operation_issue)
                    )
                )
            }
        }
    }
}
