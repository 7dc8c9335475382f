package com.obrono.gcloudbackup.presentation.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.layout.Box
import com.obrono.gcloudbackup.R

/**
 * Opens this app's details page in the system settings; false when no activity handles it.
 */
private fun openAppSettings(context: Context, action: String): Boolean = try {
    context.startActivity(
        Intent(action, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
    true
} catch (e: ActivityNotFoundException) {
    false
}

/**
 * Body of the app hibernation dialog: title, explanation, the "don't show again" checkbox when
 * shown from Home, and the two buttons. Allow opens the app's settings page.
 */
@Composable
internal fun AppHibernationDialogCardContent(
    titleAlpha: Float,
    titleOffset: Int,
    contentAlpha: Float,
    contentOffset: Int,
    buttonsAlpha: Float,
    buttonsOffset: Int,
    showFromHomeScreen: Boolean,
    isCheckboxChecked: Boolean,
    onCheckboxCheckedChange: (Boolean) -> Unit,
    context: Context,
    onPermissionGranted: () -> Unit,
    onDontShowAgainClicked: () -> Unit,
    onNotNowClicked: () -> Unit,
    onShowErrorChange: (Boolean) -> Unit
) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(
            text = stringResource(R.string.permission_hibernation_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .alpha(titleAlpha)
                .offset { IntOffset(0, titleOffset) }
        )
        Spacer(Modifier.height(12.dp))
        Column(
            modifier = Modifier
                .alpha(contentAlpha)
                .offset { IntOffset(0, contentOffset) }
        ) {
            Text(stringResource(R.string.permission_hibernation_subtitle), style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.permission_pause_app_activity_instruction), style = MaterialTheme.typography.bodyMedium)
            if (showFromHomeScreen) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isCheckboxChecked, onCheckedChange = onCheckboxCheckedChange)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.app_hibernation_dont_show_again), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(buttonsAlpha)
                .offset { IntOffset(0, buttonsOffset) },
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedButton(
                onClick = { if (isCheckboxChecked) onDontShowAgainClicked() else onNotNowClicked() },
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(if (isCheckboxChecked) R.string.dont_allow else R.string.permission_wizard_skip))
            }
            Button(
                onClick = {
                    val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Intent.ACTION_AUTO_REVOKE_PERMISSIONS
                    } else {
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    }
                    if (openAppSettings(context, action)) onPermissionGranted() else onShowErrorChange(true)
                },
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(R.string.condensed_wizard_hibernation_action))
            }
        }
    }
}

/**
 * Body of the notification permission dialog. Allow opens the app's notification settings.
 */
@Composable
internal fun NotificationPermissionCardContent(
    titleAlpha: Float,
    titleOffset: Int,
    contentAlpha: Float,
    contentOffset: Int,
    buttonsAlpha: Float,
    buttonsOffset: Int,
    showFromHomeScreen: Boolean,
    isCheckboxChecked: MutableState<Boolean>,
    context: Context,
    onPermissionGranted: () -> Unit,
    onDontShowAgainClicked: () -> Unit,
    onNotNowClicked: () -> Unit,
    showError: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(
            text = stringResource(R.string.permission_wizard_notification_subtitle),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .alpha(titleAlpha)
                .offset { IntOffset(0, titleOffset) }
        )
        Spacer(Modifier.height(12.dp))
        Column(
            modifier = Modifier
                .alpha(contentAlpha)
                .offset { IntOffset(0, contentOffset) }
        ) {
            Text(stringResource(R.string.permission_wizard_notification_description), style = MaterialTheme.typography.bodyMedium)
            if (showFromHomeScreen) {
                NotificationPermissionDialogCardContent(isCheckboxChecked)
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(buttonsAlpha)
                .offset { IntOffset(0, buttonsOffset) },
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedButton(
                onClick = { if (isCheckboxChecked.value) onDontShowAgainClicked() else onNotNowClicked() },
                modifier = Modifier.weight(1f)
            ) {
                NotificationPermissionDialogButtonLabel(isCheckboxChecked)
            }
            Button(
                onClick = {
                    val opened = try {
                        context.startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        true
                    } catch (e: ActivityNotFoundException) {
                        false
                    }
                    if (opened) onPermissionGranted() else showError.value = true
                },
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(R.string.condensed_wizard_notification_action))
            }
        }
    }
}

/**
 * Asks for the exact alarm permission that scheduled backups need. Allow opens the system page
 * for it; while the permission is being checked a spinner shows instead of the buttons.
 */
@Composable
fun ExactAlarmPermissionDialog(
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit,
    onNotNowClicked: () -> Unit = {},
    onDontShowAgainClicked: () -> Unit = {},
    showFromHomeScreen: Boolean = false,
    isCheckingPermission: Boolean = false
) {
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val showError = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val isCheckboxChecked = remember { mutableStateOf(false) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Box(contentAlignment = Alignment.Center) {
            BackupAlertDialogTemplate(
                topIconPainter = null,
                title = stringResource(R.string.permission_alarm_title),
                errorStartDesc = if (isCheckboxChecked.value) stringResource(R.string.dont_allow) else stringResource(R.string.permission_wizard_skip),
                onStartClick = { if (isCheckboxChecked.value) onDontShowAgainClicked() else onNotNowClicked() },
                okEndDesc = stringResource(R.string.condensed_wizard_alarms_action),
                onOkClick = {
                    val opened = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        openAppSettings(context, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    if (opened) onOpenSettings() else LaunchErrorSnackbar(scope, snackbarHostState, showError)
                },
                onDismissRequest = onDismiss,
                checkboxContent = if (showFromHomeScreen) CheckboxRowContent(context, isCheckboxChecked) else null
            ) {
                Text(stringResource(R.string.permission_alarm_description), style = MaterialTheme.typography.bodyMedium)
                if (isCheckingPermission) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                }
            }
            SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}
