/*
 * Shows a company value as a lazy-list row: a detail item with a business icon and localized
 * label, then an inset divider; a tap copies the value via copyToClipboard.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

internal class CompanyDetailItem(
    private val value: String,
    private val context: Context
) {
    @Composable
    fun LazyItemScope.Content() {
        // onClick is remembered keyed on context and value, so recompositions reuse one lambda
        // until either of them changes.
        DetailItem(
            icon = Icons.Default.Business,
            label = stringResource(R.string.contact_detail_label_company),
            value = value,
            onClick = remember(context, value) { { context.copyToClipboard(value) } }
        )
        // The divider is inset 72 dp from the start and uses the outline color at 20% opacity.
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}
