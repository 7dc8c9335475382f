package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase

/**
 * Card content for the restore dialog: any error text takes precedence over the progress view,
 * whatever isRestoring says.
 */
internal class RestoreProgressDialog21(
    private val restoreError: String?,
    private val onDismiss: () -> Unit,
    private val onRetry: () -> Unit,
    private val isRestoring: Boolean,
    private val restoreProgress: RestoreMessagesUseCase.RestoreProgress?,
    private val onCancel: () -> Unit
) : (ColumnScope, Composer, Int) -> Unit {

    override fun invoke(
        thisCard: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(
            composer,
            "C:MessagePreviewScreen.kt#nwhv9t"
        )
        // Skip only when no change bits are flagged and the composer allows skipping. The card
        // scope itself is not used.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                201796752,
                changed,
                -1,
                "com.obrono.gcloudbackup.presentation.restore.view.RestoreProgressDialog.<anonymous>.<anonymous> (MessagePreviewScreen.kt:705)"
            )
        }
        if (restoreError != null) {
            composer.startReplaceGroup(-830068760)
            sourceInformation(
                composer,
                ""
            )
            // A cancelled restore is reported through this error text
            if (restoreError == "Restore cancelled") {
                // Exact text match: any other text, including an empty string, gets the error view
                // with retry.
                composer.startReplaceGroup(-829918596)
                sourceInformation(
                    composer,
                    "710@31792L52"
                )
                RestoreCancelledDialogContent(
                    onDismiss,
                    composer,
                    0
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-829808887)
                sourceInformation(
                    composer,
                    "712@31898L199"
                )
                RestoreErrorDialogContent(
                    restoreError,
                    onRetry,
                    onDismiss,
                    composer,
                    0
                )
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-829520091)
            sourceInformation(
                composer,
                "721@32222L205"
            )
            // Reached only when restoreError is null. Progress may itself be null here.
            RestoreProgressDialogContent(
                isRestoring,
                restoreProgress,
                onCancel,
                composer,
                0
            )
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
