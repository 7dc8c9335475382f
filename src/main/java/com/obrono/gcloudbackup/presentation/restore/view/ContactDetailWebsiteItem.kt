/*
 * Renders one website row for a lazy list. It takes the element at the row index from the captured
 * items as a Website, shows its URL with a label and a globe icon, runs CopyWebsiteAction on
 * click, and draws a faint, inset divider.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.Website
import com.obrono.gcloudbackup.presentation.restore.model.WebsiteType

/**
 * Compose internals: item content lambdas for [LazyListScope.items].
 */
internal class ContactDetailWebsiteItem(
    private val items: List<Any?>,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val website = items[index] as Website
        // Reading the label into a local val lets the isNullOrBlank check smart-cast it to a
        // non-null String in the branch below.
        val label = website.label
        // Only a CUSTOM website with a non-blank label shows that label. Any other type, or a
        // CUSTOM entry whose label is null or blank, gets the generic website string.
        val typeLabel = if (website.type == WebsiteType.CUSTOM && !label.isNullOrBlank()) {
            label
        } else {
            stringResource(R.string.contact_detail_label_website)
        }
        DetailItem(
            icon = Icons.Default.Language,
            label = typeLabel,
            value = website.url,
            onClick = remember(context, website) { CopyWebsiteAction(context, website)::invoke },
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
        )
    }
}
