/*
 * Turns an import progress update into a RestoreProgress in the IMPORTING phase, copying its
 * counts and message, and emits it to the receiving collector.
 */
package com.obrono.gcloudbackup.domain.usecase.contacts

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper to emit import progress with phase IMPORTING.
 */
internal suspend fun FlowCollector<RestoreProgress>.emitImportingProgress(
    progress: RestoreContactsUseCase.ImportProgress
) {
    // This throws CancellationException if the coroutine was cancelled, so the update is never
    // emitted after cancellation.
    currentCoroutineContext().ensureActive()
    emit(RestoreProgress(
        phase = RestoreProgress.Phase.IMPORTING,
        current = progress.current,
        total = progress.total,
        message = progress.message
    ))
}
