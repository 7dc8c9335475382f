/*
 * Lays out one full-width row for the notification permission dialog, holding a checkbox and the
 * "don't show again" text. The checkbox writes straight into the MutableState passed in. The same
 * state object can be passed to NotificationPermissionDialogButtonLabel, so ticking the box also
 * switches that button's text.
 */
package com.obrono.gcloudbackup.presentation.components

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
import timber.log.Timber

@Composable
internal fun ColumnScope.NotificationPermissionDialogCardContent(
    isCheckboxChecked: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox is controlled: it shows isCheckboxChecked.value and changes only when
        // onCheckedChange writes the new value back, and each change is logged.
        Checkbox(
                    checked = isCheckboxChecked.value,
                    onCheckedChange = { checked ->
                        isCheckboxChecked.value = checked
                        Timber.d("NotificationPermissionDialog: Checkbox state changed to: $checked")
                    },
                    colors = CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colorScheme.primary
                    )
                )
        // Leaves a 6 dp gap between the checkbox and its text.
        Spacer(modifier = Modifier.width(6.dp))
        // The text has no click handler, so only the checkbox itself toggles the state.
        Text(
            text = stringResource(R.string.notification_permission_dialog_dont_show_again),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
