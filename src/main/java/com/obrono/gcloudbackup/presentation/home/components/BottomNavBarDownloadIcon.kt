/*
 * Renders the download action as a 26 dp filled Material icon for the home bottom bar, tinted to
 * show whether the action is enabled. The class keeps only the enabled flag, and its composable
 * invoke operator lets an instance be called like a function during composition.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R

private class BottomNavBarDownloadIcon(private val isEnabled: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = stringResource(R.string.cd_download),
            modifier = Modifier.size(26.dp),
            tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.38f
            )
        )
    }
}
