/*
 * Builds a Compose shape whose outline is the left half of an ellipse that fills the bounds: a
 * flat right edge with the curve bulging out to the left.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.ui.graphics.Shape

 internal class SemicircleShape: Shape {
    override fun createOutline(
        size: androidx.compose.ui.geometry.Size,
        layoutDirection: androidx.compose.ui.unit.LayoutDirection,
        density: androidx.compose.ui.unit.Density
    ): androidx.compose.ui.graphics.Outline {
        val path = androidx.compose.ui.graphics.Path().apply {
            moveTo(size.width, 0f)
            lineTo(size.width, size.height)
            // The rect is twice the width, so its centre sits on the right edge; sweeping 180
            // degrees from the bottom (90) through the left edge ends at the top-right corner.
            arcTo(
                rect = androidx.compose.ui.geometry.Rect(
                    left = 0f,
                    top = 0f,
                    right = size.width * 2,
                    bottom = size.height
                ),
                startAngleDegrees = 90f,
                sweepAngleDegrees = 180f,
                forceMoveTo = false
            )
            close()
        }

        return androidx.compose.ui.graphics.Outline.Generic(path)
    }
}
