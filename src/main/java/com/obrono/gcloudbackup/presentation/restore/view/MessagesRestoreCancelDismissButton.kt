/*
 * Renders the dismiss button of the restore-cancel dialog. It only clears the shared dialog flag,
 * so the restore keeps running.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MessagesRestoreCancelDismissButton(
    private val showCancelConfirmationDialog: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = remember {
                {
                    showCancelConfirmationDialog.value = false
                }
            },
            content = MessagesRestoreScreenComposableSingletons.cancelDismissLabel
        )
    }
}
