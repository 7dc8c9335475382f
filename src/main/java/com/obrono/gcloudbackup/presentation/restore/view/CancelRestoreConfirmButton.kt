/*
 * Renders the red "Cancel Restore" action of the cancel-confirmation dialog. A click first sets
 * the shared dialog flag to false, which closes the dialog, and then asks the view model to cancel
 * the running restore.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel
import timber.log.Timber

internal class CancelRestoreConfirmButton(
    private val viewModel: ContactsRestoreViewModel,
    private val showCancelConfirmationDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The lambda is remembered per viewModel, so recomposition keeps the same instance. The
        // dialog state object is read only when clicked, so it is not a key.
        val onConfirmClick = remember(viewModel) {
            {
                confirmCancel(viewModel, showCancelConfirmationDialog)
            }
        }

        TextButton(
            onClick = onConfirmClick,
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            ),
            content = { Text("Cancel Restore") }
        )
    }

    private fun confirmCancel(viewModel: ContactsRestoreViewModel, showCancelConfirmationDialog: MutableState<Boolean>) {
        Timber.tag("RESTORE_CANCEL").d("===> Screen: User confirmed cancellation")
        // The flag is cleared before the cancel call, so the dialog closes on this click whatever
        // the restore does next.
        showCancelConfirmationDialog.value = false
        Timber.tag("RESTORE_CANCEL").d("===> Screen: Calling viewModel.cancelRestore()")
        viewModel.cancelRestore()
    }
}
