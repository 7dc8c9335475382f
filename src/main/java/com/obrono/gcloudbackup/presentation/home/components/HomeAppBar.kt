/*
 * Renders the home screen's centered top bar, whose whole layout switches on isMultiSelectMode. In
 * selection mode, the title shows the selected count, the navigation slot shows a clear button
 * wired to onExitMultiSelect, and no actions are shown. Otherwise, the title is either the promo
 * banner or the logo, the navigation slot opens the menu, and the actions slot holds a
 * notification bell with a count badge. The promo decision is remembered once when the bar enters
 * composition, and the bell pulses from an infinite transition only while there are notifications.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import com.obrono.gcloudbackup.ui.theme.GCloudTheme
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import timber.log.Timber

/**
 * Top app bar for the home screen with title and notification icon.
 * Title adapts for multi-select mode.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun HomeAppBar(
    onMenuClick: () -> Unit,
    onNotificationClick: () -> Unit,
    onStoreClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    title: String? = null,
    notificationCount: Int = 0,
    isMultiSelectMode: Boolean = false,
    selectedCount: Int = 0,
    onExitMultiSelect: (() -> Unit)? = null,
    extraId: Long? = null,
    onAction: () -> Unit = {},
    isLoading: Boolean = false,
    onRefresh: () -> Unit = {},
) {
    // Runs on every recomposition of the bar, not only the first, so the log shows how often the
    // bar is rebuilt.
    Timber.d("HomeAppBar: Composing")
    @Suppress("UNUSED_VARIABLE")
    val defaultTitle = title ?: stringResource(id = R.string.app_default_title)
    // Black Friday promo state
    val blackFridayPromoActive = remember { shouldShowBlackFridayPromo() }

    // This flag drives three things at once: whether the badge is drawn, whether the button is 60
    // dp or 45 dp, and whether the bell pulses. Zero and negative counts both count as none.
    val hasNotifications = notificationCount > 0
    // Format badge text with formatted numbers
    val badgeText = when {
        // Counts above 99 are capped, so 150 shows the formatted 99 followed by "+". A count of
        // exactly 99 falls to the next branch and shows 99 with no plus sign.
        notificationCount > 99 -> "${LocaleFormatterUtil.formatNumber(99)}+"
        // Zero or negative counts get an empty string, but hasNotifications keeps the badge from
        // being drawn in that case anyway.
        notificationCount > 0 -> LocaleFormatterUtil.formatNumber(notificationCount)
        else -> ""
    }

    // Notification animation - single beat loop
    val infiniteTransition = rememberInfiniteTransition(label = "notification-pulse")
    // The transition runs whenever the bar is composed, even with no notifications, and its value
    // is read only when hasNotifications is true. Scale goes from 1 to 1.2 over 800 ms and then
    // reverses, so one full beat takes 1.6 s.
    val notificationScale = infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse
        ),
        label = "notification-scale"
    )

    // Container, navigation, title and action colors all come from background and onBackground, so
    // the bar blends with the screen behind it.
    CenterAlignedTopAppBar(
        title = {
            if (isMultiSelectMode) {
                // selectedCount goes through formatSimpleNumber before it is placed into the
                // items_selected string resource.
                Text(
                    text = stringResource(id = R.string.items_selected, LocaleFormatterUtil.formatSimpleNumber(selectedCount)),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleLarge,
                )
            } else {
                // Show promo banner or regular logo
                if (blackFridayPromoActive) {
                    // When the promo is active, the banner takes the logo's place, and tapping it
                    // calls onStoreClick, which defaults to doing nothing.
                    BlackFridayPromoBanner(
                        onClick = onStoreClick,
                        modifier = Modifier
                            .height(56.dp)
                            .padding(horizontal = 8.dp),
                    )
                } else {
                    // A tint of Color.Unspecified keeps the vector's own colors instead of
                    // recoloring it with titleContentColor.
                    Icon(
                        imageVector = getNewGcloudLogo2(),
                        contentDescription = stringResource(id = R.string.cd_gcloud_logo),
                        modifier = Modifier.height(40.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        },
        modifier = modifier,
        navigationIcon = {
            if (isMultiSelectMode) {
                // Keying remember on onExitMultiSelect keeps the same click lambda across
                // recompositions until the callback changes. A null callback gives a button that
                // does nothing when tapped.
                val onExit: () -> Unit = remember(onExitMultiSelect) {
                    {
                        onExitMultiSelect?.invoke()
                    }
                }
                IconButton(onClick = onExit) {
                    Icon(imageVector = Icons.Default.Clear, contentDescription = null)
                }
            } else {
                IconButton(onClick = onMenuClick) {
                    Icon(
                        imageVector = Icons.Default.Menu,
                        contentDescription = stringResource(id = R.string.cd_open_menu),
                    )
                }
            }
        },
        actions = {
            if (!isMultiSelectMode) {
                // The button's size changes between 45 dp and 60 dp as the count moves between 0
                // and 1, so the width of the actions area changes with it.
                IconButton(
                    onClick = onNotificationClick,
                    modifier = Modifier.size(if (hasNotifications) 60.dp else 45.dp)
                ) {
                    BadgedBox(
                        badge = {
                            if (hasNotifications) {
                                Badge {
                                    Text(text = badgeText)
                                }
                            }
                        },
                    ) {
                        Icon(
                            imageVector = Icons.Default.Notifications,
                            contentDescription = stringResource(id = R.string.cd_notifications),
                            modifier = if (hasNotifications) {
                                // notificationScale.value is read during composition, so this part
                                // recomposes on each animation frame while the pulse is applied.
                                Modifier.scale(notificationScale.value)
                            } else {
                                Modifier
                            },
                        )
                    }
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background,
            navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
            titleContentColor = MaterialTheme.colorScheme.onBackground,
            actionIconContentColor = MaterialTheme.colorScheme.onBackground,
        ),
    )
}

/**
 * Preview with five notifications, showing the badge and the larger, pulsing bell.
 */
@Preview(showBackground = true)
@Composable
fun HomeAppBarPreview() {
    GCloudTheme {
        HomeAppBar(
            onMenuClick = {},
            onNotificationClick = {},
            onAction = {},
            notificationCount = 5,
        )
    }
}

/**
 * Preview with zero notifications, showing the 45 dp bell with no badge and no pulse.
 */
@Preview(showBackground = true)
@Composable
fun HomeAppBarNoNotificationsPreview() {
    GCloudTheme {
        HomeAppBar(
            onMenuClick = {},
            onNotificationClick = {},
            onAction = {},
            notificationCount = 0,
        )
    }
}
