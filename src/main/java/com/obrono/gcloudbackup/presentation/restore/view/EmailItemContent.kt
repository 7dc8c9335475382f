/*
 * Renders one email row of a lazy list. It takes the row by index from the held list and resolves
 * a readable type label, then shows a clickable detail item followed by an inset, faded divider.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.Email
import com.obrono.gcloudbackup.presentation.restore.model.EmailType

class EmailItemContent(
    private val items: List<Email>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val email = items[index]
        val typeLabel = when (email.type) {
            EmailType.HOME -> stringResource(R.string.contact_detail_email_home)
            EmailType.WORK -> stringResource(R.string.contact_detail_email_work)
            EmailType.OTHER -> stringResource(R.string.contact_detail_email_other)
            // A custom type shows its own label and falls back to the "other" string when that
            // label is null.
            EmailType.CUSTOM -> email.label ?: stringResource(R.string.contact_detail_email_other)
        }
        DetailItem(
            icon = Icons.Default.Email,
            label = typeLabel,
            value = email.address,
            onClick = remember(context, email) { { openEmailComposer(context, email) } },
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
        )
    }
}
