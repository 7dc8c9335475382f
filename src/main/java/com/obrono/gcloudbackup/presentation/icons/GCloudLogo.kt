/*
 * Draws a logo by stacking a smaller bolt icon over a cloud icon in a centered Box. Both icons
 * share one tint and are sized from a single dp count. An infinite transition makes a scale that
 * swings between 1.0 and 1.1, and the Box uses it only when animate is true. Two previews show the
 * default logo in the light and dark theme.
 */
package com.obrono.gcloudbackup.presentation.icons

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.ElectricBolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.ui.theme.GCloudTheme

@Composable
fun GCloudLogo(
    modifier: Modifier = Modifier,
    size: Int = 64,
    animate: Boolean = true,
    tint: Color = MaterialTheme.colorScheme.primary
) {

    var isVisible by remember { mutableStateOf(true) }

    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // The transition keeps running even when animate is false. tween(1000) with Reverse takes 1000
    // ms to grow from 1.0 to 1.1 and another 1000 ms to shrink back, so one full pulse lasts two
    // seconds.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )

    // The layout keeps size.dp because scale changes only the drawing. At size 64 and a peak scale
    // of 1.1, the logo paints about 70.4 dp wide around its center. The bolt is centered, then
    // shifted right and down by size/8. With integer division it is 32 dp with an 8 dp shift at
    // size 64, and 5 dp with a 1 dp shift at size 10.
    Box(
        modifier = modifier
            .size(size.dp)
            .scale(if (animate) scale else 1.0f),
        contentAlignment = Alignment.Center
    ) {
        // Base cloud shape
        Icon(
            imageVector = Icons.Outlined.Cloud,
            contentDescription = "Cloud Icon",
            modifier = Modifier.size(size.dp),
            tint = tint
        )

        // Lightning bolt inside the cloud
        Icon(
            imageVector = Icons.Outlined.ElectricBolt,
            contentDescription = "Lightning Icon",
            modifier = Modifier
                .size((size / 2).dp)
                .offset((size / 8).dp, (size / 8).dp),
            tint = tint
        )
    }
}

@Preview(name = "Logo Light Theme")
@Composable
fun GCloudLogoPreview() {
    // Surface fills the scheme background, so the primary tint is seen against the theme's own
    // backdrop.
    GCloudTheme(darkTheme = false) {
        Surface(color = MaterialTheme.colorScheme.background) {
            GCloudLogo()
        }
    }
}

@Preview(name = "Logo Dark Theme")
@Composable
fun GCloudLogoDarkPreview() {
    GCloudTheme(darkTheme = true) {
        Surface(color = MaterialTheme.colorScheme.background) {
            GCloudLogo()
        }
    }
}
