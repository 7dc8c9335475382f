/*
 * Holds shared Compose enter and exit transitions for viewer overlays: fades and vertical slides
 * that all run 300 ms with FastOutSlowInEasing, combined into paired enter and exit sets for the
 * top and bottom edges.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer.utils

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.ui.unit.IntOffset

object ViewerAnimations {
    /**
     * Separate specs are needed because fades animate a Float while slides animate an IntOffset.
     */
    private val fadeAnimationSpec = tween<Float>(
        durationMillis = 300,
        easing = FastOutSlowInEasing
    )
    private val slideAnimationSpec = tween<IntOffset>(
        durationMillis = 300,
        easing = FastOutSlowInEasing
    )

    val fadeIn = fadeIn(
        animationSpec = fadeAnimationSpec
    )

    val fadeOut = fadeOut(
        animationSpec = fadeAnimationSpec
    )

    /**
     * The offset lambda receives the content's full height, so it starts fully below its final
     * spot; the negated forms below use the top edge.
     */
    val slideInFromBottom = slideInVertically(
        animationSpec = slideAnimationSpec,
        initialOffsetY = { it }
    )

    val slideOutToBottom = slideOutVertically(
        animationSpec = slideAnimationSpec,
        targetOffsetY = { it }
    )

    val slideInFromTop = slideInVertically(
        animationSpec = slideAnimationSpec,
        initialOffsetY = { -it }
    )

    val slideOutToTop = slideOutVertically(
        animationSpec = slideAnimationSpec,
        targetOffsetY = { -it }
    )

    /**
     * The plus operator runs the fade and slide together, not one after another.
     */
    val enterFromBottom = fadeIn + slideInFromBottom
    val exitToBottom = fadeOut + slideOutToBottom
    val enterFromTop = fadeIn + slideInFromTop
    val exitToTop = fadeOut + slideOutToTop
}
