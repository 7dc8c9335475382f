/*
 * Renders one date row of a lazy list from its index. It looks up the entry, formats its value,
 * picks a localized label and an icon from the entry type, and builds a copy action for the
 * formatted text. It then draws the shared row followed by an indented, faint divider.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.DateEntry
import com.obrono.gcloudbackup.presentation.restore.model.DateType

internal class ContactDetailDateItem(
    private val items: List<DateEntry>,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        // Formatting runs again only when the entry's value changes, not on every recomposition.
        val formattedDate = remember(item.value) { formatBirthdayDate(item.value) }
        val label = when (item.type) {
            DateType.BIRTHDAY -> stringResource(R.string.contact_detail_event_type_birthday)
            DateType.ANNIVERSARY -> stringResource(R.string.contact_detail_event_type_anniversary)
            DateType.OTHER -> stringResource(R.string.contact_detail_event_type_other)
            // A custom label that is null, empty or whitespace-only falls back to the generic
            // other label.
            DateType.CUSTOM -> item.label?.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.contact_detail_event_type_other)
        }
        val icon = when (item.type) {
            DateType.BIRTHDAY -> Icons.Default.Cake
            else -> Icons.Default.Event
        }
        // The bound invoke reference is cached, so the row keeps the same callback until the
        // context or the formatted text changes.
        val action = remember(context, formattedDate) { CopyDateAction(context, formattedDate)::invoke }
        DetailItem(icon, label, formattedDate, action)
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}
