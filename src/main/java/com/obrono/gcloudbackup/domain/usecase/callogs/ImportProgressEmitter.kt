/*
 * Adapts import progress to the restore progress stream: each call copies count, total and message
 * into a RestoreProgress tagged IMPORTING and emits it on the wrapped collector.
 */
package com.obrono.gcloudbackup.domain.usecase.callogs

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase.ImportProgress
import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase.RestoreProgress
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles import progress emission
 */
class ImportProgressEmitter(
    private val collector: FlowCollector<RestoreProgress>
) {
    suspend operator fun invoke(progress: ImportProgress) {
        // Only the phase is set here; count and total pass through without checks.
        collector.emit(
            RestoreProgress(
                RestoreProgress.Phase.IMPORTING,
                progress.current,
                progress.total,
                progress.message
            )
        )
    }
}
