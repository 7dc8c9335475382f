package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.settings.viewmodel.SettingsViewModel

/**
 * One row of the settings list: icon, title, description, and an arrow when it leads somewhere.
 */
@Composable
fun SettingItem(
    title: String,
    description: String?,
    icon: ImageVector,
    onClick: () -> Unit,
    showDivider: Boolean = false,
    showIndicator: Boolean = false,
    forward: Boolean = false,
    enabled: Boolean = true,
    trailing: (@Composable () -> Unit)? = null
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.bodyLarge)
                if (!description.isNullOrBlank()) {
                    Text(
                        description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            when {
                trailing != null -> trailing()
                showIndicator || forward -> Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        if (showDivider) {
            HorizontalDivider(modifier = Modifier.padding(start = 56.dp))
        }
    }
}

/**
 * A section title that fades in delayMillis after the screen shows.
 */
@Composable
fun SettingSection(title: String, visible: Boolean, delayMillis: Int) {
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(androidx.compose.animation.core.tween(300, delayMillis)) +
            slideInVertically(spring(stiffness = 200f)) { it / 2 }
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp)
        )
    }
}

@Composable
internal fun AnimatedVisibilityScope.BackupSection(
    context: Context,
    onBackupScheduleClick: () -> Unit,
    onBackupSettingsClick: () -> Unit,
    onPermissionManagementClick: () -> Unit
) = with(SettingsScreenBackupContent(context, onBackupScheduleClick, onBackupSettingsClick, onPermissionManagementClick)) { Content() }

@Composable
internal fun AnimatedVisibilityScope.DevicesSection(context: Context, navController: NavController) =
    with(SettingsScreenDevicesContent(context, navController)) { Content() }

@Composable
internal fun AnimatedVisibilityScope.GeneralSection(
    viewModel: SettingsViewModel,
    context: Context,
    onLanguageSelectionClick: () -> Unit,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    showNotification: MutableState<Boolean>
) = with(
    SettingsScreenLanguageContent(
        viewModel, context, onLanguageSelectionClick,
        notificationMessage, notificationIsSuccess, notificationIcon, showNotification
    )
) { Content() }

@Composable
internal fun AnimatedVisibilityScope.HelpSection(context: Context) =
    with(FeedbackItemContent(context)) { Content() }

@Composable
internal fun AnimatedVisibilityScope.AboutSection(context: Context, showAboutDialog: MutableState<Boolean>) =
    with(SettingsAboutSection(context, showAboutDialog)) { Content() }

@Composable
internal fun AnimatedVisibilityScope.AccountActionsSection(
    viewModel: SettingsViewModel,
    navController: NavController,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    showNotification: MutableState<Boolean>
) = with(
    SettingsAccountSection(
        viewModel, navController,
        notificationMessage, notificationIsSuccess, notificationIcon, showNotification
    )
) { Content() }

/**
 * Clears the AI assistant's chat history and reports the result.
 */
@Composable
internal fun ClearAIChatHistoryButton(
    model: SettingsViewModel,
    onComplete: (String, Boolean, ImageVector) -> Unit
) {
    val isClearing by model.isClearingChatHistory.collectAsStateWithLifecycle()
    var confirm by remember { mutableStateOf(false) }
    val cleared = stringResource(R.string.settings_clear_ai_chat_done)
    SettingItem(
        title = stringResource(R.string.settings_clear_ai_chat_title),
        description = stringResource(R.string.settings_clear_ai_chat_desc),
        icon = Icons.Default.DeleteSweep,
        onClick = { confirm = true },
        enabled = !isClearing,
        trailing = if (isClearing) {
            { CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) }
        } else null
    )
    if (confirm) {
        ConfirmationDialog(
            title = stringResource(R.string.settings_clear_ai_chat_title),
            message = stringResource(R.string.settings_clear_ai_chat_message),
            onConfirm = {
                confirm = false
                model.clearAIChatHistory { onComplete(cleared, true, Icons.Default.CheckCircle) }
            },
            onDismiss = { confirm = false }
        )
    }
}

/**
 * Opens the account page on the web, when the account has one.
 */
@Composable
internal fun AccountInfoButton(model: SettingsViewModel) {
    val context = LocalContext.current
    val url by model.accountSettingsUrl.collectAsStateWithLifecycle()
    SettingItem(
        title = stringResource(R.string.settings_account_info_title),
        description = null,
        icon = Icons.Default.AccountCircle,
        onClick = {
            url?.takeIf { it.isNotBlank() }?.let {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            }
        },
        enabled = !url.isNullOrBlank(),
        showDivider = true
    )
}

/**
 * Packs the app's logs and opens an email to send them.
 */
@Composable
internal fun SendLogsButton(model: SettingsViewModel) {
    val context = LocalContext.current
    val isPreparing by model.isPreparingLogs.collectAsStateWithLifecycle()
    SettingItem(
        title = stringResource(R.string.send_logs_title),
        description = stringResource(R.string.settings_send_logs_desc),
        icon = Icons.Default.Email,
        onClick = {
            model.prepareLogs { intent ->
                intent?.let { context.startActivity(Intent.createChooser(it, null)) }
            }
        },
        enabled = !isPreparing,
        showDivider = true,
        trailing = if (isPreparing) {
            { CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) }
        } else null
    )
}

/**
 * Opens the privacy choices form, where the consent rules ask for one.
 */
@Composable
internal fun PrivacyConsentButton(model: SettingsViewModel) {
    val context = LocalContext.current
    val show by model.showPrivacySettings.collectAsStateWithLifecycle()
    if (!show) return
    SettingItem(
        title = stringResource(R.string.settings_privacy_settings_title),
        description = null,
        icon = Icons.Default.Policy,
        onClick = { model.showPrivacyOptions(context) },
        showDivider = true
    )
}

/**
 * Signs out after a confirmation. On success the app returns to the login screen; a failure is
 * reported through onNotify.
 */
@Composable
internal fun SignOutButton(
    model: SettingsViewModel,
    controller: NavController,
    onNotify: (String, Boolean, ImageVector) -> Unit
) {
    val isSigningOut by model.isSigningOut.collectAsStateWithLifecycle()
    var confirm by remember { mutableStateOf(false) }
    val failed = stringResource(R.string.settings_sign_out_failed)
    SettingItem(
        title = stringResource(R.string.settings_sign_out_title),
        description = null,
        icon = Icons.AutoMirrored.Filled.ExitToApp,
        onClick = { confirm = true },
        enabled = !isSigningOut,
        showDivider = true,
        trailing = if (isSigningOut) {
            { CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) }
        } else null
    )
    if (confirm) {
        ConfirmationDialog(
            title = stringResource(R.string.settings_sign_out_title),
            message = stringResource(R.string.settings_sign_out_message),
            onConfirm = {
                confirm = false
                model.logoutInScope { success ->
                    if (success) {
                        controller.navigate(Screen.Login) { popUpTo(0) { inclusive = true } }
                    } else {
                        onNotify(failed, false, Icons.Default.Error)
                    }
                }
            },
            onDismiss = { confirm = false }
        )
    }
}

@Composable
internal fun DeleteAccountButton(controller: NavController) {
    SettingItem(
        title = stringResource(R.string.delete_account_title),
        description = null,
        icon = Icons.Default.DeleteForever,
        onClick = { controller.navigate(Screen.DeleteAccountScreen) }
    )
}
