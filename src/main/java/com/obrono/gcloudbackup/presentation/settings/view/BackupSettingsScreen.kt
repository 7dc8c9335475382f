package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupSettingsViewModel

/**
 * The conditions a backup waits for: Wi-Fi only and charging only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupSettingsScreen(
    navHostController: NavHostController,
    onBackClick: () -> Unit,
    viewModel: BackupSettingsViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_backup_settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            SettingItem(
                title = "Back up on Wi-Fi only",
                description = "Do not use mobile data for backups",
                icon = Icons.Default.Wifi,
                onClick = { viewModel.onWifiOnlyChanged(!state.wifiOnlyBackup) },
                showDivider = true,
                trailing = {
                    Switch(checked = state.wifiOnlyBackup, onCheckedChange = { viewModel.onWifiOnlyChanged(it) })
                }
            )
            SettingItem(
                title = "Back up while charging only",
                description = "Wait until the phone is charging",
                icon = Icons.Default.BatteryChargingFull,
                onClick = { viewModel.onChargingOnlyChanged(!state.chargingOnlyBackup) },
                trailing = {
                    Switch(checked = state.chargingOnlyBackup, onCheckedChange = { viewModel.onChargingOnlyChanged(it) })
                }
            )
        }
    }
}
