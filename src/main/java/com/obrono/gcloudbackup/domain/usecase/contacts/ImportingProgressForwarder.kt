/*
 * Turns an import progress update reported by importPreviewContacts into an IMPORTING
 * RestoreProgress. Unlike emitImportingProgress, it emits without first checking for cancellation.
 */
package com.obrono.gcloudbackup.domain.usecase.contacts

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper to emit import progress from importPreviewContacts.
 */
internal suspend fun FlowCollector<RestoreProgress>.forwardImportingProgress(
    progress: RestoreContactsUseCase.ImportProgress
) {
    emit(RestoreProgress(
        phase = RestoreProgress.Phase.IMPORTING,
        current = progress.current,
        total = progress.total,
        message = progress.message
    ))
}
