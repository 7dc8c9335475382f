/*
 * Chooses the body shown inside the call log restore dialog card, supplied as a composable lambda
 * over a ColumnScope. A non-null error always takes priority over progress: a cancellation message
 * gives the cancelled content, any other message gives the error content with retry, and only a
 * null error shows the progress content.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase

import kotlin.jvm.functions.Function3

internal class CallLogRestoreProgressDialogBody(
    private val restoreError: String?,
    private val onDismiss: () -> Unit,
    private val onRetry: () -> Unit,
    private val isRestoring: Boolean,
    private val restoreProgress: RestoreCallLogsUseCase.RestoreProgress?,
    private val onCancel: () -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        when {
            // While an error is set, isRestoring, restoreProgress and onCancel go unused.
            // Cancellation is recognised only by exact equality with the literal below, so any
            // other wording or casing falls through to the error content.
            restoreError != null ->
                if (restoreError == "Restore cancelled") {
                    CallLogRestoreCancelledDialogContent(onDismiss = onDismiss)
                } else {
                    CallLogRestoreErrorDialogContent(
                        errorMessage = restoreError,
                        onRetry = onRetry,
                        onDismiss = onDismiss,
                    )
                }

            else ->
                CallLogRestoreProgressDialogContent(
                    isRestoring = isRestoring,
                    restoreProgress = restoreProgress,
                    onCancel = onCancel,
                )
        }
    }
}
