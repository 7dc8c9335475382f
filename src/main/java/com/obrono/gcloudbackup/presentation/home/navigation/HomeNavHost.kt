/*
 * Hosts the home area's four tab destinations in one NavHost and animates switches between them by
 * tab order. For each transition, the destination's lambdas turn the route strings of the two
 * screens into a TabPosition with getTabPosition. getEnterTransition and getExitTransition then
 * compare the positions' order to pick one of four shared slide-and-fade specs. HomeNavHost keeps
 * no state of its own: it forwards the caller's view model, flags and callbacks into each tab's
 * screen. A small placeholder composable shows a centred label.
 */
package com.obrono.gcloudbackup.presentation.home.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.albums.view.AlbumsScreen
import com.obrono.gcloudbackup.presentation.ai.view.AIScreen
import com.obrono.gcloudbackup.presentation.home.components.HomeTabContent
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.store.view.StoreScreen
import timber.log.Timber

/**
 * All four specs slide for this many milliseconds with the same easing, so the entering and
 * exiting content move in step.
 */
private const val TAB_ANIMATION_DURATION = 300
private val tabEasing: Easing = FastOutSlowInEasing
/**
 * Starts a third of the width to the right, e.g. 360 px for a 1080 px host. The 150 ms fade-in
 * starts at once, so the new content is fully opaque halfway through the slide.
 */
private val slideInFromRight = slideInHorizontally(
    animationSpec = tween(TAB_ANIMATION_DURATION, easing = tabEasing),
    initialOffsetX = { fullWidth -> fullWidth / 3 }
) + fadeIn(animationSpec = tween(150, easing = LinearEasing))
/**
 * The fade-out waits 150 ms and then lasts 150 ms, ending at 300 ms with the slide. The old
 * content stays visible while the new one fades in over it.
 */
private val slideOutToLeft = slideOutHorizontally(
    animationSpec = tween(TAB_ANIMATION_DURATION, easing = tabEasing),
    targetOffsetX = { fullWidth -> -fullWidth / 3 }
) + fadeOut(animationSpec = tween(150, delayMillis = 150, easing = LinearEasing))
/**
 * Mirror of slideInFromRight: starts a third of the width to the left, with the same immediate 150
 * ms fade-in.
 */
private val slideInFromLeft = slideInHorizontally(
    animationSpec = tween(TAB_ANIMATION_DURATION, easing = tabEasing),
    initialOffsetX = { fullWidth -> -fullWidth / 3 }
) + fadeIn(animationSpec = tween(150, easing = LinearEasing))
/**
 * Mirror of slideOutToLeft: moves a third of the width to the right, with the same delayed
 * fade-out.
 */
private val slideOutToRight = slideOutHorizontally(
    animationSpec = tween(TAB_ANIMATION_DURATION, easing = tabEasing),
    targetOffsetX = { fullWidth -> fullWidth / 3 }
) + fadeOut(animationSpec = tween(150, delayMillis = 150, easing = LinearEasing))

// Maps a destination route to its tab, or null if the route is not a tab
private fun getTabPosition(route: String?): TabPosition? {
    // route?.contains gives null for a null route, and comparing with true turns that into false,
    // so null falls through to else. Matching is by substring, so when a route holds several names
    // the first check listed wins.
    return when {
        route?.contains("HomeTab") == true -> TabPosition.HOME
        route?.contains("AlbumsTab") == true -> TabPosition.ALBUMS
        route?.contains("AITab") == true -> TabPosition.AI
        route?.contains("Store") == true -> TabPosition.STORE
        else -> null
    }
}

/**
 * An equal or higher source order slides in from the left. A lower source order, or a source that
 * is not a tab (null), slides in from the right. Example: from order 2 to order 1, 2 >= 1, so
 * slideInFromLeft.
 */
private fun getEnterTransition(fromPosition: TabPosition?, toPosition: TabPosition): EnterTransition {
    return if (fromPosition != null && fromPosition.order >= toPosition.order) {
        slideInFromLeft
    } else {
        slideInFromRight
    }
}

/**
 * Uses the same comparison on the same pair of tabs as getEnterTransition, so the leaving and
 * arriving screens move the same way: slideOutToRight pairs with slideInFromLeft. A null target,
 * such as a non-tab route, leaves to the left.
 */
private fun getExitTransition(fromPosition: TabPosition, toPosition: TabPosition?): ExitTransition {
    return if (toPosition != null && fromPosition.order >= toPosition.order) {
        slideOutToRight
    } else {
        slideOutToLeft
    }
}

/**
 * The callbacks default to doing nothing, so a caller wires only what it needs.
 * onClearChatAvailable stays nullable and reaches AIScreen unchanged.
 */
