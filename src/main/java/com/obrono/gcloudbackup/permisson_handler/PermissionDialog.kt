package com.obrono.gcloudbackup.permisson_handler

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

/**
 * Explains why a permission is needed. While the permission can still be requested the confirm
 * button asks for it again (onOkClick); once it is permanently declined the button opens the app
 * settings instead (onGoToAppSettingsClick).
 */
@Composable
fun PermissionDialog(
    permissionTextProvider: PermissionTextProvider,
    isPermanentlyDeclined: Boolean,
    onDismiss: () -> Unit,
    onOkClick: () -> Unit,
    onGoToAppSettingsClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = if (isPermanentlyDeclined) onGoToAppSettingsClick else onOkClick
            ) {
                Text(
                    text = if (isPermanentlyDeclined) {
                        stringResource(R.string.permission_dialog_go_to_settings)
                    } else {
                        stringResource(R.string.permission_dialog_ok)
                    }
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(R.string.permission_dialog_not_now))
            }
        },
        title = { Text(text = stringResource(R.string.permission_dialog_title)) },
        text = { Text(text = permissionTextProvider.getDescription(isPermanentlyDeclined)) },
        modifier = modifier
    )
}
