/*
 * Displays the bold label for a battery optimization button, choosing between two string resources
 * from a shared checkbox state.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obrono.gcloudbackup.R

@Composable
fun RowScope.BatteryOptimizationButtonText(isCheckboxChecked : MutableState<Boolean>) {
    // Reading the state's value here makes the label recompose on each toggle: checked shows
    // dont_allow, unchecked reuses the notification dialog's skip string.
    val buttonText : String =  if (isCheckboxChecked.value) {
        stringResource(R.string.dont_allow)
    } else {
        stringResource(R.string.notification_permission_dialog_skip)
    }

    Text(text = buttonText, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold))
}
