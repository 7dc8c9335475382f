package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase
import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

// The restore sheet of one backup file and the restore progress dialogs.

/**
 * The chosen backup file, then either its restore progress with a cancel button or the restore
 * button.
 */
@Composable
private fun SingleRestoreActions(
    file: RestoreItem,
    isBusy: Boolean,
    isCancelling: Boolean,
    progressMessage: String?,
    current: Int,
    total: Int,
    onRestoreClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        RestoreItemCard(item = file, onClick = {})
        if (isBusy) {
            RestoreProgressBar(
                message = progressMessage ?: stringResource(R.string.restore_in_progress),
                current = current,
                total = total
            )
            OutlinedButton(
                onClick = onCancelClick,
                enabled = !isCancelling,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(if (isCancelling) R.string.restore_cancelling else R.string.dialog_cancel))
            }
        } else {
            Button(
                onClick = onRestoreClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(Icons.Default.Restore, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.restore_button_restore))
            }
        }
    }
}

@Composable
internal fun SingleContactRestoreActionsContent(
    selectedFile: RestoreItem,
    isRestoring: Boolean,
    isCancelling: Boolean,
    restoreProgress: RestoreContactsUseCase.RestoreProgress?,
    onRestoreClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    SingleRestoreActions(
        file = selectedFile,
        isBusy = isRestoring,
        isCancelling = isCancelling,
        progressMessage = restoreProgress?.message,
        current = restoreProgress?.current ?: 0,
        total = restoreProgress?.total ?: 0,
        onRestoreClick = onRestoreClick,
        onCancelClick = onCancelClick
    )
}

@Composable
internal fun SingleCallLogRestoreActionsContent(
    selectedCallLogFile: RestoreItem,
    restoring: Boolean,
    cancelling: Boolean,
    restoreProgress: RestoreCallLogsUseCase.RestoreProgress?,
    onRestore: () -> Unit,
    onCancel: () -> Unit
) {
    SingleRestoreActions(
        file = selectedCallLogFile,
        isBusy = restoring,
        isCancelling = cancelling,
        progressMessage = restoreProgress?.message,
        current = restoreProgress?.current ?: 0,
        total = restoreProgress?.total ?: 0,
        onRestoreClick = onRestore,
        onCancelClick = onCancel
    )
}

@Composable
internal fun SingleMessageRestoreActionsContent(
    messageFile: RestoreItem,
    isRestoring: Boolean,
    isPreparing: Boolean,
    isCancelling: Boolean,
    restoreProgress: RestoreMessagesUseCase.RestoreProgress?,
    onRestoreClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    SingleRestoreActions(
        file = messageFile,
        isBusy = isRestoring || isPreparing,
        isCancelling = isCancelling,
        progressMessage = restoreProgress?.message,
        current = restoreProgress?.current ?: 0,
        total = restoreProgress?.total ?: 0,
        onRestoreClick = onRestoreClick,
        onCancelClick = onCancelClick
    )
}

/**
 * Progress of a restore started from a preview, with its cancel button; done once COMPLETED.
 */
@Composable
private fun RestoreProgressContent(
    isRestoring: Boolean,
    message: String?,
    current: Int,
    total: Int,
    completed: Boolean,
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (completed) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = SuccessColor, modifier = Modifier.size(48.dp))
            Text(text = message ?: stringResource(R.string.restore_completed), textAlign = TextAlign.Center)
        } else {
            Text(
                text = stringResource(R.string.restore_in_progress),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            RestoreProgressBar(message = message ?: "", current = current, total = total)
            if (isRestoring) {
                TextButton(onClick = onCancel) { Text(stringResource(R.string.dialog_cancel)) }
            }
        }
    }
}

@Composable
private fun RestoreCancelledContent(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Icon(Icons.Default.Cancel, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(48.dp))
        Text(text = stringResource(R.string.restore_cancelled), textAlign = TextAlign.Center)
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_ok)) }
    }
}

@Composable
private fun RestoreErrorContent(errorMessage: String, onRetry: () -> Unit, onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Icon(Icons.Default.ErrorOutline, contentDescription = null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(48.dp))
        Text(text = errorMessage, textAlign = TextAlign.Center)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) }
            Button(onClick = onRetry) { Text(stringResource(R.string.retry)) }
        }
    }
}

@Composable
internal fun ContactRestoreProgressDialogContent(
    isRestoring: Boolean,
    restoreProgress: RestoreContactsUseCase.RestoreProgress?,
    onCancel: () -> Unit
) = RestoreProgressContent(
    isRestoring = isRestoring,
    message = restoreProgress?.message,
    current = restoreProgress?.current ?: 0,
    total = restoreProgress?.total ?: 0,
    completed = restoreProgress?.phase == RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED,
    onCancel = onCancel
)

@Composable
internal fun ContactRestoreCancelledDialogContent(onDismiss: () -> Unit) = RestoreCancelledContent(onDismiss)

@Composable
internal fun ContactRestoreErrorDialogContent(errorMessage: String, onRetry: () -> Unit, onDismiss: () -> Unit) =
    RestoreErrorContent(errorMessage, onRetry, onDismiss)

@Composable
internal fun CallLogRestoreProgressDialogContent(
    isRestoring: Boolean,
    restoreProgress: RestoreCallLogsUseCase.RestoreProgress?,
    onCancel: () -> Unit
) = RestoreProgressContent(
    isRestoring = isRestoring,
    message = restoreProgress?.message,
    current = restoreProgress?.current ?: 0,
    total = restoreProgress?.total ?: 0,
    completed = restoreProgress?.phase == RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED,
    onCancel = onCancel
)

@Composable
internal fun CallLogRestoreCancelledDialogContent(onDismiss: () -> Unit) = RestoreCancelledContent(onDismiss)

@Composable
internal fun CallLogRestoreErrorDialogContent(errorMessage: String, onRetry: () -> Unit, onDismiss: () -> Unit) =
    RestoreErrorContent(errorMessage, onRetry, onDismiss)

@Composable
internal fun RestoreProgressDialogContent(
    isRestoring: Boolean,
    restoreProgress: RestoreMessagesUseCase.RestoreProgress?,
    onCancel: () -> Unit
) = RestoreProgressContent(
    isRestoring = isRestoring,
    message = restoreProgress?.message,
    current = restoreProgress?.current ?: 0,
    total = restoreProgress?.total ?: 0,
    completed = restoreProgress?.phase == RestoreMessagesUseCase.RestoreProgress.Phase.COMPLETED,
    onCancel = onCancel
)

@Composable
internal fun RestoreCancelledDialogContent(onDismiss: () -> Unit) = RestoreCancelledContent(onDismiss)

@Composable
internal fun RestoreErrorDialogContent(errorMessage: String, onRetry: () -> Unit, onDismiss: () -> Unit) =
    RestoreErrorContent(errorMessage, onRetry, onDismiss)
