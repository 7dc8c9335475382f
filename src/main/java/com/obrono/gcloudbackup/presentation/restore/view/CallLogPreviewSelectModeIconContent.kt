/*
 * Draws the Material checklist icon with a localized content description, for the call-log
 * selection mode.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object CallLogPreviewSelectModeIconContent {
    @Composable operator fun invoke() {
        // No tint is passed, so the icon takes the LocalContentColor of the container around it,
        // such as a button's content colour.
        Icon(
            Icons.Default.Checklist,
            stringResource(R.string.calllog_select_mode)
        )
    }
}
