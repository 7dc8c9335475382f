/*
 * Renders a horizontally scrolling row of pill-shaped buttons, one per filter key, with the key
 * equal to selectedFilter drawn in primary colors. Padding, spacing, chip height and text style
 * are picked from the screen width in dp, and each chip fades and scales in once, staggered by its
 * position. A tap triggers haptic feedback, logs the click to Timber and to analytics, then hands
 * the raw key to onFilterSelected. Display text comes from getLocalizedFilterName, so callers pass
 * stable keys like "All" rather than translated labels.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.components.HomeAnimations
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

@Composable
fun FilterChips(
    filters: List<String>,
    selectedFilter: String,
    onFilterSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Captured during composition because AnalyticsHelper.logButtonClick inside the click lambda
    // needs a Context and cannot read composition locals there.
    val context = LocalContext.current
    // Read once here for the same reason; the click lambda uses it when a chip is pressed.
    val hapticFeedback = LocalHapticFeedback.current

    // The list is used unchanged; translation happens per chip at render time, so keys and
    // callback values stay untranslated.
    val localizedFilters = filters

    // Responsive design based on screen width
    val screenWidth = LocalConfiguration.current.screenWidthDp

    // Breakpoints are checked in order and the first match wins: a 400 dp wide screen fails < 360
    // but passes < 480, giving 12.dp.
    val horizontalPadding = when {
        screenWidth < 360 -> 8.dp
        screenWidth < 480 -> 12.dp
        screenWidth < 600 -> 16.dp
        else -> 20.dp
    }

    // Gap between chips, following the same four width bands as the padding.
    val spacing = when {
        screenWidth < 360 -> 6.dp
        screenWidth < 480 -> 8.dp
        screenWidth < 600 -> 10.dp
        else -> 12.dp
    }

    // Chip height grows from 36.dp to 44.dp across the width bands.
    val chipHeight = when {
        screenWidth < 360 -> 36.dp
        screenWidth < 480 -> 38.dp
        screenWidth < 600 -> 40.dp
        else -> 44.dp
    }

    // The 360–479 and 480–599 bands both use labelMedium, so only three text sizes appear.
    val textStyle = when {
        screenWidth < 360 -> MaterialTheme.typography.labelSmall
        screenWidth < 480 -> MaterialTheme.typography.labelMedium
        screenWidth < 600 -> MaterialTheme.typography.labelMedium
        else -> MaterialTheme.typography.labelLarge
    }

    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The filter string is the item key, and lazy list keys must be unique, so filters may not
        // contain duplicates. The transition state is remembered per item, starts hidden and
        // targets visible, so each chip animates in on its first composition only. Its delay is
        // index * 50 ms, so the fourth chip (index 3) starts 150 ms after the first and finishes
        // at 600 ms.
        itemsIndexed(localizedFilters, key = { _, filter -> filter }) { index, filter ->
            // Animated entry for each chip
            AnimatedVisibility(
                visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                enter = fadeIn(
                    animationSpec = tween(
                        durationMillis = 450,
                        delayMillis = index * 50,
                        easing = HomeAnimations.standardEasing
                    )
                ) + scaleIn(
                    animationSpec = tween(
                        durationMillis = 450,
                        delayMillis = index * 50,
                        easing = HomeAnimations.emphasizedDecelerate
                    ),
                    initialScale = 0.9f
                )
            ) {
                // Selection is plain string equality with selectedFilter. If no key matches, every
                // chip is drawn unselected.
                val chipBackgroundColor = if (selectedFilter == filter) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                }

                val chipTextColor = if (selectedFilter == filter) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }

                val chipBorderColor = if (selectedFilter == filter) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                }

                // On click the order is haptic, Timber log, analytics, then the callback, so the
                // event is recorded before the parent reacts. Any key outside the five known names
                // is logged under the "All" label.
                Button(
                    onClick = {
                        // Trigger haptic feedback for button press
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        Timber.d("FilterChips: Filter '$filter' clicked")
                        val analyticsScreen = when (filter) {
                            "All" -> "Screen Home - action - Tab Filter - All"
                            "Images" -> "Screen Home - action - Tab Filter - Images"
                            "Videos" -> "Screen Home - action - Tab Filter - Videos"
                            "Others" -> "Screen Home - action - Tab Filter - Others"
                            "Favorites" -> "Screen Home - action - Tab Filter - Favorites"
                            else -> "Screen Home - action - Tab Filter - All"
                        }
                        AnalyticsHelper.logButtonClick(context, analyticsScreen)
                        onFilterSelected(filter)
                    },
                    modifier = Modifier
                        .wrapContentWidth()
                        .height(chipHeight),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = chipBackgroundColor,
                        contentColor = chipTextColor
                    ),
                    border = BorderStroke(
                        width = 1.dp,
                        color = chipBorderColor
                    ),
                    contentPadding = PaddingValues(
                        horizontal = 16.dp,
                        vertical = 8.dp
                    )
                ) {
                    // Shows the translated name but keeps it to one line, so a long translation
                    // cannot make the chip taller than chipHeight.
                    Text(
                        text = getLocalizedFilterName(filter),
                        style = textStyle,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Maps the five known keys to string resources. Any other key is shown as-is. It is composable
 * because stringResource reads the current resources from composition.
 */
@Composable
private fun getLocalizedFilterName(filterKey: String): String {
    return when (filterKey) {
        "All" -> stringResource(R.string.home_filter_all)
        "Images" -> stringResource(R.string.home_filter_images)
        "Videos" -> stringResource(R.string.home_filter_videos)
        "Others" -> stringResource(R.string.home_filter_others)
        "Favorites" -> stringResource(R.string.home_filter_favorites)
        else -> filterKey
    }
}
