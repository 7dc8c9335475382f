/*
 * Supplies a lazy-list item for a contact without phone numbers: an EmptyStateItem with the phone
 * icon and localized message, then a faint divider.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

internal val NoPhoneEmptyStateItem: @Composable LazyItemScope.() -> Unit = {
    EmptyStateItem(Icons.Default.Phone, stringResource(R.string.contact_detail_no_phone))
    HorizontalDivider(
        modifier = Modifier.padding(start = 72.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
    )
}
