/*
 * Builds a horizontal shimmer gradient, dim in the middle and stronger at both edges, from the
 * theme's surfaceVariant color, positioned by an animated x offset.
 */
package com.obrono.gcloudbackup.presentation.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush

@Composable
fun getShimmerBrush(translateAnim: Float): Brush {
    return Brush.horizontalGradient(
        colors = listOf(
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f),
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f)
        ),
        startX = translateAnim - 300f,
        endX = translateAnim
    )
}
