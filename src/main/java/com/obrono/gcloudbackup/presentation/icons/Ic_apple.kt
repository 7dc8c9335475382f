/*
 * Builds a 24 by 24 white vector glyph from two filled, closed cubic-curve subpaths and exposes it
 * through a top-level property. The getter builds the ImageVector on first read and stores it in a
 * private nullable backing variable. Every later read returns that same instance.
 */
package com.obrono.gcloudbackup.presentation.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

public val Ic_apple: ImageVector
    get() {
        if (_Ic_apple != null) {
            return _Ic_apple!!
        }
        // The viewport and default size are both 24, so one path unit is 1 dp at default size and
        // the glyph scales evenly when drawn larger.
        _Ic_apple = ImageVector.Builder(
            name = "Ic_apple",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Stroke is null, so the width, cap, join and miter values have no visible effect.
            // Only the opaque white NonZero fill is drawn.
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 1.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(17.543f, 12.568f)
                // Each curveToRelative gives two control points and an end point as offsets from
                // the current point. This first curve ends at 17.543 + 2.074 = 19.617 and 12.568 -
                // 3.653 = 8.915.
                curveToRelative(-0.022f, -2.43f, 1.983f, -3.595f, 2.074f, -3.653f)
                curveToRelative(-1.127f, -1.648f, -2.886f, -1.874f, -3.513f, -1.899f)
                curveToRelative(-1.497f, -0.152f, -2.921f, 0.882f, -3.681f, 0.882f)
                curveToRelative(-0.76f, 0f, -1.934f, -0.86f, -3.181f, -0.836f)
                curveToRelative(-1.637f, 0.024f, -3.146f, 0.95f, -3.988f, 2.413f)
                curveToRelative(-1.7f, 2.946f, -0.434f, 7.308f, 1.218f, 9.705f)
                curveToRelative(0.807f, 1.172f, 1.769f, 2.489f, 3.015f, 2.443f)
                curveToRelative(1.213f, -0.049f, 1.67f, -0.784f, 3.137f, -0.784f)
                curveToRelative(1.466f, 0f, 1.878f, 0.784f, 3.149f, 0.76f)
                curveToRelative(1.299f, -0.024f, 2.122f, -1.193f, 2.916f, -2.372f)
                curveToRelative(0.917f, -1.359f, 1.294f, -2.68f, 1.318f, -2.748f)
                curveToRelative(-0.028f, -0.012f, -2.536f, -0.972f, -2.564f, -3.911f)
                // close() joins back to 17.543, 12.568. The next moveTo starts a separate subpath,
                // so no line connects the two shapes.
                close()
                moveTo(15.12f, 5.442f)
                curveToRelative(0.671f, -0.815f, 1.124f, -1.944f, 1.0f, -3.068f)
                curveToRelative(-0.967f, 0.04f, -2.137f, 0.644f, -2.831f, 1.459f)
                curveToRelative(-0.621f, 0.721f, -1.166f, 1.87f, -1.019f, 2.972f)
                curveToRelative(1.078f, 0.084f, 2.179f, -0.547f, 2.85f, -1.363f)
                close()
            }
        }.build()

        return _Ic_apple!!
    }

/**
 * Suppresses the lint naming warning for the leading underscore. The variable stays null until the
 * getter first runs.
 */
@Suppress("ObjectPropertyName")
private var _Ic_apple: ImageVector? = null
