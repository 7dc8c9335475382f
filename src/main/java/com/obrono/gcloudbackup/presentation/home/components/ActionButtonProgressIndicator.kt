/*
 * Draws a small 20 dp circular spinner with a 2 dp stroke in the caller's color for action
 * buttons. Because it extends AnimatedVisibilityScope, it can only be called from inside
 * AnimatedVisibility content.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Composable function for the progress indicator in action buttons
 */
@Composable
internal fun AnimatedVisibilityScope.ActionButtonProgressIndicator(color: Color) {
    CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        color = color,
        strokeWidth = 2.dp
    )
}
