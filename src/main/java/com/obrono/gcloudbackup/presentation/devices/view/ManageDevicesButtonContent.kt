/*
 * Supplies the bold white label inside the device button. It picks the disconnect or connect
 * string from isBackUp so the text matches the action the button takes.
 */
package com.obrono.gcloudbackup.presentation.devices.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity

@Composable
fun RowScope.ManageDevicesButtonContent(selectedDevice: UserDeviceEntity) {
    // Only true shows the disconnect label; null counts as false.
    val label = if (selectedDevice.isBackUp == true) {
        stringResource(R.string.action_disconnect)
    } else {
        stringResource(R.string.action_connect)
    }

    // The fixed white text relies on the caller's primary or error container colour for contrast.
    Text(
        text = label,
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
