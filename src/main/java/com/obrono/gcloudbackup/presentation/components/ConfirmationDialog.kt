/*
 * Shows a Material 3 confirmation dialog whose confirm button can be gated by an optional checkbox
 * that must be ticked first. The composable never hides itself: it only calls onConfirm or
 * onDismiss, and the caller decides whether to keep showing it. The checkbox state is kept locally
 * with remember, so it starts unticked each time the dialog enters composition. A screen view is
 * logged once per showing.
 */
package com.obrono.gcloudbackup.presentation.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper

@Composable
fun ConfirmationDialog(
    title: String,
    message: String,
    confirmText: String = stringResource(R.string.dialog_ok),
    dismissText: String = stringResource(R.string.dialog_cancel),
    checkboxLabel: String? = null, // Optional checkbox label
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    var isChecked by remember { mutableStateOf(false) }

    // The Unit key makes the effect run once when the dialog enters composition, not again on
    // recompositions triggered by ticking the checkbox.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Dialog Confirmation")
    }

    // With no checkbox label, confirm is always enabled. With a label and the box unticked, false
    // || false gives false and the button stays disabled until the user ticks it.
    val isConfirmEnabled = checkboxLabel == null || isChecked

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = isConfirmEnabled
            ) {
                Text(text = confirmText)
            }
        },
        dismissButton = if(dismissText.isNotEmpty()) {
            { TextButton(onClick = onDismiss) { Text(text = dismissText) } }
        } else null,
        title = { Text(title) },
        text = {
            Column {
                Text(message)

                if (checkboxLabel != null) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // The whole row is toggleable, so tapping the label also flips isChecked.
                    // Role.Checkbox gives accessibility services the right semantics.
                    Row(
                        modifier = Modifier
                            .toggleable(
                                value = isChecked,
                                role = Role.Checkbox,
                                onValueChange = { isChecked = it }
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onCheckedChange leaves click handling to the row, so a tap
                        // toggles the state once rather than twice.
                        Checkbox(
                            checked = isChecked,
                            onCheckedChange = null // controlled by toggleable
                        )
                        Text(
                            text = checkboxLabel,
                            modifier = Modifier.padding(start = 8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
        textContentColor = MaterialTheme.colorScheme.onSurface
    )
}
