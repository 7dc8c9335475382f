/*
 * Restores contacts that were already loaded as preview data and reports the work as a
 * RestoreProgress stream. It first emits an IMPORTING update at 0 of the list size. Next come the
 * updates importPreviewContacts reports through forwardImportingProgress. The run ends with one
 * last update: COMPLETED with a localized imported/skipped summary or failure text, CANCELLED when
 * the coroutine is cancelled, or COMPLETED with zero counts when any other exception is thrown.
 */
package com.obrono.gcloudbackup.domain.usecase.contacts

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Restore selected contacts from already-loaded preview data.
 * Converts the PreviewContact list directly to contacts without downloading anything.
 *
 * @param contacts List of preview contacts to import
 * @param useCase Use case that performs the import
 */
internal suspend fun FlowCollector<RestoreProgress>.emitRestoreSelectedContacts(
    contacts: List<PreviewContact>,
    useCase: RestoreContactsUseCase
) {
    Timber.d("RestoreContactsUseCase: Restoring ${contacts.size} selected contacts")

    try {
        // Emit initial progress
        emit(RestoreProgress(
            phase = RestoreProgress.Phase.IMPORTING,
            current = 0,
            total = contacts.size,
            message = useCase.context.getString(R.string.restore_contacts_importing)
        ))

        // Import contacts directly from pre-loaded data
        val importResult = useCase.importPreviewContacts(
            previewContacts = contacts,
            onProgress = { progress ->
                forwardImportingProgress(progress)
            }
        )

        // The final update sets both current and total to importedCount, not to the list size, so
        // a run that imports 40 of 50 contacts ends at 40 of 40.
        Timber.d("Import result: success=${importResult.success}, imported=${importResult.importedCount}, duplicates=${importResult.duplicatesSkipped}, errors=${importResult.errors}")

        // Build success/failure message
        val successMessage = if (importResult.success) {
            // Both counts go through LocaleFormatterUtil before they are put into the string, so
            // for example 12 imported and 3 duplicates become the two localized arguments.
            useCase.context.getString(
                R.string.restore_progress_imported_skipped,
                LocaleFormatterUtil.formatNumber(importResult.importedCount),
                LocaleFormatterUtil.formatNumber(importResult.duplicatesSkipped)
            )
        } else {
            // A null errorMessage is passed as an empty string, so the format string still gets
            // its argument.
            useCase.context.getString(
                R.string.restore_progress_failed,
                importResult.errorMessage ?: ""
            )
        }

        // Emit completed
        emit(RestoreProgress(
            phase = RestoreProgress.Phase.COMPLETED,
            current = importResult.importedCount,
            total = importResult.importedCount,
            message = successMessage
        ))
    } catch (e: CancellationException) {
        // This catch must come before the Exception catch, because CancellationException is itself
        // an Exception and would otherwise be reported as a failure.
        Timber.d("Restore selected contacts was cancelled")
        emit(RestoreProgress(
            phase = RestoreProgress.Phase.CANCELLED,
            current = 0,
            total = 0,
            message = useCase.context.getString(R.string.restore_contacts_cancelled)
        ))
    } catch (e: Exception) {
        Timber.e(e, "Error restoring selected contacts: ${e.message}")
        // Other failures reuse the COMPLETED phase with zero counts, so a collector can tell them
        // from success only by the message text.
        emit(RestoreProgress(
            phase = RestoreProgress.Phase.COMPLETED,
            current = 0,
            total = 0,
            message = useCase.context.getString(R.string.restore_progress_failed, e.message ?: "")
        ))
    }
}
