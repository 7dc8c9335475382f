/*
 * Shows a contact's middle name as one tappable detail row plus a trailing divider, laid out like
 * the first and last name rows.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/**
 * Keeps the middle-name string and a Context; the same string feeds both the visible value and the
 * clipboard copy.
 */
class MiddleNameItem(
    private val value: String,
    private val context: Context
) : ContactDetailItem {
    @Composable
    @Suppress("ComposableNaming")
    override operator fun invoke(scope: LazyItemScope) {
        // Shares the Person icon with the other name rows; only the label resource tells them
        // apart.
        DetailItem(
            icon = Icons.Default.Person,
            label = stringResource(R.string.contact_detail_label_middle_name),
            value = value,
            onClick = { context.copyToClipboard(value) }
        )
        // Inset 72dp from the start and drawn at 20% of the outline colour so it stays subtle
        // between rows.
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}
