/*
 * Wraps a restore-progress collector so that download updates are re-emitted as RestoreProgress
 * values tagged with the DOWNLOADING phase.
 */
package com.obrono.gcloudbackup.domain.usecase.messages

import kotlinx.coroutines.flow.FlowCollector

private class DownloadProgressEmitter(
    private val collector: FlowCollector<RestoreMessagesUseCase.RestoreProgress>
) {
    suspend fun emit(progress: RestoreMessagesUseCase.DownloadProgress) {
        // Message, current and total are copied unchanged and only the phase is added, so the
        // counts keep the download's own scale.
        collector.emit(
            RestoreMessagesUseCase.RestoreProgress(
                phase = RestoreMessagesUseCase.RestoreProgress.Phase.DOWNLOADING,
                message = progress.message,
                current = progress.current,
                total = progress.total
            )
        )
    }
}
