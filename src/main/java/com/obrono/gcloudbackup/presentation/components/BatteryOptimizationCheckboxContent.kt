/*
 * Draws the "don't show again" row for the battery optimization dialog: a checkbox bound to a
 * MutableState owned by the caller, with a label beside it. Every toggle logs an analytics click
 * before it writes the new value. The caller reads the user's choice from that same state object
 * when Cancel is tapped.
 */
package com.obrono.gcloudbackup.presentation.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper

@Composable
internal fun ColumnScope.BatteryOptimizationCheckboxContent(
    context: Context,
    isCheckboxChecked: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = isCheckboxChecked.value,
            onCheckedChange = { checked ->
                AnalyticsHelper.logButtonClick(
                    context,
                    "Dialog Battery Optimization - action - Checkbox Toggle"
                )
                isCheckboxChecked.value = checked
            },
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.primary,
            )
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.notification_permission_dialog_dont_show_again),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
