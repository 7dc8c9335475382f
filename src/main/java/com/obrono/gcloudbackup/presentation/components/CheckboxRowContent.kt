/*
 * Builds the content of a column: a checkbox and its "don't show again" text side by side in one
 * full-width row. The checkbox both reads and writes the passed MutableState<Boolean>. When a
 * caller hands the same state to ButtonLabel, ticking the box here also changes that button's
 * label. Each toggle logs an analytics click before the state is updated.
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

/**
 * The context is used only for the analytics call. The text is looked up with stringResource
 * inside the lambda.
 */
internal fun CheckboxRowContent(
    context: Context, isCheckboxChecked: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit {
    return {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The box shows only what the state holds, so it changes only because onCheckedChange
            // writes the new value back. The log runs on every toggle, both checking and
            // unchecking, with the same event name.
            Checkbox(checked = isCheckboxChecked.value, onCheckedChange = { checked ->
                AnalyticsHelper.logButtonClick(
                    context = context,
                    "Dialog Exact Alarm Permission - action - Checkbox Toggle"
                )

                isCheckboxChecked.value = checked
            }, colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.primary
            )
            )

            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = stringResource(R.string.app_hibernation_dont_show_again),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
