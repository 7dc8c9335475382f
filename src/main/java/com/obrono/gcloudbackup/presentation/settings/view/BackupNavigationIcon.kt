/*
 * Renders a back-arrow icon button that calls onBackClick when tapped, with the arrow mirrored
 * automatically in right-to-left layouts.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

@Composable
internal fun BackupNavigationIcon(onBackClick: () -> Unit) {
    IconButton(onClick = onBackClick) {
        // The accessibility label reuses the cancel action string instead of a separate back
        // label.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.dialog_action_cancel)
        )
    }
}
