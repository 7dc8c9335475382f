package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.ui.theme.ErrorRed

/**
 * The backup status card at the top of the home tab. It shows what the backup is doing (idle,
 * scanning, uploading with progress, syncing, done or failed) with the one action that fits the
 * state, or the selection count while photos are being selected.
 */
@Composable
fun UnifiedStatusCard(
    stateType: ProcessState,
    backupProgress: String,
    currentUploadingFile: String,
    currentFileNumber: Int,
    totalFiles: Int,
    fileProgress: Float,
    totalProgress: Float,
    accountExpired: Boolean,
    deviceDisconnected: Boolean,
    isLoading: Boolean,
    isMultiSelectMode: Boolean,
    selectedCount: Int,
    onDisableMultiSelectMode: () -> Unit,
    onBackupNow: () -> Unit,
    onResumeBackup: () -> Unit,
    onStopBackup: () -> Unit,
    onStartBackup: () -> Unit,
    onStopUpload: () -> Unit,
    onResumeUpload: () -> Unit,
    onRenewAccount: () -> Unit,
    onRetry: () -> Unit,
    onReconnectDevice: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Account and device problems outrank whatever the backup itself reports.
    val state = when {
        isMultiSelectMode -> stateType
        accountExpired && stateType !is ProcessState.AccountExpired ->
            ProcessState.AccountExpired(
                com.obrono.gcloudbackup.util.ErrorInfo(
                    com.obrono.gcloudbackup.util.ErrorType.UPGRADE_YOUR_ACCOUNT,
                    stringResource(R.string.status_account_expired)
                )
            )
        deviceDisconnected && stateType !is ProcessState.DeviceNotBackup ->
            ProcessState.DeviceNotBackup(
                com.obrono.gcloudbackup.util.ErrorInfo(
                    com.obrono.gcloudbackup.util.ErrorType.DEVICE_NOT_BACKUP,
                    stringResource(R.string.status_device_not_backup)
                )
            )
        else -> stateType
    }
    val isError = state is ProcessState.QuotaExceeded || state is ProcessState.UploadFailed ||
        state is ProcessState.AccountExpired || state is ProcessState.SyncError ||
        state is ProcessState.SyncNetworkLost || state is ProcessState.DeviceNotBackup

    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isError) ErrorRed.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        if (isMultiSelectMode) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.items_selected, selectedCount.toString()),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onDisableMultiSelectMode) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_exit_selection))
                }
            }
            return@Card
        }

        val (icon, title) = statusIconAndTitle(state, isLoading)
        val subtitle = when (state) {
            is ProcessState.Uploading -> if (totalFiles > 0) {
                stringResource(R.string.status_file_of_total, currentFileNumber, totalFiles)
            } else {
                currentUploadingFile
            }
            is ProcessState.Scanning, is ProcessState.Initializing, is ProcessState.Syncing -> currentUploadingFile
            is ProcessState.QuotaExceeded -> state.errorInfo.message
            is ProcessState.UploadFailed -> state.errorInfo.message
            is ProcessState.AccountExpired -> state.errorInfo.message
            is ProcessState.SyncError -> state.errorInfo.message
            is ProcessState.DeviceNotBackup -> state.errorInfo.message
            is ProcessState.SyncNetworkLost -> state.message
            else -> backupProgress
        }

        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = if (isError) ErrorRed else MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(28.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    if (subtitle.isNotEmpty()) {
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                when (state) {
                    is ProcessState.Uploading -> OutlinedButton(onClick = onStopUpload) {
                        Text(stringResource(R.string.status_action_stop))
                    }
                    is ProcessState.Scanning, is ProcessState.Initializing -> OutlinedButton(onClick = onStopBackup) {
                        Text(stringResource(R.string.status_action_stop))
                    }
                    is ProcessState.QuotaExceeded, is ProcessState.AccountExpired -> Button(onClick = onRenewAccount) {
                        Text(stringResource(R.string.status_action_upgrade))
                    }
                    is ProcessState.DeviceNotBackup -> Button(onClick = onReconnectDevice) {
                        Text(stringResource(R.string.status_action_reconnect))
                    }
                    is ProcessState.UploadFailed, is ProcessState.SyncError -> Button(onClick = onRetry) {
                        Text(stringResource(R.string.status_action_retry))
                    }
                    is ProcessState.SyncNetworkLost -> OutlinedButton(onClick = onResumeBackup) {
                        Text(stringResource(R.string.status_action_retry))
                    }
                    is ProcessState.Syncing -> Unit
                    else -> Button(onClick = onBackupNow, enabled = !isLoading) {
                        Text(stringResource(R.string.status_action_backup_now))
                    }
                }
            }
            AnimatedVisibility(visible = state is ProcessState.Uploading) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.padding(top = 8.dp)) {
                    LinearProgressIndicator(
                        progress = { fileProgress.coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    LinearProgressIndicator(
                        progress = { totalProgress.coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

@Composable
private fun statusIconAndTitle(state: ProcessState, isLoading: Boolean): Pair<ImageVector, String> = when (state) {
    is ProcessState.Scanning -> Icons.Filled.CloudSync to stringResource(R.string.status_scanning)
    is ProcessState.Initializing -> Icons.Filled.CloudSync to stringResource(R.string.status_preparing)
    is ProcessState.Uploading -> Icons.Filled.CloudUpload to stringResource(R.string.status_uploading)
    is ProcessState.Syncing -> Icons.Filled.CloudSync to stringResource(R.string.status_syncing)
    is ProcessState.SyncCompleted -> Icons.Filled.CloudDone to stringResource(R.string.status_sync_completed)
    is ProcessState.UploadCompleted -> Icons.Filled.CloudDone to stringResource(R.string.status_backup_completed)
    is ProcessState.QuotaExceeded -> Icons.Filled.ErrorOutline to stringResource(R.string.status_quota_exceeded)
    is ProcessState.UploadFailed -> Icons.Filled.ErrorOutline to stringResource(R.string.status_backup_failed)
    is ProcessState.AccountExpired -> Icons.Filled.ErrorOutline to stringResource(R.string.status_account_expired)
    is ProcessState.SyncError -> Icons.Filled.ErrorOutline to stringResource(R.string.status_sync_failed)
    is ProcessState.SyncNetworkLost -> Icons.Filled.CloudOff to stringResource(R.string.status_network_lost)
    is ProcessState.DeviceNotBackup -> Icons.Filled.ErrorOutline to stringResource(R.string.status_device_not_backup)
    is ProcessState.Idle -> Icons.Filled.CloudDone to stringResource(
        if (isLoading) R.string.status_checking else R.string.status_last_backup
    )
}
