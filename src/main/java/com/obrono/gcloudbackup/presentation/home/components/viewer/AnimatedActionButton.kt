/*
 * Shows an action button or custom content that pops in after a delay, growing from nothing on a
 * bouncy spring while fading in over 300 ms. One per-key visibility flag drives both animations,
 * and a delayed effect flips it once, so changing key resets the flag and replays the entrance.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.delay

@Composable
fun AnimatedActionButton(
    vector: ImageVector? = null,
    title: String? = null,
    onClick: (() -> Unit)? = null,
    count: Int = 0,
    enabled: Boolean = true,
    color: Color = Color.White,
    content: (@Composable () -> Unit)? = null,
    key: String = "default",
) {
    // Remembered per key: a new key yields a fresh false flag, while the same key keeps it true
    // across recompositions.
    val visible = remember(key) { mutableStateOf(false) }

    // count is the delay in milliseconds before the button appears
    LaunchedEffect(key) {
        // A count of zero or less returns at once, so the entrance starts without waiting.
        delay(count.toLong())
        visible.value = true
    }

    // The medium-bouncy spring briefly overshoots 1 before settling, which gives the pop.
    val scale by animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "buttonScale"
    )

    val alpha by animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = tween(300),
        label = "buttonAlpha"
    )

    Box(
        modifier = Modifier
            .scale(scale)
            .alpha(alpha)
    ) {
        // Custom content wins; otherwise vector, title and onClick must all be set, or the box
        // stays empty.
        if (content != null) {
            content()
        } else if (vector != null && title != null && onClick != null) {
            ActionButton(
                vector = vector,
                title = title,
                onClick = onClick,
                enabled = enabled,
                color = color
            )
        }
    }
}
