package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/**
 * One backup mode to choose. The active one is outlined; a card that cannot be enabled yet (a
 * permission is missing) is dimmed but still clickable, so the permission can be asked for.
 */
@Composable
fun BackupOptionCard(
    title: String,
    description: String,
    currentTimeText: String?,
    isActive: Boolean,
    canEnable: Boolean,
    onClick: () -> Unit,
    onTimePickerClick: (() -> Unit)? = null
) {
    val colors = MaterialTheme.colorScheme
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        border = if (isActive) BorderStroke(2.dp, colors.primary) else BorderStroke(1.dp, colors.outlineVariant),
        colors = CardDefaults.cardColors(
            containerColor = if (isActive) colors.primaryContainer else colors.surface
        )
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(selected = isActive, onClick = onClick)
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (canEnable || isActive) colors.onSurface else colors.onSurfaceVariant
                )
                Text(description, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
                if (currentTimeText != null) {
                    Text(
                        currentTimeText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.primary,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            if (isActive && onTimePickerClick != null) {
                IconButton(onClick = onTimePickerClick) {
                    Icon(Icons.Default.Schedule, contentDescription = null, tint = colors.primary)
                }
            }
        }
    }
}

/**
 * Leads to the backup settings screen.
 */
@Composable
fun BackupSettingsShortcutCard(onBackupSettingsClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onBackupSettingsClick)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Settings, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.settings_backup_settings_title), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(R.string.settings_backup_settings_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        }
    }
}
