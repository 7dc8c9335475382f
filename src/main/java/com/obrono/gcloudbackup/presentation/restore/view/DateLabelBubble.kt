/*
 * Draws a rounded, nearly opaque bubble that shows the text held in a mutable state. As an
 * extension on AnimatedVisibilityScope, it can only be called inside an AnimatedVisibility content
 * block, which controls when the bubble appears and disappears.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Floating date bubble shown while dragging the scrollbar.
 *
 * Displays the currently visible year label.
 *
 * @param currentDateLabel Mutable state containing the label to display
 */
@Composable
internal fun AnimatedVisibilityScope.DateLabelBubble(
    currentDateLabel: MutableState<String>
) {
    // Reading the value during composition subscribes this composable to the state, so every new
    // label written to it recomposes the bubble.
    val dateLabel = currentDateLabel.value

    // Width stays between 120 and 280 dp, so short labels keep a steady size and long ones wrap.
    // Clip comes before background so the fill follows the 16 dp corners.
    Box(
        modifier = Modifier
            .widthIn(min = 120.dp, max = 280.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.95f))
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 2 caps the bubble's height, and text past two lines is not shown.
        Text(
            text = dateLabel,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
