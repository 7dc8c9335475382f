/*
 * Draws a chat-style bubble with three small circles that bob up and down in a loop. One infinite
 * transition drives three float animations from 0 to -8 and back, each starting later than the one
 * before. Each value goes to a private dot composable, which shifts its circle vertically by that
 * many pixels, rounded to whole pixels. Bubble, border and dot colours switch on the system
 * dark-theme setting.
 */
package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Animated typing indicator shown while AI is generating response.
 *
 * Bouncing dots animation: 3 dots bounce vertically with staggered delays.
 * Styled as a message bubble.
 */
@Composable
fun TypingIndicator(modifier: Modifier = Modifier) {
    // A single transition owns all three dot animations, so they run on one shared clock and stop
    // together when this composable leaves the composition.
    val infiniteTransition = rememberInfiniteTransition(label = "typing")

    // This reads the device setting at each composition, so the colours follow the system theme
    // rather than any app-level theme.
    val isDark = isSystemInDarkTheme()
    val bubbleColor = if (isDark) Color(0xFF252525) else Color(0xFFFFFFFF)
    val borderColor = if (isDark) Color(0xFF2C313A) else Color(0xFFE4E6EA)
    val dotColor = if (isDark) Color(0xFF8B7FE8) else Color(0xFF528CDA)

    // Each dot bounces with a delay offset
    val dot1Offset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -8f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 400, delayMillis = 0),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot1_bounce",
    )
    // This uses the same 400 ms tween as the first dot but is delayed by 150 ms, and the third by
    // 300 ms, so the peaks spread into a wave instead of one joint jump.
    val dot2Offset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -8f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 400, delayMillis = 150),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot2_bounce",
    )
    val dot3Offset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -8f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 400, delayMillis = 300),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot3_bounce",
    )

    // Bubble shape: bottom-start corner is the small one
    val bubbleShape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
        bottomEnd = 16.dp,
        bottomStart = 4.dp,
    )

    // Background and border come before padding, so the fill and the 1 dp outline cover the whole
    // bubble, including the padded area around the dots.
    Row(
        modifier = modifier
            .background(bubbleColor, bubbleShape)
            .border(1.dp, borderColor, bubbleShape)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TypingDot(offsetY = dot1Offset, color = dotColor)
        TypingDot(offsetY = dot2Offset, color = dotColor)
        TypingDot(offsetY = dot3Offset, color = dotColor)
    }
}

@Composable
private fun TypingDot(
    offsetY: Float,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The lambda offset moves the circle at placement time, so bouncing never changes the Row's
    // measured size or moves the neighbouring dots. Negative values move it up: for example, -7.6
    // rounds to -8 pixels.
    Box(
        modifier = modifier
            .offset { IntOffset(0, offsetY.roundToInt()) }
            .size(8.dp)
            .background(color, CircleShape),
    )
}
