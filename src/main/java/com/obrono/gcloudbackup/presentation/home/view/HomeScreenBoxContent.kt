/*
 * Lays out the home screen's content area as one full-size Box: the navigation host comes first,
 * then an offline overlay, a delete countdown banner, a slide-in notification and a download
 * progress banner, each drawn over what came before. The class keeps the state holders and
 * callbacks it is given and reads them only while `invoke` composes, so each read subscribes the
 * content to that state. The nav host gets the bottom bar height through a composition local and
 * the notification holders as writable state, which this class then reads back for the
 * notification. Dismissals go back through the home tab view model or by clearing the notification
 * flag.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.presentation.components.AnimatedDeleteCountdownBanner
import com.obrono.gcloudbackup.presentation.components.NoInternetOverlay
import com.obrono.gcloudbackup.presentation.components.NoInternetOverlayViewModel
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.DownloadProgressBanner
import com.obrono.gcloudbackup.presentation.home.components.LocalBottomBarHeightPx
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBottomNavOverlayViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import kotlinx.coroutines.CoroutineScope

/**
 * Most fields are `State` or `MutableState` holders rather than plain values. Reading `.value`
 * inside `invoke` makes the content recompose on change, and passing the mutable holders down lets
 * `HomeNavHostContent` set the flags that this class reads.
 */
