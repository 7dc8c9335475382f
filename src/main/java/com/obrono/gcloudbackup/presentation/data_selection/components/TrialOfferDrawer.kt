/*
 * Shows a trial offer as a bottom drawer that slides up over a dimming scrim and can be dismissed.
 * Display text comes from the product's title, price and type. One visibility flag drives both the
 * scrim fade and the drawer slide. A drag offset, animated by a spring, moves the drawer downward,
 * and a flag records whether the dismiss threshold has been crossed so haptics fire once per
 * crossing. The back button, a scrim tap and a long enough drag all hide the drawer first, wait
 * 300 ms, then call onDismiss.
 */
package com.obrono.gcloudbackup.presentation.data_selection.components

import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun TrialOfferDrawer(
    trialProduct: StoreProduct,
    trialDays: Int,
    onStartTrial: () -> Unit,
    onContinueFree: () -> Unit,
    onDismiss: () -> Unit
) {
    val view = LocalView.current
    val colorScheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()

    // Get trial capacity from trialProduct title (e.g., "iCloud+ 150GB - Trial")
    val trialDescription = stringResource(R.string.trial_offer_days, trialDays)
    // Takes the first number followed by an optional space and a size unit, ignoring case, so a
    // title like "Plan 150 GB - Trial" yields "150 GB" with the space kept. A title with no such
    // unit falls back to "150GB".
    val capacityMatch = Regex("(\\d+\\s*(?:GB|TB|MB))", RegexOption.IGNORE_CASE).find(trialProduct.title)
    val trialCapacity = capacityMatch?.value ?: "150GB"
    val priceAfterTrial = trialProduct.price
    // The comparison is exact and case-sensitive, so any type other than "monthly" gets the
    // per-year text.
    val periodText = if (trialProduct.type == "monthly")
        stringResource(R.string.trial_offer_per_month)
    else
        stringResource(R.string.trial_offer_per_year)

    // Animation state
    var isVisible by remember { mutableStateOf(false) }
    // The Unit key runs this once when the drawer enters composition. Starting hidden and
    // switching to visible after 100 ms makes both AnimatedVisibility blocks play their enter
    // animations instead of appearing already shown.
    LaunchedEffect(Unit) {
        delay(100)
        isVisible = true
    }

    // Drawer drag state
    var dragOffsetY by remember { mutableStateOf(0f) }
    // True while the drag is past the threshold and the confirm vibration has already fired. It
    // keeps the drag loop from repeating the vibration on every move event.
    var hasHapticFeedback by remember { mutableStateOf(false) }
    // Compared against drag offsets from detectVerticalDragGestures, which are pixels, so the
    // physical distance needed depends on screen density.
    val dismissThreshold = 200f

    // The offset follows the drag closely while the finger moves. When the drag is reset to 0, the
    // medium-bouncy spring makes the drawer bounce back into place.
    val animatedOffsetY by animateFloatAsState(
        targetValue = dragOffsetY,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "drag_offset"
    )

    fun handleDragEnd() {
        // The check is strict: a release at exactly 200 snaps back rather than dismissing. On
        // dismissal dragOffsetY is left as it is, and the slide-out animation moves the drawer
        // down from its dragged position.
        if (dragOffsetY > dismissThreshold) {
            scope.launch {
                isVisible = false
                delay(300)
                onDismiss()
            }
        } else {
            // Resetting the target starts the spring back to the resting position and clears the
            // haptic state for the next drag.
            dragOffsetY = 0f
            hasHapticFeedback = false
        }
    }

    fun dismissDrawer() {
        scope.launch {
            isVisible = false
            // 300 ms matches the drawer's slide-out, the longer of the two exit animations, so
            // onDismiss runs only after the drawer has left the screen.
            delay(300)
            onDismiss()
        }
    }

    // Handle system back button
    BackHandler(enabled = true) {
        dismissDrawer()
    }

    // Gray overlay background with fade animation
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(200))
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable { dismissDrawer() }
        )
    }

    // This is a sibling drawn after the scrim, so the drawer sits above it and only taps outside
    // the drawer reach the scrim's click handler.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Returning the full height as the offset makes the drawer start and end exactly below its
        // final position.
        AnimatedVisibility(
            visible = isVisible,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
                initialOffsetY = { it }
            ),
            exit = slideOutVertically(
                animationSpec = tween(durationMillis = 300, easing = FastOutLinearInEasing),
                targetOffsetY = { it }
            )
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .offset { IntOffset(0, animatedOffsetY.roundToInt()) }
                    .pointerInput(Unit) {
                        detectVerticalDragGestures(
                            onDragStart = {
                                hasHapticFeedback = false
                            },
                            onDragEnd = { handleDragEnd() },
                            onDragCancel = { handleDragEnd() }
                        ) { change, dragAmount ->
                            change.consume()
                            // The haptic checks below use this unclamped sum, while the stored
                            // offset never goes below 0, so dragging upward leaves the drawer at
                            // rest.
                            val newOffset = dragOffsetY + dragAmount
                            dragOffsetY = newOffset.coerceAtLeast(0f)

                            // Haptic feedback when the drag crosses the dismiss threshold
                            if (newOffset >= dismissThreshold && !hasHapticFeedback) {
                                // Example: an offset of 180 plus a move of 30 gives 210, which
                                // fires CONFIRM once. Moving back to 190 then fires LONG_PRESS and
                                // clears the flag.
                                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                                hasHapticFeedback = true
                            } else if (newOffset < dismissThreshold && hasHapticFeedback) {
                                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                                hasHapticFeedback = false
                            }
                        }
                    }
                    .clip(
                        shape = RoundedCornerShape(
                            topStart = 24.dp,
                            topEnd = 24.dp
                        )
                    )
                    .clickable(enabled = false) { },
                color = colorScheme.surface,
                shadowElevation = 16.dp
            ) {
                // The content gets a lambda that only sets the visibility flag to the value
                // passed. It hides the drawer without waiting and without calling the outer
                // onDismiss.
                TrialOfferContent(
                    colorScheme = colorScheme,
                    trialCapacity = trialCapacity,
                    trialDescription = trialDescription,
                    priceAfterTrial = priceAfterTrial,
                    periodText = periodText,
                    view = view,
                    scope = scope,
                    onStartTrial = onStartTrial,
                    onContinueFree = onContinueFree,
                    onDismiss = { isVisible = it }
                )
            }
        }
    }
}
