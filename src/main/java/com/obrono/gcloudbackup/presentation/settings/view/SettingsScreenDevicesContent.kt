/*
 * Renders one settings row for device management; a click logs an analytics label and then
 * navigates with the held NavController to Screen.ManageDevicesScreen.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * Unlike the backup group, this class navigates directly instead of using a callback, so the
 * caller must pass a NavController whose graph has that destination, or navigate throws.
 */
internal class SettingsScreenDevicesContent(
    private val context: Context,
    private val navController: NavController
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        // No Column wraps the row, so it sits directly in whatever layout calls Content.
        SettingItem(
            title = stringResource(R.string.settings_manage_devices_title),
            description = stringResource(R.string.settings_manage_devices_desc),
            icon = Icons.Default.Devices,
            onClick = {
                AnalyticsHelper.logButtonClick(
                    context,
                    "Screen Settings - action - Manage Devices"
                )
                navController.navigate(Screen.ManageDevicesScreen)
            },
            showDivider = true
        )
    }

}
