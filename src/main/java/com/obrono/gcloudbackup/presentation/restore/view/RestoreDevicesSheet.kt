package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice

/**
 * Device filter of a restore list: "show all" first, then each backed-up device. A device without
 * an id cannot be chosen.
 */
@Composable
internal fun RestoreDevicesSheetBody(
    devices: List<UiDevice>,
    selectedDeviceId: Int?,
    isLoadingDevices: Boolean,
    devicesError: String?,
    onShowAll: () -> Unit,
    onSelectDevice: (Int) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 600.dp)
            .padding(bottom = 32.dp)
    ) {
        Text(
            text = stringResource(R.string.restore_select_device),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
        )
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                ModernDeviceCard(
                    deviceName = stringResource(R.string.restore_show_all),
                    isCurrentDevice = false,
                    isSelected = selectedDeviceId == null,
                    isShowAll = true,
                    onClick = onShowAll
                )
            }
            if (isLoadingDevices && devices.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
            items(devices) { device ->
                ModernDeviceCard(
                    deviceName = device.device?.displayName ?: stringResource(R.string.restore_unknown_device),
                    isCurrentDevice = device.isCurrentDevice,
                    isSelected = selectedDeviceId != null && selectedDeviceId == device.device?.deviceID,
                    isShowAll = false,
                    onClick = { device.device?.deviceID?.let(onSelectDevice) }
                )
            }
            devicesError?.let { error ->
                item { ErrorItemContent(error)(this) }
            }
        }
    }
}
