/*
 * Draws a small check-circle icon inside an animated visibility block, with color and opacity
 * showing whether anything is selected. The color switches at once, while the opacity fades over
 * 200 ms.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

@Composable
fun AnimatedVisibilityScope.SelectedCounterIcon(
    selectedCount: Int,
) {
    val checkCircleIcon = Icons.Filled.CheckCircle

    // Any positive count uses the primary color; zero or a negative count uses the variant color
    // at half alpha.
    val iconColor = if (selectedCount > 0) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
    }

    // Opacity moves toward 1 when something is selected and toward 0.3 otherwise. With the tint's
    // 0.5 alpha, the empty state shows at about 0.15.
    val iconAlpha by animateFloatAsState(
        targetValue = if (selectedCount > 0) 1f else 0.3f,
        animationSpec = tween(200, easing = HomeAnimations.standardEasing)
    )

    Icon(
        imageVector = checkCircleIcon,
        contentDescription = null,
        modifier = Modifier
            .size(20.dp)
            .alpha(iconAlpha),
        tint = iconColor,
    )
}
