/*
 * Draws the 26 dp vertical three-dot overflow icon, tinted by isEnabled. It only renders the icon
 * and handles no clicks itself, so the caller must ignore taps when it is disabled.
 */
package com.obrono.gcloudbackup.presentation.albums.components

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

@Composable
internal fun AlbumDetailsMoreIcon(
    isEnabled: Boolean,
) {
    val tint =
        if (isEnabled) {
            MaterialTheme.colorScheme.primary
        } else {
            // The disabled look is onSurface at 38% alpha, the Material disabled-content
            // convention.
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        }

    Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = stringResource(R.string.cd_more_options),
        modifier = Modifier.Companion.size(26.dp),
        tint = tint,
    )
}
