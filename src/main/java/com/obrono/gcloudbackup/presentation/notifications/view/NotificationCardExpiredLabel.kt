/*
 * Draws the localized expired label as small label-styled text inside a column, tinted with the
 * passed scheme's onError color and padded 8dp horizontally and 4dp vertically.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

@Composable
internal fun ColumnScope.NotificationCardExpiredLabel(
    colorScheme: ColorScheme
) {
    // The color comes from the passed scheme, but the type style comes from MaterialTheme.
    Text(
        text = stringResource(R.string.notification_expired_label),
        color = colorScheme.onError,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
