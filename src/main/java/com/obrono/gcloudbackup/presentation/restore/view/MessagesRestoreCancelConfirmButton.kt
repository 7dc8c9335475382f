/*
 * Renders the confirm button of the restore-cancel dialog. A click hides the dialog and then asks
 * the view model to cancel the running restore. The dialog flag it clears is the same one the
 * dismiss button clears and the SMS sheet's cancel action sets to true.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel
import timber.log.Timber

internal class MessagesRestoreCancelConfirmButton(
    private val viewModel: MessagesRestoreViewModel,
    private val showCancelConfirmationDialog: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = remember(viewModel) {
                {
                    Timber.tag("RESTORE_CANCEL").d("===> Messages Screen: User confirmed cancellation")
                    // The flag is cleared before cancelRestore is called, so the dialog closes
                    // even while the cancellation is still going on.
                    showCancelConfirmationDialog.value = false
                    Timber.tag("RESTORE_CANCEL").d("===> Messages Screen: Calling viewModel.cancelRestore()")
                    viewModel.cancelRestore()
                }
            },
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            ),
            content = MessagesRestoreScreenComposableSingletons.cancelConfirmLabel
        )
    }
}
