/*
 * Draws the label of the deactivate action inside a Row: a LinkOff icon, a 4 dp gap, then a
 * one-line "deactivate" text in the theme's error color.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AutoSizeText

internal class SharedItemCardDeactivateContent(private val colorScheme: ColorScheme) {
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        // No tint is set, so the icon takes the surrounding content color, while the text is set
        // to the error color.
        Icon(
            imageVector = Icons.Default.LinkOff,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The error color comes from the ColorScheme passed to the constructor, not from the
        // current MaterialTheme.
        AutoSizeText(
            text = stringResource(R.string.shared_links_deactivate),
            fontWeight = FontWeight.Medium,
            color = colorScheme.error,
            maxLines = 1
        )
    }
}
