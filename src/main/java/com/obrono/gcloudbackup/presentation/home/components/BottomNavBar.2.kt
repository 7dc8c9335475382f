package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.ui.theme.GCloudTheme

import timber.log.Timber

/**
 * Bottom bar whose height is sized from the system navigation bar inset. Item content and
 * callbacks are passed on to BottomNavBarContent.
 */
@Composable
fun BottomNavBar(
    selectedItem: BottomNavItem,
    onItemSelected: (BottomNavItem) -> Unit,
    modifier: Modifier = Modifier,
    showLabels: Boolean = false,
    badgeCount: Int = 0,
    showDivider: Boolean = false,

    onRouteChanged: (String) -> Unit = {},

    onFirstAction: () -> Unit = {},
    isEnabled: Boolean = false,
    onSecondAction: () -> Unit = {}
) {
    Timber.d("BottomNavBar: Composing with selected item: $selectedItem")

    val haptics = LocalHapticFeedback.current
    val density = LocalDensity.current
    val navigationBarInsets = WindowInsets.navigationBars
    // The inset comes back in pixels, so it is turned into dp before being added to the dp content
    // height.
    val systemBottomPadding = navigationBarInsets.getBottom(density)
    val systemNavigationBarHeight = with(density) { systemBottomPadding.toDp() }

    // Visible bar content plus the system navigation bar inset
    val contentHeight = 70.dp
    // For example, a 48px inset at density 2.0 is 24dp, so the bar is 70dp + 24dp = 94dp tall.
    val totalContainerHeight = contentHeight + systemNavigationBarHeight

    // Remembered so the same interaction source survives recomposition and press state is not
    // reset.
    val source = remember { MutableInteractionSource() }

    Timber.d(
        "BottomNavBar DEBUG: System navigation bar bottom inset = ${systemBottomPadding}px (${
            with(
                density
            ) { systemBottomPadding.toDp() }
        })"
    )
    Timber.d(
        "BottomNavBar DEBUG: Content height = ${contentHeight}, Total height with insets = ${totalContainerHeight}"
    )

    // Keyed on density so the lambda is rebuilt only when density changes. It only logs the
    // measured size.
    val onSizeChange = remember(density) {
        { intSize: IntSize ->
            val heightDp = with(density) { intSize.height.toDp() }
            Timber.d(
                "BottomNavBar DEBUG: Actual rendered size = ${intSize.width}px x ${intSize.height}px ($heightDp height)"
            )
        }
    }

    // The height already includes the inset, and the same insets are handed to NavigationBar so it
    // pads its content by them. This leaves about 70dp for the items.
    NavigationBar(
        modifier = modifier
            .height(totalContainerHeight)
            .onSizeChanged(onSizeChange),

        containerColor = MaterialTheme.colorScheme.surface,

        contentColor = MaterialTheme.colorScheme.onSurface,

        tonalElevation = 0.dp,

        windowInsets = navigationBarInsets
    ) {
        BottomNavBarContent(
            showDivider = isEnabled,
            showLabels = showLabels,
            badgeCount = badgeCount,
            source = source,
            haptics = haptics,
            onFirstAction = onSecondAction,
            onRouteChanged = onRouteChanged,
            selectedItem = selectedItem,
            onItemSelected = onItemSelected
        )
    }
}

@Preview(showBackground = true)
@Composable
fun BottomNavBarPreview() {
    GCloudTheme {
    }
}
