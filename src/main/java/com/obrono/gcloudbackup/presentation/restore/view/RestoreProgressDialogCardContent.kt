package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase

/**
 * Card content for the restore dialog: any error text takes precedence over the progress view,
 * whatever isRestoring says.
 */
internal class RestoreProgressDialogCardContent(
    private val restoreError: String?,
    private val onDismiss: () -> Unit,
    private val onRetry: () -> Unit,
    private val isRestoring: Boolean,
    private val restoreProgress: RestoreMessagesUseCase.RestoreProgress?,
    private val onCancel: () -> Unit
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(cardScope: ColumnScope) {
        if (restoreError != null) {
            // A cancelled restore is reported through this error text. Exact text match: any
            // other text, including an empty string, gets the error view with retry.
            if (restoreError == "Restore cancelled") {
                RestoreCancelledDialogContent(onDismiss)
            } else {
                RestoreErrorDialogContent(restoreError, onRetry, onDismiss)
            }
        } else {
            // Reached only when restoreError is null. Progress may itself be null here.
            RestoreProgressDialogContent(isRestoring, restoreProgress, onCancel)
        }
    }
}
