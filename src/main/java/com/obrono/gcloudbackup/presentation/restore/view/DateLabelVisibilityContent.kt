/*
 * Draws a rounded, nearly opaque pill that shows a date label. It extends AnimatedVisibilityScope,
 * so it can only be called as the content of an AnimatedVisibility block. The text is read from a
 * MutableState, so changing that state's value recomposes the label in place.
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

@Composable
internal fun AnimatedVisibilityScope.DateLabelVisibilityContent(
    currentDateLabel: MutableState<String>,
) {
    Box(
        modifier =
            Modifier
                .widthIn(min = 120.dp, max = 280.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.95f))
                .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text longer than two lines is cut off by Text's default clip overflow.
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
