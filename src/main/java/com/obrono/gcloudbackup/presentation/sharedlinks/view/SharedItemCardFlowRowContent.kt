/*
 * Lays out the metadata line of a shared-item card inside a FlowRow: files count, access count and
 * creation time, with bullet characters between them. Both counts go through LocaleFormatterUtil
 * before being put into their string resources. The creation time is parsed from item.createdAt
 * and formatted with the stored Context, and the raw string is used when that fails. As five
 * separate FlowRow children, these pieces can wrap onto further lines when the width runs out.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

/**
 * The opt-in is needed because FlowRowScope belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class SharedItemCardFlowRowContent(
    private val colorScheme: ColorScheme,
    private val item: SharedItem,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope
    ) {
        // Icon and count share one Row, so the FlowRow treats them as a single child and never
        // wraps between them; spacedBy sets the 4 dp gap inside the pair.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Folder,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colorScheme.onSurfaceVariant
            )
            Text(
                text = stringResource(
                    R.string.shared_links_files_count,
                    LocaleFormatterUtil.formatNumber(item.filesCount)
                ),
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // A separate child, so when the line wraps the bullet can end up at the end of one line or
        // the start of the next.
        Text(
            text = "\u2022",
            color = colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // Same icon-plus-count grouping as above, this time for the access count.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Visibility,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colorScheme.onSurfaceVariant
            )
            Text(
                text = stringResource(
                    R.string.shared_links_accessed_count,
                    LocaleFormatterUtil.formatNumber(item.accessCount)
                ),
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Text(
            text = "\u2022",
            color = colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // Falls back to the raw value when the date can't be parsed or formatted
        val createdText = DateTimeHelper.parseISODateTime(item.createdAt)
            ?.let { DateTimeHelper.formatSocialMediaTimestamp(it, context, true) }
            ?: item.createdAt
        // Read here only to compare with createdText; the check matches only when the formatter
        // returns exactly this resource text.
        val justNow = stringResource(R.string.time_just_now)
        // maxLines 1 with ellipsis cuts a long time text short instead of letting it take a second
        // line.
        Text(
            // "Just now" is shown as is, without the "created" wording
            text = if (createdText != justNow) {
                // Any other value, including the raw createdAt fallback, is inserted into the
                // created template.
                stringResource(R.string.shared_links_created, createdText)
            } else {
                createdText
            },
            color = colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
