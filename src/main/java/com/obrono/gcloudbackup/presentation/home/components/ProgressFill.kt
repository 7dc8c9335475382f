/*
 * Draws a thin progress bar: a 4dp rounded track in ProgressBackground with a primary-coloured
 * fill whose width follows the given State. Reading the State's value during composition makes the
 * bar redraw whenever it changes.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.ui.theme.ProgressBackground

/**
 * Can only be called inside an AnimatedVisibilityScope. The fraction is expected in 0..1.
 */
@Composable
internal fun AnimatedVisibilityScope.ProgressFill(
    progressValue: State<Float>
) {
    // The track is clipped to its rounded shape so the fill's ends stay inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(ProgressBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // Skip drawing the fill for negligible progress
        if (progressValue.value > 0.001f) {
            // The width is clamped, so 1.3 fills the whole track and 0.5 fills half. Values at or
            // below 0.001, including negatives, draw no fill.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(progressValue.value.coerceIn(0f, 1f))
                    .clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
        }
    }
}
