/*
 * Builds the confirm button of the cancel-restore dialog. A click first hides the dialog by
 * clearing the shared flag, then asks the view model to cancel the running restore.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel

import timber.log.Timber

internal class CancelConfirmButtonContent(
    private val viewModel: CallLogsRestoreViewModel,
    private val showCancelConfirmationDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered with the view model as its only key, so it is rebuilt
        // only when that instance changes. The dialog flag is captured by reference and always
        // read live.
        val onClick = remember(viewModel) {
            {
                Timber.tag("RESTORE_CANCEL")
                    .d("===> CallLogs Screen: User confirmed cancellation")
                // The dialog is cleared before cancelRestore runs, so it closes even while
                // cancellation is still being processed.
                showCancelConfirmationDialog.value = false
                Timber.tag("RESTORE_CANCEL")
                    .d("===> CallLogs Screen: Calling viewModel.cancelRestore()")
                viewModel.cancelRestore()
            }
        }

        // The error colour marks the action as destructive, and the label content comes from the
        // shared singletons holder.
        TextButton(
            onClick = onClick,
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
            content = CallLogsRestoreScreenComposableSingletons.cancelConfirmLabel
        )
    }
}
