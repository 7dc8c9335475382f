/*
 * Draws the date label shown while the restore list scrolls, as a rounded, nearly opaque pill in
 * the theme's primary-container colours. Because it extends AnimatedVisibilityScope, it can only
 * be called from inside an animated-visibility content block.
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
fun AnimatedVisibilityScope.DateLabelPill(currentDateLabel: MutableState<String>){
    // Width stays between 120 and 280 dp, so short labels keep a steady pill size and long ones
    // wrap instead of stretching it.
    Box(
        modifier = Modifier
            .widthIn(min = 120.dp, max = 280.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.95f)
            )
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Reading the state's value here makes the pill recompose whenever the label changes, and
        // text beyond two lines is clipped.
        Text(
            text = currentDateLabel.value,
            style = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.SemiBold
            ),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
