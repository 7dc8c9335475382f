/*
 * Renders the backup group of the settings screen as three clickable rows for backup schedule,
 * backup settings and permission management, each with a title, description and icon. A click
 * first logs a fixed analytics label through AnalyticsHelper with the held Context, then calls the
 * matching constructor callback, so navigation or dialogs stay with the caller. The class keeps no
 * state of its own and only forwards clicks.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * The three callbacks are stored as given and run on each click after logging; the class never
 * checks or wraps what they do.
 */
internal class SettingsScreenBackupContent(
    private val context: Context,
    private val onBackupScheduleClick: () -> Unit,
    private val onBackupSettingsClick: () -> Unit,
    private val onPermissionManagementClick: () -> Unit
) {

    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called inside an
     * animated-visibility block; the body shown never uses the receiver.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // Rows stack vertically in the order written, and each passes showDivider = true, so the
        // last row also asks for a divider.
        Column {
            // Backup Schedule
            SettingItem(
                title = stringResource(R.string.settings_backup_schedule_title),
                description = stringResource(R.string.settings_backup_schedule_desc),
                icon = Icons.Default.Schedule,
                onClick = {
                    AnalyticsHelper.logButtonClick(
                        context,
                        "Screen Settings - action - Backup Schedule"
                    )
                    onBackupScheduleClick()
                },
                showDivider = true
            )

            // Backup Settings
            SettingItem(
                title = stringResource(R.string.settings_backup_settings_title),
                description = stringResource(R.string.settings_backup_settings_desc),
                icon = Icons.Default.Settings,
                onClick = {
                    AnalyticsHelper.logButtonClick(
                        context,
                        "Screen Settings - action - Backup Settings"
                    )
                    onBackupSettingsClick()
                },
                showDivider = true
            )

            // Permission Management
            SettingItem(
                title = stringResource(R.string.permission_management_title),
                description = stringResource(R.string.permission_management_subtitle),
                icon = Icons.Default.Security,
                onClick = {
                    AnalyticsHelper.logButtonClick(
                        context,
                        "Screen Settings - action - Permission Management"
                    )
                    onPermissionManagementClick()
                },
                showDivider = true
            )
        }
    }

}
