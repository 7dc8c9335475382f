/*
 * Picks the body of the restore dialog card, with an error taking precedence over progress. An
 * error text equal to "Restore cancelled" gets the cancelled view with dismiss only, and any other
 * error gets retry and dismiss. With no error, the progress view shows the restoring flag and
 * progress with a cancel action.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase

internal class ContactRestoreProgressDialogCardContent(
    private val restoreError: String?,
    private val onDismiss: Function0<Unit>,
    private val onRetry: Function0<Unit>,
    private val isRestoring: Boolean,
    private val restoreProgress: RestoreContactsUseCase.RestoreProgress?,
    private val onCancel: Function0<Unit>
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        if (restoreError != null) {
            // The match is exact and case-sensitive, so any other wording goes to the error view
            // with retry.
            if (restoreError == "Restore cancelled") {
                ContactRestoreCancelledDialogContent(
                    onDismiss
                )
            } else {
                ContactRestoreErrorDialogContent(
                    restoreError,
                    onRetry,
                    onDismiss
                )
            }
        } else {
            ContactRestoreProgressDialogContent(
                isRestoring,
                restoreProgress,
                onCancel
            )
        }
    }
}
