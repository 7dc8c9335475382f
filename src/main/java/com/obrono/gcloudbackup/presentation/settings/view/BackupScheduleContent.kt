/*
 * Builds the backup schedule screen from a BackupScheduleUiState snapshot. It shows a smart backup
 * card, then a scheduled backup card that can show a time line and a time-picker action, then a
 * shortcut card to backup settings. A link to permission management appears only while a
 * permission is missing. Both backup cards can be enabled only when all six permission flags in
 * the state are true. Taps are logged through AnalyticsHelper and passed to the view model. Apart
 * from the scroll position, this layout keeps no state of its own.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupScheduleUiState
import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupScheduleViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper

@Composable
fun BackupScheduleContent(
    innerPadding: PaddingValues,
    context: Context,
    viewModel: BackupScheduleViewModel,
    onBackupSettingsClick: () -> Unit,
    onPermissionManagementClick: () -> Unit,
    uiStateDelegate: State<BackupScheduleUiState>
) {
    // Reading value here subscribes this composable to the state, so any change to the UI state
    // recomposes the whole column.
    val uiState = uiStateDelegate.value

    // The scaffold's inner padding is applied first and the 16dp side margins second. The scroll
    // sits inside both, so long content stays reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // spacedBy also adds its 16dp gap after this spacer, so the first card starts 8 + 16 =
        // 24dp below the top.
        Spacer(modifier = Modifier.height(8.dp))

        val smartBackupTitle = stringResource(id = R.string.backup_schedule_smart_title)
        val smartBackupDescription = stringResource(id = R.string.backup_schedule_smart_desc)
        val isSmartBackupEnabled = uiState.isSmartBackupEnabled
        // All six flags must be true. For example, with SMS permission denied, the card cannot be
        // enabled even if the other five are granted.
        val canEnableSmartBackup = uiState.hasExactAlarmPermission && 
                                   uiState.hasBatteryOptimizationExcluded && 
                                   uiState.hasHibernationPrevention && 
                                   uiState.hasContactsPermission && 
                                   uiState.hasCallLogsPermission && 
                                   uiState.hasSmsPermission
        // The lambda is remembered per context and view model, so the card gets the same callback
        // instance across recompositions.
        val onSmartBackupClick = remember(context, viewModel) {
            {
                AnalyticsHelper.logButtonClick(context = context, buttonId = "Screen Backup Schedule - action - Smart Backup")
                // The argument is always true here, whatever isSmartBackupEnabled currently holds.
                viewModel.toggleSmartBackup(true)
            }
        }

        BackupOptionCard(
            title = smartBackupTitle,
            description = smartBackupDescription,
            currentTimeText = null,
            isActive = isSmartBackupEnabled,
            canEnable = canEnableSmartBackup,
            onClick = onSmartBackupClick
        )
        
        val scheduledBackupTitle = stringResource(id = R.string.backup_schedule_scheduled_title)
        val scheduledBackupDescription = stringResource(id = R.string.backup_schedule_scheduled_desc)
        
        // The time line appears only while scheduled backup is on. A null selectedTimeText becomes
        // an empty string, so the formatted line still renders with a blank time.
        val timeText = if (uiState.isScheduledBackupEnabled) {
            stringResource(
                id = R.string.backup_schedule_scheduled_for,
                uiState.selectedTimeText.orEmpty()
            )
        } else null

        val isScheduledBackupEnabled = uiState.isScheduledBackupEnabled
        val canEnableScheduledBackup = uiState.hasExactAlarmPermission && 
                                       uiState.hasBatteryOptimizationExcluded && 
                                       uiState.hasHibernationPrevention && 
                                       uiState.hasContactsPermission && 
                                       uiState.hasCallLogsPermission && 
                                       uiState.hasSmsPermission
        val onScheduledBackupClick = remember(context, viewModel) {
            {
                AnalyticsHelper.logButtonClick(context = context, buttonId = "Screen Backup Schedule - action - Scheduled Backup")
                viewModel.toggleScheduledBackup(true)
            }
        }
        // This stays null while scheduled backup is off. The remembered lambda is dropped when
        // this branch leaves composition and is created again when the option turns back on.
        val onTimePickerClick = if (uiState.isScheduledBackupEnabled) {
            remember(viewModel) { { viewModel.showTimePickerDialog() } }
        } else null

        BackupOptionCard(
            title = scheduledBackupTitle,
            description = scheduledBackupDescription,
            currentTimeText = timeText,
            isActive = isScheduledBackupEnabled,
            canEnable = canEnableScheduledBackup,
            onClick = onScheduledBackupClick,
            onTimePickerClick = onTimePickerClick
        )

        // This card is shown whatever the permission state.
        BackupSettingsShortcutCard(onBackupSettingsClick = onBackupSettingsClick)

        // This is the same six-flag check as canEnableSmartBackup and canEnableScheduledBackup, so
        // any change to the required set must be made in all three.
        val allPermissionsGranted = uiState.hasExactAlarmPermission && 
            uiState.hasBatteryOptimizationExcluded && 
            uiState.hasHibernationPrevention && 
            uiState.hasContactsPermission && 
            uiState.hasCallLogsPermission && 
            uiState.hasSmsPermission

        // The link appears as soon as any one flag is false and disappears once all six are true.
        if (!allPermissionsGranted) {
            TextButton(
                onClick = onPermissionManagementClick,
                modifier = Modifier.padding(top = 8.dp)
            ) {
                Text(text = stringResource(id = R.string.backup_schedule_go_to_permission_management))
            }
        }

        // This spacer plus the 16dp arrangement gap leaves 32dp below the last item.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
