/*
 * Draws the scrolling contents of the home screen's side navigation drawer. The class takes its
 * dependencies and callbacks in its constructor and implements the composable function type, so an
 * instance can be passed wherever a `@Composable () -> Unit` slot is expected, and Compose runs
 * `invoke`. `invoke` stacks a rounded card holding `NavigationDrawerCardContent`, a native ad and
 * a list of menu items. Each item logs an analytics event first and then either calls its
 * constructor callback or opens a URL with `openUrlSafely`. `uiState` and `webConsoleUrl` are
 * `State` holders, so a read during composition recomposes on change, and a read inside a click
 * handler sees the value current at that click.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shop
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.NativeAdComposable
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerState
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.NygmaIntegration

/**
 * The constructor holds `State` objects rather than plain values, so the drawer sees updates
 * without being rebuilt. `uiState` drives the card and the archive item's visibility.
 * `webConsoleUrl` is read only when its item is clicked.
 */
class NavigationDrawerColumnContent(
    private val haptic: HapticFeedback,
    private val context: Context,
    private val onStatisticsClick: () -> Unit,
    private val uiState: State<NavigationDrawerState>,
    private val onStoreClick: () -> Unit,
    private val onFamilyPlanClick: () -> Unit,
    private val onDataSelectionClick: () -> Unit,
    private val onRestoreClick: () -> Unit,
    private val onArchiveRestoreClick: () -> Unit,
    private val onSharedLinksClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val webConsoleUrl: State<String?>,
    private val onEarnFreeSpaceClick: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Modifier order matters here. `fillMaxHeight` bounds the viewport that `verticalScroll`
        // needs. The status-bar and navigation-bar insets come before the scroll, so they stay
        // fixed. The 28/16 dp padding comes after it, so the padding scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 16.dp)
        ) {
            // The shadow modifier uses the same 20 dp rounded shape as the card, so the drawn
            // shadow follows the rounded corners instead of a square outline.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(elevation = 8.dp, shape = RoundedCornerShape(20.dp)),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // Only the haptic handle, context, statistics callback and whole `uiState` go into
                // the card. The other callbacks belong to the menu list below.
                NavigationDrawerCardContent(
                    haptic = haptic,
                    context = context,
                    onStatisticsClick = onStatisticsClick,
                    uiState = uiState
                )
            }

            // A 16 dp gap sits above the ad and an 8 dp gap below it, so the ad sits closer to the
            // menu than to the card.
            Spacer(modifier = Modifier.height(16.dp))

            // Native Ad
            NativeAdComposable(
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Navigation Items
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // Every item logs before it acts, so the click is recorded even when the callback
                // navigates away. The quoted strings are the analytics event names, and editing
                // one changes the data that gets reported.
                DrawerMenuItem(
                    icon = Icons.Filled.Shop,
                    title = stringResource(R.string.nav_store),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Store")
                        onStoreClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                DrawerMenuItem(
                    icon = Icons.Filled.People,
                    title = stringResource(R.string.family_plan_title),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Family Plan")
                        onFamilyPlanClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                DrawerMenuItem(
                    icon = Icons.Filled.Checklist,
                    title = stringResource(R.string.nav_data_selection),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Data Selection")
                        onDataSelectionClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                DrawerMenuItem(
                    icon = Icons.Filled.Description,
                    title = stringResource(R.string.nav_restore),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Restore")
                        onRestoreClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                // This read of `hasColdStorage` happens during composition. When the flag flips,
                // the archive-restore item is added or removed on recomposition. While it is
                // false, the list has one item fewer and the items below move up.
                if (uiState.value.hasColdStorage) {
                    DrawerMenuItem(
                        icon = Icons.Filled.Archive,
                        title = stringResource(R.string.nav_archive_restore),
                        onClick = {
                            AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Archive Restore")
                            onArchiveRestoreClick()
                        },
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                DrawerMenuItem(
                    icon = Icons.Filled.Link,
                    title = stringResource(R.string.nav_shared_links),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Shared Links")
                        onSharedLinksClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                // The email is read inside the click handler, not during composition, so the value
                // at click time is used.
                DrawerMenuItem(
                    icon = Icons.Filled.Lock,
                    title = stringResource(R.string.nav_nygma_secure_folder),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Nygma Secure Folder")
                        val email = uiState.value.email
                        val url = if (email.isNotBlank()) {
                            NygmaIntegration.generateSSOLink(context, email)
                        } else {
                            // An email that is empty or only whitespace fails `isNotBlank`, so the
                            // item falls back to the base URL instead of a link tied to an
                            // account.
                            NygmaIntegration.getBaseUrl()
                        }
                        openUrlSafely(context, url)
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                DrawerMenuItem(
                    icon = Icons.Filled.Settings,
                    title = stringResource(R.string.nav_settings),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Settings")
                        onSettingsClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                // The URL is resolved at click time. A null, empty or whitespace-only value makes
                // the chain stop, so nothing opens, but the click has already been logged. This is
                // the only item with a badge.
                DrawerMenuItem(
                    icon = Icons.Filled.Monitor,
                    title = stringResource(R.string.nav_gcloud_web),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Open Web Console")
                        webConsoleUrl.value?.takeIf { it.isNotBlank() }?.let { url ->
                            openUrlSafely(context, url)
                        }
                    },
                    badge = stringResource(R.string.badge_new),
                    color = MaterialTheme.colorScheme.primary
                )
                // The callback is the only action here. Any reward handling happens in whatever
                // the caller passed as `onEarnFreeSpaceClick`.
                DrawerMenuItem(
                    icon = Icons.Filled.CardGiftcard,
                    title = stringResource(R.string.nav_invite_earn),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Invite and Earn")
                        onEarnFreeSpaceClick()
                    },
                    color = MaterialTheme.colorScheme.primary
                )
                // This item opens a fixed address written in the code rather than one taken from
                // state. It goes through the same `openUrlSafely` path as the other external
                // links.
                DrawerMenuItem(
                    icon = Icons.Filled.Star,
                    title = stringResource(R.string.nav_exclusive_offers),
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Exclusive Offers")
                        openUrlSafely(context, "https://www.shortlinks.example/exclusiveoffers")
                    },
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
