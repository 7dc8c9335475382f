package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption

/**
 * Progress of a running delete; total 0 means no delete is running.
 */
data class DeleteProgress(
    val deleted: Int = 0,
    val total: Int = 0
)

/**
 * Lets the user choose where the selected files are deleted from. Deleting from the device is
 * offered only when at least one of them exists on the device.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeleteFilesBottomSheet(
    selectedCount: Int,
    localFileExistence: Map<Long, Boolean>,
    deleteProgress: DeleteProgress = DeleteProgress(),
    onDeleteOptionSelected: (DeleteOption) -> Unit,
    onDismiss: () -> Unit,
    selectedOption: DeleteOption? = null
) {
    val anyLocal = localFileExistence.values.any { it }
    val options = if (anyLocal) DeleteOption.entries else listOf(DeleteOption.SERVER_ONLY)
    var chosen by remember(selectedOption, anyLocal) {
        mutableStateOf(selectedOption?.takeIf { it in options } ?: options.first())
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        dragHandle = `ComposableSingletons$DeleteFilesDialogKt`.dragHandle
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "$selectedCount",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            options.forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { chosen = option }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = chosen == option, onClick = { chosen = option })
                    Icon(imageVector = option.icon, contentDescription = null)
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(option.titleResId), style = MaterialTheme.typography.bodyLarge)
                        Text(
                            stringResource(option.descriptionResId),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            if (deleteProgress.total > 0) {
                LinearProgressIndicator(
                    progress = { deleteProgress.deleted.toFloat() / deleteProgress.total },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            if (chosen.isDestructive) {
                `ComposableSingletons$DeleteFilesDialogKt`.permanentDeleteWarning()
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    content = `ComposableSingletons$DeleteFilesDialogKt`.backLabel
                )
                Button(
                    onClick = { onDeleteOptionSelected(chosen) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    content = `ComposableSingletons$DeleteFilesDialogKt`.confirmLabel
                )
            }
        }
    }
}
