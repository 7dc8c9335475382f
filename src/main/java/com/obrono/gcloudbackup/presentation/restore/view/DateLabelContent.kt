/*
 * Draws the current date label as a centered, rounded, nearly opaque pill whose text is read from
 * a mutable state, so writing a new string to that state recomposes it.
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
 * Needs an AnimatedVisibilityScope receiver, though the body uses none of that scope's members.
 */
@Composable
private fun AnimatedVisibilityScope.DateLabelContent(currentDateLabel: MutableState<String>) {
    // Modifier order matters here: clipping before the background rounds the fill, and padding
    // after it puts the space inside the colored area, while the width stays between 120 and 280
    // dp.
    Box(
        modifier =
            Modifier
                .widthIn(min = 120.dp, max = 280.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.95f))
                .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Long labels wrap inside the width cap and stop at two lines.
        Text(
            text = currentDateLabel.value,
            style =
                MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}
