/*
 * Renders text at the largest whole-sp font size, from maxFontSize down to minFontSize, that fits
 * the space it is given. Each candidate size is measured with a TextMeasurer inside
 * BoxWithConstraints: a single-line text must fit the box width, and a multi-line text must wrap
 * into no more than maxLines lines. If no size fits a single line, minFontSize is used and the
 * text is either ellipsized or, when marquee is set, scrolled.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = Color.Unspecified,
    maxFontSize: TextUnit = 14.sp,
    minFontSize: TextUnit = 10.sp,
    maxLines: Int = 1,
    softWrap: Boolean = maxLines > 1,
    textAlign: TextAlign = TextAlign.Start,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    marquee: Boolean = false
) {
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    BoxWithConstraints(modifier = modifier) {
        // The available width in dp is converted to whole pixels and rounded down, so a fractional
        // pixel of space is never counted.
        val maxWidthPx = with(density) { maxWidth.toPx() }.toInt()

        // Sizes are truncated to whole sp, so a 14.5sp max starts the search at 14. If min is
        // above max, the loop never runs and minFontSize is used.
        var maxFontSizePt = maxFontSize.value.toInt()
        val minFontSizePt = minFontSize.value.toInt()

        var fittedFontSize = minFontSize.value
        var found = false

        // Step down from the largest size until the text fits
        for (fontSizePt in maxFontSizePt downTo minFontSizePt) {
            val currentStyle = style.merge(
                TextStyle(
                    fontSize = fontSizePt.sp,
                    fontWeight = fontWeight,
                    letterSpacing = letterSpacing
                )
            )

            // A single line is measured with unbounded width so its full natural width can be
            // compared. Multi-line text wraps at the box width and is judged by its line count.
            val result = textMeasurer.measure(
                text = text,
                style = currentStyle,
                constraints = Constraints(maxWidth = if (maxLines > 1) maxWidthPx else Int.MAX_VALUE)
            )

            val fits = if (maxLines > 1) {
                result.lineCount <= maxLines
            } else {
                result.size.width <= maxWidthPx
            }

            if (fits) {
                fittedFontSize = fontSizePt.toFloat()
                found = true
                break
            }
        }

        val isSingleLine = maxLines == 1
        // Multi-line text is never treated as overflowing, even when it still needs more than
        // maxLines lines at the minimum size.
        val isOverflow = isSingleLine && !found
        val useMarquee = marquee && isOverflow

        Text(
            text = text,
            modifier = if (useMarquee) {
                // The marquee modifier applies only to the inner Text; the caller's modifier is
                // already on the surrounding box.
                Modifier.basicMarquee(iterations = Int.MAX_VALUE)
            } else {
                Modifier
            },
            color = color,
            fontSize = fittedFontSize.sp,
            fontWeight = fontWeight,
            letterSpacing = letterSpacing,
            textAlign = textAlign,
            overflow = when {
                // A scrolling marquee shows the whole text over time, so it is clipped rather than
                // ellipsized.
                useMarquee -> TextOverflow.Clip
                isOverflow -> TextOverflow.Ellipsis
                else -> TextOverflow.Clip
            },
            softWrap = softWrap,
            maxLines = maxLines,
            style = style
        )
    }
}
