/*
 * Renders the given error string as one padded line of text in the theme's medium body style,
 * recoloured with ErrorRed and set to medium weight.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.ui.theme.ErrorRed

internal class ErrorMessageContent(
    private val error: String
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        val modifier = Modifier.padding(16.dp)
        // Using copy keeps the theme's font size and line height and overrides only the colour and
        // the weight.
        val style = MaterialTheme.typography.bodyMedium.copy(
            color = ErrorRed,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = error,
            modifier = modifier,
            style = style
        )
    }
}
