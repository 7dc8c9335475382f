/*
 * Shows the contact's display name as a lazy-list row: a detail item with a person icon and
 * localized label, then an inset divider; a tap copies the name via copyToClipboard.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

internal class NameDetailItem(
    private val displayName: String,
    private val context: Context,
    private val isDisplayNamePhoneNumber: Boolean
) {

    @Composable
    fun LazyItemScope.Content() {
        // onClick is remembered keyed on context and displayName, so recompositions reuse one
        // lambda; isDisplayNamePhoneNumber is forwarded unchanged to DetailItem as isPhoneNumber.
        DetailItem(
            icon = Icons.Default.Person,
            label = stringResource(R.string.contact_detail_label_name),
            value = displayName,
            onClick = remember(context, displayName) { { context.copyToClipboard(displayName) } },
            isPhoneNumber = isDisplayNamePhoneNumber
        )
        // The divider is inset 72 dp from the start and uses the outline color at 20% opacity.
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}
