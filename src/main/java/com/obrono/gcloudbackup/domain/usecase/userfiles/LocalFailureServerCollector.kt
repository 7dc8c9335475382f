/*
 * Maps each server deletion state onto the combined result stream for the case where local
 * deletion failed, so every result here carries localSuccess false. Loading and Idle emit nothing.
 * Success and Error each emit a server-only result followed by PartialSuccess, so BothSuccess
 * never appears.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class LocalFailureServerCollector(
    private val collector: FlowCollector<DeleteFilesBothUseCase.BothDeletionResult>,
) : FlowCollector<RequestState<ServerDeleteResult>> {

    override suspend fun emit(value: RequestState<ServerDeleteResult>) {
        when (value) {
            is RequestState.Loading -> Unit
            is RequestState.Success -> {
                // Only the response's result flag separates success from failure; the Success
                // state alone does not.
                if (value.data.response.result) {
                    Timber.d("DeleteFilesBothUseCase: Server deletion successful despite local failure")
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess(value.data.response))
                    // Even a full server success ends as PartialSuccess, with a fixed message in
                    // place of the server's.
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess(
                        localSuccess = false,
                        serverMessage = "Server deletion successful",
                    ))
                } else {
                    Timber.w("DeleteFilesBothUseCase: Both local and server deletion failed")
                    // Null messages fall back to default text only here; PartialSuccess passes the
                    // raw value on.
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.ServerFailure(value.data.response.message ?: "Server deletion failed"))
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess(
                        localSuccess = false,
                        serverMessage = value.data.response.message,
                    ))
                }
            }
            is RequestState.Error -> {
                Timber.e("DeleteFilesBothUseCase: Both local and server deletion failed")
                // Request errors follow the same two-step order as a rejected response, using the
                // error's own message.
                collector.emit(DeleteFilesBothUseCase.BothDeletionResult.ServerFailure(value.message))
                collector.emit(DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess(
                    localSuccess = false,
                    serverMessage = value.message,
                ))
            }
            RequestState.Idle -> Unit
        }
    }
}
