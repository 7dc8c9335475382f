/*
 * Holds the shared motion values for the home screen: durations in milliseconds, cubic-bezier
 * easing curves, spring specs, and the combined enter and exit transitions for cards and error
 * views. Each transition joins a slide, a fade and a scale with the + operator, so all three run
 * at the same time. Entries use DURATION_MEDIUM with decelerating easing, and exits use
 * DURATION_SHORT with accelerating easing. The durations are Long, so each tween converts them
 * with toInt().
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically

/**
 * Motion specs for the Home page.
 */
object HomeAnimations {
    // Motion Durations
    const val DURATION_SHORT = 300L
    /**
     * Both enter transitions use this duration, so changing it changes card and error entrances
     * together.
     */
    const val DURATION_MEDIUM = 450L
    const val DURATION_LONG = 600L

    // Easing Curves
    val standardEasing = CubicBezierEasing(0.2f, 0f, 0f, 1.0f)
    /**
     * The control points (0.05, 0.7) and (0.1, 1.0) make the curve rise steeply at first and then
     * settle, so entering views move fast and then ease in.
     */
    val emphasizedDecelerate = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1.0f)
    /**
     * This curve starts slowly and speeds up toward the end, so exiting views pull away quickly.
     */
    val emphasizedAccelerate = CubicBezierEasing(0.3f, 0f, 0.8f, 0.15f)

    // Spring Specs for physics-based motions
    val springMediumFloat = spring<Float>(
        dampingRatio = Spring.DampingRatioMediumBouncy,
        stiffness = Spring.StiffnessMedium
    )

    /**
     * A damping ratio of 0.75 is below 1, so the spring is underdamped and overshoots slightly
     * before it settles.
     */
    val springLowBounce = spring<Float>(
        dampingRatio = 0.75f,
        stiffness = 400f
    )

    // Card Entrance/Exit sliding in from above
    val cardEnterTransition = slideInVertically(
        animationSpec = tween(durationMillis = DURATION_MEDIUM.toInt(), easing = emphasizedDecelerate),
        initialOffsetY = { fullHeight -> -fullHeight / 2 } // Starts half its height above
    ) + fadeIn(
        animationSpec = tween(durationMillis = DURATION_MEDIUM.toInt(), easing = standardEasing)
    ) + scaleIn(
        animationSpec = tween(durationMillis = DURATION_MEDIUM.toInt(), easing = emphasizedDecelerate),
        initialScale = 0.95f
    )

    /**
     * This mirrors the card entrance. A 200 px card slides up 100 px, shrinks to 95% and fades,
     * all in 300 ms.
     */
    val cardExitTransition = slideOutVertically(
        animationSpec = tween(durationMillis = DURATION_SHORT.toInt(), easing = emphasizedAccelerate),
        targetOffsetY = { fullHeight -> -fullHeight / 2 }
    ) + fadeOut(
        animationSpec = tween(durationMillis = DURATION_SHORT.toInt(), easing = standardEasing)
    ) + scaleOut(
        animationSpec = tween(durationMillis = DURATION_SHORT.toInt(), easing = emphasizedAccelerate),
        targetScale = 0.95f
    )

    // Error Entrance/Exit
    val errorEnterTransition = slideInVertically(
        animationSpec = tween(durationMillis = DURATION_MEDIUM.toInt(), easing = emphasizedDecelerate),
        initialOffsetY = { fullHeight -> -fullHeight } // Starts its full height above
    ) + fadeIn(
        animationSpec = tween(durationMillis = DURATION_MEDIUM.toInt(), easing = standardEasing)
    ) + scaleIn(
        animationSpec = tween(durationMillis = DURATION_MEDIUM.toInt(), easing = emphasizedDecelerate),
        initialScale = 0.9f
    )

    /**
     * This moves the view its full height, so an 80 px error banner ends 80 px above its place
     * while it shrinks to 90%.
     */
    val errorExitTransition = slideOutVertically(
        animationSpec = tween(durationMillis = DURATION_SHORT.toInt(), easing = emphasizedAccelerate),
        targetOffsetY = { fullHeight -> -fullHeight }
    ) + fadeOut(
        animationSpec = tween(durationMillis = DURATION_SHORT.toInt(), easing = standardEasing)
    ) + scaleOut(
        animationSpec = tween(durationMillis = DURATION_SHORT.toInt(), easing = emphasizedAccelerate),
        targetScale = 0.9f
    )
}
