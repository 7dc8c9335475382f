/*
 * Renders a one-line selection counter in an animated content block, using the theme's title style
 * and surface color.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun AnimatedContentScope.SelectedCountLabel(count: Int, maxCount: Int) {
    // For count 3 and maxCount 10 the label reads "3 / 10 selected"; maxLines 1 keeps it to one
    // row.
    Text(
        text = "$count / $maxCount selected",
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
    )
}
