/*
 * Renders the "Keep Restoring" action of the dialog. It only sets the shared flag to false and
 * leaves the restore running.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CancelRestoreDismissButton(
    private val showCancelConfirmationDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Remembered with no keys, so the lambda keeps the state object it captured in the first
        // composition.
        val onDismissClick = remember {
            {
                dismiss(showCancelConfirmationDialog)
            }
        }

        TextButton(
            onClick = onDismissClick,
            content = { Text("Keep Restoring") }
        )
    }

    private fun dismiss(showCancelConfirmationDialog: MutableState<Boolean>) {
        showCancelConfirmationDialog.value = false
    }
}