@Composable
fun HomeNavHost(
    navController: NavHostController,
    homeTabViewModel: HomeTabViewModel,
    modifier: Modifier = Modifier,
    onNavigateToStore: () -> Unit = {},
    onNavigateToManageDevices: () -> Unit = {},
    onLogout: () -> Unit = {},
    onShowTopElementsChanged: (Boolean) -> Unit = {},
    onShowNotification: (String, Boolean, ImageVector?) -> Unit = { _, _, _ -> },
    onNavigateToAlbumDetails: (Long, String) -> Unit = { _, _ -> },
    onNavigateToCreateAlbum: (List<Long>) -> Unit = {},
    onNavigateToAddAlbum: (List<Long>, Long) -> Unit = { _, _ -> },
    onNavigateToAISearchResults: () -> Unit = {},
    onNavigateToAIPhotoViewer: () -> Unit = {},
    onNavigateToRestoreCategory: (RestoreCategory) -> Unit = {},
    onNavigateToPeople: () -> Unit = {},
    onNavigateToPersonDetail: (Long) -> Unit = {},
    isAddingToAlbum: Boolean = false,
    shouldRefreshAIFaces: Boolean = false,
    onAIFacesRefreshed: () -> Unit = {},
    onClearChatAvailable: ((() -> Unit) -> Unit)? = null,
    onClearChatClick: () -> Unit = {}
) {
    // Logs on every recomposition of the host, not only the first.
    Timber.d("HomeNavHost: Composing")
    // Screen.HomeTab is the start destination, so it is the first entry on this back stack.
    // getTabPosition depends on each destination's route string containing the name it searches
    // for.
    NavHost(
        navController = navController,
        startDestination = Screen.HomeTab,
        modifier = modifier
    ) {
        // Push and pop share the same lambdas, so going back animates by tab order just as a
        // forward switch would. initialState is the screen being left and targetState the one
        // being shown.
        composable<Screen.HomeTab>(
            enterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.HOME)
            },
            exitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.HOME, toTab)
            },
            popEnterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.HOME)
            },
            popExitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.HOME, toTab)
            }
        ) {
            // Runs whenever this destination's content composes, so one visit can log more than
            // once.
            Timber.d("HomeNavHost: Navigated to Home tab")
            // homeTabViewModel is created by the caller and passed in, so its instance is not
            // owned by this destination.
            HomeTabContent(
                viewModel = homeTabViewModel,
                onNavigateToStore = onNavigateToStore,
                onNavigateToManageDevices = onNavigateToManageDevices,
                onLogout = onLogout,
                onShowTopElementsChanged = onShowTopElementsChanged,
                onShowNotification = onShowNotification,
                onNavigateToAddAlbum = onNavigateToAddAlbum,
                onNavigateToRestoreCategory = onNavigateToRestoreCategory,
                isAddingToAlbum = isAddingToAlbum
            )
        }

        // Same transition setup as HomeTab, with ALBUMS as the fixed side.
        composable<Screen.AlbumsTab>(
            enterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.ALBUMS)
            },
            exitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.ALBUMS, toTab)
            },
            popEnterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.ALBUMS)
            },
            popExitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.ALBUMS, toTab)
            }
        ) {
            Timber.d("HomeNavHost: Navigated to Albums tab")
            // An album click forwards only its id and name. Creating the first album passes an
            // empty list of ids.
            AlbumsScreen(
                onAlbumClick = { album ->
                    Timber.d("HomeNavHost: Navigating to AlbumDetails for album ${album.id} - ${album.name}")
                    onNavigateToAlbumDetails(album.id, album.name)
                },
                onCreateFirstAlbum = {
                    Timber.d("HomeNavHost: Navigating to CreateAlbum for first empty album")
                    onNavigateToCreateAlbum(emptyList())
                }
            )
        }

        // Same transition setup as HomeTab, with AI as the fixed side.
        composable<Screen.AITab>(
            enterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.AI)
            },
            exitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.AI, toTab)
            },
            popEnterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.AI)
            },
            popExitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.AI, toTab)
            }
        ) {
            Timber.d("HomeNavHost: Navigated to AI tab")
            // A chosen person is reduced to its id before leaving this host. The face-refresh flag
            // and its callback go through unchanged.
            AIScreen(
                onNavigateToAISearchResults = onNavigateToAISearchResults,
                onNavigateToAIPhotoViewer = onNavigateToAIPhotoViewer,
                onNavigateToPeople = onNavigateToPeople,
                onNavigateToPersonDetail = { person ->
                    onNavigateToPersonDetail(person.id)
                },
                shouldRefreshFaces = shouldRefreshAIFaces,
                onFacesRefreshed = onAIFacesRefreshed,
                onClearChatAvailable = onClearChatAvailable,
                onClearChatClick = onClearChatClick
            )
        }

        // Same transition setup, with STORE as the fixed side. getTabPosition maps any route
        // containing "Store" to this position.
        composable<Screen.Store>(
            enterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.STORE)
            },
            exitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.STORE, toTab)
            },
            popEnterTransition = {
                val fromTab = getTabPosition(initialState.destination.route)
                getEnterTransition(fromTab, TabPosition.STORE)
            },
            popExitTransition = {
                val toTab = getTabPosition(targetState.destination.route)
                getExitTransition(TabPosition.STORE, toTab)
            }
        ) { backStackEntry ->
            Timber.d("HomeNavHost: Navigated to Store tab")
            // toRoute decodes the entry's arguments back into a Screen.Store, which carries the
            // fromLeftMenu value given at navigation time into the screen.
            val storeRoute = backStackEntry.toRoute<Screen.Store>()
            // Shown as a tab, so the back button is turned off. The screen receives this host's
            // own navController.
            StoreScreen(
                navController = navController,
                showBackButton = false,
                fromLeftMenu = storeRoute.fromLeftMenu
            )
        }
    }
}

/**
 * Fills the available space and centres the given name, followed by a fixed second line.
 */
@Composable
fun PlaceholderScreen(
    screenName: String,
    modifier: Modifier = Modifier
) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$screenName Screen\n(To be implemented)",
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center
        )
    }
}
