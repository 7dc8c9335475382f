/*
 * Draws the Material clear icon, tinted with the theme's onSurfaceVariant colour, for clearing the
 * call-log search.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object CallLogPreviewClearSearchIconContent {
    @Composable operator fun invoke() {
        Icon(
            Icons.Default.Clear,
            stringResource(R.string.calllog_search_clear),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
