/*
 * Forwards RestoreProgress values to the wrapped collector as they are, without setting a phase
 * the way the download emitter does.
 */
package com.obrono.gcloudbackup.domain.usecase.messages

import kotlinx.coroutines.flow.FlowCollector

private class ResultProgressEmitter(
    private val collector: FlowCollector<RestoreMessagesUseCase.RestoreProgress>
) {
    suspend fun emit(progress: RestoreMessagesUseCase.RestoreProgress) {
        collector.emit(progress)
    }
}
