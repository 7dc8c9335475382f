/*
 * Maps each server deletion state onto the use case's combined result stream and always reports
 * local deletion as done. Loading and Idle emit nothing. A Success or Error emits two results in
 * order: first the server-only outcome, then the overall one.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class BothDeletionServerCollector(
    private val collector: FlowCollector<DeleteFilesBothUseCase.BothDeletionResult>,
    private val fileIds: List<Long>,
) : FlowCollector<RequestState<ServerDeleteResult>> {

    override suspend fun emit(value: RequestState<ServerDeleteResult>) {
        when (value) {
            is RequestState.Loading -> Unit
            is RequestState.Success -> {
                // The response's result flag decides the outcome, not the Success state, so a
                // Success carrying false takes the failure branch.
                if (value.data.response.result) {
                    Timber.d("DeleteFilesBothUseCase: Server deletion successful")
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess(value.data.response))
                    // The count is the size of fileIds, not anything in the response; three ids
                    // give BothSuccess(3).
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.BothSuccess(fileIds.size))
                } else {
                    Timber.w("DeleteFilesBothUseCase: Server deletion failed: ${value.data.response.message}")
                    // A null server message gets default text for ServerFailure, while the
                    // PartialSuccess below keeps the raw, possibly null, message.
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.ServerFailure(value.data.response.message ?: "Server deletion failed"))
                    collector.emit(DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess(
                        localSuccess = true,
                        serverMessage = value.data.response.message,
                    ))
                }
            }
            is RequestState.Error -> {
                Timber.e("DeleteFilesBothUseCase: Server deletion error: ${value.message}")
                collector.emit(DeleteFilesBothUseCase.BothDeletionResult.ServerFailure(value.message))
                collector.emit(DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess(
                    localSuccess = true,
                    serverMessage = value.message,
                ))
            }
            RequestState.Idle -> Unit
        }
    }
}
