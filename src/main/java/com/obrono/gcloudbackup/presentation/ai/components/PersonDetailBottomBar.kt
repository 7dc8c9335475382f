/*
 * Shows a bottom action bar with four buttons (share, add to album, download, more) that slides up
 * and fades in when `visible` turns true, and slides down and fades out when it turns false. All
 * four buttons are disabled and greyed out unless `selectedCount` is above zero. A tap gives
 * haptic feedback and passes a fixed string key to `onMultiSelectAction`, so the caller decides
 * what each action does. The bar's height includes the system navigation bar inset, so its buttons
 * stay above the gesture or button area.
 */
package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AutoSizeText

/**
 * Every parameter has a default, and `visible` defaults to false, so the bar stays hidden unless
 * the caller passes true; `modifier` is applied to the `NavigationBar`, not to the animation
 * wrapper.
 */
@Composable
fun PersonDetailBottomBar(
    visible: Boolean = false,
    selectedCount: Int = 0,
    onMultiSelectAction: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The haptic handle is read here during composition because the `onClick` lambdas below are
    // not composable and cannot read CompositionLocals themselves.
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    val navBarInset = WindowInsets.navigationBars
    // The navigation bar inset comes in pixels and is converted to dp with the current density;
    // for example, 48 px at density 2.0 gives 24 dp.
    val bottomInset = with(density) { navBarInset.getBottom(this).toDp() }
    // The 70 dp content height is added to the inset because `NavigationBar` receives the same
    // insets and pads its content by them. With a 24 dp inset the bar is 94 dp tall and the
    // buttons still get 70 dp.
    val totalHeight = 70.dp + bottomInset

    // The lambda returns the full height, so the bar starts one bar-height below its final place.
    // Both slide and fade run for 400 ms after a 250 ms delay, so the bar is fully in place about
    // 650 ms after `visible` becomes true.
    val enterSpring = slideInVertically(
        animationSpec = tween(
            durationMillis = 400,
            delayMillis = 250,
            easing = FastOutSlowInEasing
        )
    ) { it } + fadeIn(
        animationSpec = tween(
            durationMillis = 400,
            delayMillis = 250,
            easing = FastOutSlowInEasing
        )
    )
    // The exit has no delay and runs for 250 ms, so hiding is quicker than showing; the bar slides
    // down by its own full height while fading out.
    val exitSpring = slideOutVertically(tween(250, easing = FastOutSlowInEasing)) { it } + fadeOut(tween(250, easing = FastOutSlowInEasing))

    // `AnimatedVisibility` keeps the bar composed while the exit animation runs and removes it
    // only when that animation ends.
    AnimatedVisibility(
        visible = visible,
        enter = enterSpring,
        exit = exitSpring
    ) {
        // A zero tonal elevation with the surface colour keeps the bar the same flat colour as the
        // page behind it.
        NavigationBar(
            modifier = modifier.height(totalHeight),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            tonalElevation = 0.dp,
            windowInsets = navBarInset
        ) {
            // A count of zero or below disables all four buttons together; no button has its own
            // enable rule.
            val isEnabled = selectedCount > 0

            // Each of the four columns has `weight(1f)`, so each gets a quarter of the width, and
            // `SpaceEvenly` has no spare space left to spread.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Share
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A disabled `IconButton` ignores taps, and the lambda also checks
                    // `isEnabled`, so the callback fires only while at least one item is selected.
                    IconButton(
                        onClick = {
                            if (isEnabled) {
                                // The haptic pulse fires before the callback runs, on every
                                // accepted tap.
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // Action keys are plain string literals, so the caller's handler
                                // must match "share", "add_to_album", "download" and "more"
                                // exactly.
                                onMultiSelectAction("share")
                            }
                        },
                        enabled = isEnabled
                    ) {
                        // The tint is set by hand: primary when enabled, and onSurface at 38
                        // percent alpha when disabled. This overrides the content colour the
                        // button would otherwise give, so any colour change must be made here and
                        // in the label.
                        Icon(
                            Icons.Filled.Share,
                            contentDescription = stringResource(R.string.cd_share),
                            modifier = Modifier.size(26.dp),
                            tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                        )
                    }
                    // The label uses the same colour rule as the icon, so the two dim together.
                    // Font size is limited to 14 sp at most and 10 sp at least, and wrapping is
                    // allowed.
                    AutoSizeText(
                        text = stringResource(R.string.action_share),
                        modifier = Modifier.padding(1.dp),
                        color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                        maxFontSize = 14.sp,
                        minFontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        softWrap = true
                    )
                }

                // Add to Album
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    IconButton(
                        onClick = {
                            if (isEnabled) {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // This key has an underscore, unlike the one-word keys of the
                                // other buttons.
                                onMultiSelectAction("add_to_album")
                            }
                        },
                        enabled = isEnabled
                    ) {
                        // Unlike the other icons, this description reuses the visible label string
                        // rather than a separate `cd_` string.
                        Icon(
                            Icons.Filled.LibraryAdd,
                            contentDescription = stringResource(R.string.action_add_to_album),
                            modifier = Modifier.size(26.dp),
                            tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                        )
                    }
                    // The label string is the same resource as the icon description above, so
                    // changing it changes both.
                    AutoSizeText(
                        text = stringResource(R.string.action_add_to_album),
                        modifier = Modifier.padding(1.dp),
                        color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                        maxFontSize = 14.sp,
                        minFontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        softWrap = true
                    )
                }

                // Download
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    IconButton(
                        onClick = {
                            if (isEnabled) {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // The download key is sent the same way as the others; any work it
                                // starts runs in the caller.
                                onMultiSelectAction("download")
                            }
                        },
                        enabled = isEnabled
                    ) {
                        // The icon description comes from `cd_download`, while the label below
                        // uses `action_download`.
                        Icon(
                            Icons.Filled.Download,
                            contentDescription = stringResource(R.string.cd_download),
                            modifier = Modifier.size(26.dp),
                            tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                        )
                    }
                    AutoSizeText(
                        text = stringResource(R.string.action_download),
                        modifier = Modifier.padding(1.dp),
                        color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                        maxFontSize = 14.sp,
                        minFontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        softWrap = true
                    )
                }

                // More
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    IconButton(
                        onClick = {
                            if (isEnabled) {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // The "more" button is also disabled with no selection, so it
                                // cannot open anything until an item is chosen.
                                onMultiSelectAction("more")
                            }
                        },
                        enabled = isEnabled
                    ) {
                        Icon(
                            Icons.Filled.MoreVert,
                            contentDescription = stringResource(R.string.cd_more_options),
                            modifier = Modifier.size(26.dp),
                            tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                        )
                    }
                    // The last label repeats the same size range and colour rule as the other
                    // three, so any style change must be made in all four columns.
                    AutoSizeText(
                        text = stringResource(R.string.action_more),
                        modifier = Modifier.padding(1.dp),
                        color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                        maxFontSize = 14.sp,
                        minFontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        softWrap = true
                    )
                }
            }
        }
    }
}
