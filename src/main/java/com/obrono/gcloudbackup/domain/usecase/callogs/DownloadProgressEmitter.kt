/*
 * Adapts download progress to the restore progress stream: each call copies the current count,
 * total and message into a RestoreProgress tagged DOWNLOADING and emits it on the wrapped
 * collector.
 */
package com.obrono.gcloudbackup.domain.usecase.callogs

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase.DownloadProgress
import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase.RestoreProgress
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles download progress emission
 */
class DownloadProgressEmitter(
    private val collector: FlowCollector<RestoreProgress>
) {
    /**
     * Used as a function and suspends while the downstream collector handles the emission.
     */
    suspend operator fun invoke(progress: DownloadProgress) {
        collector.emit(
            RestoreProgress(
                RestoreProgress.Phase.DOWNLOADING,
                progress.current,
                progress.total,
                progress.message
            )
        )
    }
}