internal class HomeScreenBoxContent(
    private val homeTabViewModel: HomeTabViewModel,
    private val bottomBarHeightPxDelegate: MutableIntState,
    private val navController: NavHostController,
    private val onNavigateToManageDevices: () -> Unit,
    private val onLogout: () -> Unit,
    private val scope: CoroutineScope,
    private val onNavigateToAlbumDetails: (Long, String) -> Unit,
    private val onNavigateToCreateAlbum: (List<Long>) -> Unit,
    private val onNavigateToAddAlbum: (List<Long>, Long?) -> Unit,
    private val onNavigateToAISearchResults: () -> Unit,
    private val onNavigateToAIPhotoViewer: () -> Unit,
    private val onNavigateToRestoreCategory: (RestoreCategory) -> Unit,
    private val onNavigateToPeople: () -> Unit,
    private val onNavigateToPersonDetail: (Long) -> Unit,
    private val shouldRefreshAIFaces: Boolean,
    private val onAIFacesRefreshed: () -> Unit,
    private val showAppBarDelegate: MutableState<Boolean>,
    private val showNotificationDelegate: MutableState<Boolean>,
    private val notificationMessageDelegate: MutableState<String>,
    private val notificationIsSuccessDelegate: MutableState<Boolean>,
    private val notificationIconDelegate: MutableState<ImageVector>,
    private val notificationKeyDelegate: MutableState<Int>,
    private val targetAlbumIdValueDelegate: State<Long?>,
    private val clearChatFunctionDelegate: MutableState<(() -> Unit)?>,
    private val showClearChatDialogDelegate: MutableState<Boolean>,
    private val context: Context,
    private val navBackStackEntryDelegate: State<NavBackStackEntry?>,
    private val pendingDeleteOperationDelegate: State<PendingDeleteOperation?>,
    private val downloadBannerStateDelegate: State<DownloadBannerState>,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Padding comes before `background`, so the background fills only the area left after the
        // caller's insets are removed.
        val modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(MaterialTheme.colorScheme.background)
        // Box children stack in declaration order, so later ones draw on top. Both bottom banners
        // align `BottomCenter`, and where they overlap the download banner covers the delete
        // countdown.
        Box(modifier = modifier) {
            // Reading `intValue` here, during composition, means a change in the bottom bar height
            // provides a new value and recomposes everything that reads `LocalBottomBarHeightPx`.
            CompositionLocalProvider(
                LocalBottomBarHeightPx provides bottomBarHeightPxDelegate.intValue
            ) {
                HomeNavHostContent(
                    navController,
                    homeTabViewModel,
                    onNavigateToManageDevices,
                    onLogout,
                    scope,
                    onNavigateToAlbumDetails,
                    onNavigateToCreateAlbum,
                    onNavigateToAddAlbum,
                    onNavigateToAISearchResults,
                    onNavigateToAIPhotoViewer,
                    onNavigateToRestoreCategory,
                    onNavigateToPeople,
                    onNavigateToPersonDetail,
                    shouldRefreshAIFaces,
                    onAIFacesRefreshed,
                    showAppBarDelegate,
                    showNotificationDelegate,
                    notificationMessageDelegate,
                    notificationIsSuccessDelegate,
                    notificationIconDelegate,
                    notificationKeyDelegate,
                    targetAlbumIdValueDelegate,
                    clearChatFunctionDelegate,
                    showClearChatDialogDelegate
                )
            }

            // `remember` keeps one manager reference across recompositions. The cast requires the
            // application object to be `GCloudApp`; any other type throws `ClassCastException`.
            val networkConnectivityManager: NetworkConnectivityManager = remember {
                (context.applicationContext as GCloudApp).networkConnectivityManager
            }
            // This overload without an initial value needs a `StateFlow` and starts from its
            // current value. Collection runs only while the lifecycle is at least STARTED.
            val connectedState = networkConnectivityManager.isConnected.collectAsStateWithLifecycle()

            // The offline overlay is only composed while there is no connection
            if (!isConnectedState(connectedState)) {
                // These view models are requested only inside the offline branch. They are scoped
                // to the nearest `ViewModelStoreOwner`, so the same instances come back the next
                // time the connection drops.
                val homeOverlayViewModel = hiltViewModel<HomeBottomNavOverlayViewModel>()
                val noInternetOverlayViewModel = hiltViewModel<NoInternetOverlayViewModel>()
                // A missing back stack entry or route becomes the empty string, so the effect
                // below still has a non-null key to check against.
                val currentRoute = navBackStackEntryDelegate.value?.destination?.route ?: ""
                val overlayState: State<Boolean> =
                    homeOverlayViewModel.shouldShowOverlay.collectAsStateWithLifecycle()
                // The effect restarts whenever the route changes, for example on a tab switch
                // while offline. It also runs again each time this branch re-enters composition
                // after the connection drops again.
                LaunchedEffect(currentRoute) {
                    checkOverlayForTabRoute(homeOverlayViewModel, currentRoute)
                }
                // Being offline is only the precondition for the overlay. It becomes visible only
                // when the view model's flag is true for the current route, and it offers no back
                // navigation.
                NoInternetOverlay(
                    showOverlay = isOverlayShown(overlayState),
                    onBackClick = {},
                    showBackButton = false,
                    onBackButtonClick = null,
                    overlayViewModel = noInternetOverlayViewModel
                )
            }

            // Cancelling goes through `homeTabViewModel.cancelPendingDelete()`. The countdown
            // state arrives only through `pendingDeleteOperationDelegate`.
            val pendingOperation = pendingDeleteOperationDelegate.value
            AnimatedDeleteCountdownBanner(
                pendingOperation,
                { homeTabViewModel.cancelPendingDelete() },
                Modifier.align(Alignment.BottomCenter)
            )

            val notificationMessage = notificationMessageDelegate.value
            val showNotification = showNotificationDelegate.value
            // Dismissing clears only `showNotificationDelegate`. The message, icon and success
            // flag keep their last values until the nav host content writes new ones.
            SlideInNotification(
                notificationMessage,
                showNotification,
                { showNotificationDelegate.value = false },
                notificationIconDelegate.value,
                notificationIsSuccessDelegate.value,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Closing the banner calls `hideDownloadBanner()`. The visible state still comes only
            // from `downloadBannerStateDelegate`.
            val downloadBannerState = downloadBannerStateDelegate.value
            DownloadProgressBanner(
                downloadBannerState,
                { homeTabViewModel.hideDownloadBanner() },
                Modifier.align(Alignment.BottomCenter)
            )
        }
    }

    // This helper only unwraps the state. It is called inside `invoke`, so the `.value` read still
    // happens during composition and change tracking still applies.
    private fun isConnectedState(state: State<Boolean>): Boolean {
        return state.value
    }

    // Like `isConnectedState`, this unwraps the overlay flag, and its read happens during
    // composition of `invoke`.
    private fun isOverlayShown(state: State<Boolean>): Boolean {
        return state.value
    }
}
