/*
 * Shows the continue-free string resource as a Text inside a row. The text uses onSurfaceVariant
 * from the given color scheme and the theme's bodyLarge style, with medium weight and an
 * underline.
 */
package com.obrono.gcloudbackup.presentation.data_selection.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.obrono.gcloudbackup.R

@Composable
private fun RowScope.ContinueFreeLabel(colorScheme: ColorScheme) {
    val label = stringResource(R.string.trial_offer_button_continue_free)
    // copy keeps bodyLarge's size and spacing and replaces only the weight and the decoration.
    val style =
        MaterialTheme.typography.bodyLarge
            .copy(fontWeight = FontWeight.Medium, textDecoration = TextDecoration.Underline)
    Text(text = label, color = colorScheme.onSurfaceVariant, style = style)
}
