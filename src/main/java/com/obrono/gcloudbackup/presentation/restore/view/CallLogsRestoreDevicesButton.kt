/*
 * Draws a 24 dp devices icon button whose tap only sets the shared showDevicesBottomSheet flag to
 * true, leaving any display of the sheet to code that reads that flag.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

internal class CallLogsRestoreDevicesButton(
    private val showDevicesBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // With no keys, the lambda is created once and reused on every recomposition; tapping
        // again while the flag is already true changes nothing.
        val onOpenDevicesSheet = remember { { showDevicesBottomSheet.value = true } }
        IconButton(onClick = onOpenDevicesSheet) {
            // Color.Unspecified keeps the vector's own colours instead of the button's tint.
            Icon(
                painter = painterResource(id = R.drawable.svg_devices),
                contentDescription = "Devices",
                tint = Color.Unspecified,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}
