package com.obrono.gcloudbackup.presentation.store.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Material Design 3 inspired ribbon badge with auto-sizing
 * Automatically adjusts width based on text content
 * Uses MaterialTheme typography with customizable ribbon and text colors
 * Gently swings/rotates like a hanging tag
 */
@Composable
fun MaterialRibbonBadge(
    modifier: Modifier = Modifier,
    text: String = "SALE",
    width: Dp? = null, // null = auto-size based on text
    height: Dp = 52.dp,
    ribbonColor: Color = Color(0xFFB91C1C),
    textColor: Color = Color.White,
    rotate: Boolean = true // Enable gentle rotation/swing
) {
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    // Measure text to calculate optimal width
    val calculatedWidth = remember(text) {
        // The result is keyed only on text. For example, 60 px at density 2 gives 30 dp, plus 16
        // dp, for a 46 dp badge.
        with(density) {
            // These values must stay matched with the Text parameters below, or the measured width
            // will not fit the drawn text.
            val textStyle = TextStyle(
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp
            )
            // No width constraint is passed, so the text does not wrap on its own. The width is
            // its single-line width, and a second line comes only from explicit newlines.
            val textLayoutResult = textMeasurer.measure(
                text = text,
                style = textStyle,
                maxLines = 2
            )
            // Add horizontal padding (8.dp on each side)
            (textLayoutResult.size.width.toDp() + 16.dp)
        }
    }

    // Use provided width or calculated width
    val finalWidth = width ?: calculatedWidth

    // Animate gentle swing/rotation
    val infiniteTransition = rememberInfiniteTransition(label = "ribbon_swing")
    // The angle swings between -1 and 1 degree, taking 3000 ms each way, so a full back-and-forth
    // takes 6 seconds.
    val rotation by infiniteTransition.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 3000,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ribbon_rotation"
    )

    Box(
        modifier = modifier
            .width(finalWidth)
            .height(height)
            .graphicsLayer {
                // Reading rotation inside this block updates only the layer on each frame instead
                // of recomposing. When rotate is false, the layer keeps its default transform.
                if (rotate) {
                    // Pivot from center top, like hanging from a string
                    rotationZ = rotation
                    transformOrigin = TransformOrigin(
                        pivotFractionX = 0.5f,
                        pivotFractionY = 0f
                    )
                }
            }
    ) {
        // Ribbon background with V-shaped cutout
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The canvas fills the Box, so the shape scales with both the explicit and the
            // measured width.
            drawRibbonShape(
                color = ribbonColor,
                width = size.width,
                height = size.height
            )
        }

        // Text overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 10.dp), // Keep text clear of the V-shaped cutout
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = textColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp,
                maxLines = 2,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Draws the ribbon shape with a V-shaped cutout at the bottom
 */
private fun DrawScope.drawRibbonShape(
    color: Color,
    width: Float,
    height: Float
) {
    val path = Path().apply {
        // Top edge
        moveTo(0f, 0f)
        // The points at 0.8 of the height lie on straight side edges, so they do not change the
        // outline.
        lineTo(width, 0f)

        // Right edge
        lineTo(width, height - height * 0.2f)

        // V-shaped bottom
        lineTo(width, height)
        // The notch apex sits 12% of the height above the bottom corners. At a height of 100 px,
        // the corners are at y=100 and the apex is at y=88.
        lineTo(width * 0.5f, height - height * 0.12f) // V point in center
        lineTo(0f, height)

        // Left edge
        lineTo(0f, height - height * 0.2f)
        lineTo(0f, 0f)

        close()
    }

    // Fill the ribbon outline with a solid color
    clipPath(path) {
        // The rectangle covers the whole canvas, so the clip path alone decides the visible ribbon
        // shape.
        drawRect(
            color = color,
            size = Size(width, height)
        )
    }
}

/**
 * Non-animated variant of the ribbon badge
 */
@Composable
fun StaticRibbonBadge(
    modifier: Modifier = Modifier,
    text: String = "SALE",
    width: Dp? = null, // null = auto-size based on text
    height: Dp = 48.dp,
    ribbonColor: Color = Color(0xFFB91C1C),
    textColor: Color = Color.White
) {
    // Delegate to the animated version with rotation disabled
    MaterialRibbonBadge(
        modifier = modifier,
        text = text,
        width = width,
        height = height,
        ribbonColor = ribbonColor,
        textColor = textColor,
        rotate = false
    )
}
