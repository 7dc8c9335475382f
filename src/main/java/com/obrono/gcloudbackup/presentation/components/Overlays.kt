package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

/** Swallows taps so the screen below an overlay cannot be used. */
@Composable
private fun Modifier.blockTouches(): Modifier = clickable(
    interactionSource = remember { MutableInteractionSource() },
    indication = null,
    onClick = {}
)

/**
 * Full-screen notice that there is no internet. While shown it polls the connection through the
 * view model; the back button appears only when the caller allows leaving the screen.
 */
@Composable
fun NoInternetOverlay(
    showOverlay: Boolean,
    onBackClick: () -> Unit,
    showBackButton: Boolean,
    onBackButtonClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    overlayViewModel: NoInternetOverlayViewModel
) {
    val isRetrying by overlayViewModel.isRetrying.collectAsStateWithLifecycle()
    if (showOverlay) {
        DisposableEffect(Unit) {
            overlayViewModel.startConnectivityPolling()
            onDispose { overlayViewModel.stopConnectivityPolling() }
        }
    }
    AnimatedVisibility(visible = showOverlay, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .blockTouches()
        ) {
            if (showBackButton && onBackButtonClick != null) {
                Box(modifier = Modifier.padding(8.dp)) {
                    NoInternetOverlayBackIconContent(onBackClick = onBackButtonClick)
                }
            }
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.cloud_off),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(64.dp)
                )
                Text(
                    text = stringResource(R.string.no_internet_connection_available),
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
                if (isRetrying) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                }
            }
        }
    }
}

/**
 * Shown over everything when the account or this device is no longer valid. The only way on is
 * to sign in again: Login signs out first and then calls onLoginClick.
 */
@Composable
fun AccountErrorOverlay(
    isVisible: Boolean,
    info: ErrorInfo?,
    onLoginClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (!isVisible) return
    val viewModel: AccountErrorOverlayViewModel = hiltViewModel()
    val isSigningOut by viewModel.isSigningOut.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val message = info?.messageResId?.let { stringResource(it) } ?: info?.message.orEmpty()
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .blockTouches(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_error_device),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
                modifier = Modifier.size(64.dp)
            )
            Text(
                text = when (info?.type) {
                    ErrorType.DELETED_DEVICE, ErrorType.INVALID_DEVICE_ID -> "This device was removed from your account"
                    ErrorType.ACCOUNT_DELETED, ErrorType.USER_NOT_FOUND -> "Your account is no longer available"
                    else -> stringResource(R.string.general_error_title)
                },
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center
            )
            if (message.isNotBlank()) {
                Text(text = message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            }
            if (isSigningOut) {
                CircularProgressIndicator()
            } else {
                Button(onClick = { viewModel.signOutInScope { onLoginClick() } }) {
                    Text("Login")
                }
                TextButton(onClick = {
                    viewModel.sendLogs()?.let { context.startActivity(it) }
                }) {
                    Text("Send logs")
                }
            }
        }
    }
}

/**
 * Blocks the app until the user updates it; Update runs onUpdateClick.
 */
@Composable
fun ForceUpdateOverlay(
    visible: Boolean,
    onUpdateClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (!visible) return
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .blockTouches(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(Icons.Default.SystemUpdate, contentDescription = null, modifier = Modifier.size(64.dp))
            Text("Update required", style = MaterialTheme.typography.titleLarge)
            Text(
                "Please update the app to keep using it.",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Button(onClick = onUpdateClick) { Text("Update") }
        }
    }
}

/**
 * Error dialog for an ErrorInfo. Errors about storage offer a way to the store.
 */
@Composable
fun ModernErrorDialog(
    info: ErrorInfo,
    onDismiss: () -> Unit,
    onNavigateToStore: () -> Unit = {}
) {
    val storageError = info.type in setOf(
        ErrorType.QUOTA_EXCEEDED,
        ErrorType.UPGRADE_YOUR_ACCOUNT,
        ErrorType.UPLOAD_STORAGE_FULL,
        ErrorType.UPLOAD_QUOTA_EXCEEDED
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Warning, contentDescription = null) },
        title = { Text(stringResource(R.string.general_error_title)) },
        text = { Text(info.messageResId?.let { stringResource(it) } ?: info.message) },
        confirmButton = {
            if (storageError) {
                Button(onClick = onNavigateToStore) { Text(stringResource(R.string.buy_storage)) }
            } else {
                Button(onClick = onDismiss) { Text(stringResource(R.string.dialog_ok)) }
            }
        },
        dismissButton = if (storageError) {
            { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } }
        } else null
    )
}
