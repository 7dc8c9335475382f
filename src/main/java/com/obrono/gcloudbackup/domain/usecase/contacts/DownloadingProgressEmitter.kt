/*
 * Turns a download progress update into a RestoreProgress in the DOWNLOADING phase, copying
 * current, total and message unchanged, and emits it to the receiving collector.
 */
package com.obrono.gcloudbackup.domain.usecase.contacts

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper to emit download progress with phase DOWNLOADING.
 */
internal suspend fun FlowCollector<RestoreProgress>.emitDownloadingProgress(
    progress: RestoreContactsUseCase.DownloadProgress
) {
    // ensureActive throws CancellationException if the coroutine has been cancelled, so no
    // progress is emitted after cancellation.
    currentCoroutineContext().ensureActive()
    emit(RestoreProgress(
        phase = RestoreProgress.Phase.DOWNLOADING,
        current = progress.current,
        total = progress.total,
        message = progress.message
    ))
}
