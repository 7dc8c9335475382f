/*
 * Draws one full-width pill button for the selected device, placed above the navigation bar. The
 * device is picked from sortedDevices using selectedDeviceIndex, and the button's colour, shadow
 * and label all follow its isBackUp flag. Tapping a backed-up device only sets
 * showDisconnectDialog. Tapping any other device either asks viewModel to connect it or passes an
 * error to viewModel.setError, depending on connectedDevicesCount.
 */
package com.obrono.gcloudbackup.presentation.devices.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.presentation.devices.viewmodel.ManageDevicesViewModel

import kotlin.ranges.coerceIn

@Composable
fun ManageDevicesBoxContent(
    sortedDevices: List<UserDeviceEntity>,
    selectedDeviceIndex: MutableState<Int>,
    connectedDevicesCount: State<Int>,
    viewModel: ManageDevicesViewModel,
    showDisconnectDialog: MutableState<Boolean>
) {
    // An empty list draws nothing; it also avoids coerceIn(0, -1), which would throw because the
    // range is empty.
    if (sortedDevices.isNotEmpty()) {
        // Clamping keeps a stale index usable: with 2 devices and index 5 it picks index 1, and a
        // negative index picks 0.
        val selectedDevice = sortedDevices[selectedDeviceIndex.value.coerceIn(0, sortedDevices.lastIndex)]
        // Resolved here because stringResource is composable and cannot be called inside the
        // onClick lambda.
        val maxDevicesError = stringResource(R.string.manage_devices_max_devices_toast)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null isBackUp counts as not backed up.
            val buttonColor = if (selectedDevice.isBackUp == true) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
            // 50 percent corners make the 48dp-tall button a pill.
            val shape = RoundedCornerShape(50)
            Button(
                onClick = {
                    if (selectedDevice.isBackUp == true) {
                        // Only opens the dialog; the disconnect itself is left to whatever
                        // observes this state.
                        showDisconnectDialog.value = true
                    } else {
                        // Connecting is refused once three devices are already connected
                        if (connectedDevicesCount.value < 3) {
                            // The count is read at click time: with 2 connected the device is
                            // connected, with 3 the error is shown.
                            viewModel.connectDevice(selectedDevice.deviceID)
                        } else {
                            viewModel.setError(maxDevicesError)
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .shadow(if (selectedDevice.isBackUp == true) 8.dp else 4.dp, RoundedCornerShape(50)),
                shape = shape,
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
            ) {
                // The content lambda runs in RowScope, which is why the label composable is a
                // RowScope extension.
                ManageDevicesButtonContent(selectedDevice)
            }
        }
    }
}
