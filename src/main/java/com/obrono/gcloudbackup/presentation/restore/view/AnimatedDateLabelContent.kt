/*
 * Shows the text held in a shared mutable string state as a rounded, tinted label inside an
 * AnimatedVisibility scope. The label reads the state while it composes, so any write to that
 * state by its owner redraws the label with the new date text.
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

internal class AnimatedDateLabelContent(
    private val currentDateLabel: MutableState<String>,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Reading the state's value during composition subscribes this label to it, so new text
        // triggers recomposition instead of leaving a stale date.
        val dateText = currentDateLabel.value

        // The width stays between 120 and 280 dp, so a short date still gets a readable pill and a
        // long one wraps. Padding comes after clip and background, which keeps the 20/12 dp inset
        // inside the coloured area.
        Box(
            modifier = Modifier
                .widthIn(min = 120.dp, max = 280.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.95f))
                .padding(horizontal = 20.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines set to 2, any text that needs a third line at the 280 dp width is not
            // shown.
            Text(
                text = dateText,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.SemiBold
                ),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}
