/*
 * Draws the three-dot "more options" icon at 26 dp with a localized content description, tinted
 * with the theme's primary color when it is enabled.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

class BottomNavMoreIcon(val isEnabled: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = stringResource(R.string.cd_more_options),
            modifier = Modifier.size(26.dp),
            tint = if (isEnabled) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        )
    }
}
