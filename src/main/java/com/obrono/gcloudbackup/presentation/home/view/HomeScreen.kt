/*
 * Builds the home shell: a modal navigation drawer around HomeScreenScaffold, which gets its own
 * nested nav controller, plus the dialogs and bottom sheets for permissions, deletion, sharing and
 * cold-storage restore. Screen state lives in remembered MutableState holders. Each one is read
 * through a delegated var inside HomeScreen and passed as the holder itself to the top-level
 * helpers below, so both sides change the same state. Flows from HomeViewModel, HomeTabViewModel
 * and AlbumsViewModel are collected as State, and LaunchedEffects keyed on their results show
 * banners or toasts, leave multi-select mode and reset currentOperation. One-shot signals
 * (MainActivity statics, targetAlbumId, navigateToAlbumsTab, navigateToStoreTab) are acted on once
 * the nested NavHost has a back stack entry, then cleared.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.components.HomeAppBar
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.launch
import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.home.viewmodel.handleBothDeletePermissionResult
import com.obrono.gcloudbackup.presentation.components.BatteryOptimizationDialog
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.DeleteProgress
import com.obrono.gcloudbackup.presentation.components.ExactAlarmPermissionDialog
import com.obrono.gcloudbackup.presentation.components.MultiSelectMoreOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.components.NotificationPermissionDialog
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBackgroundSyncViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerViewModel
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import android.content.Intent
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.home.model.HomeUiState
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.ui.theme.GCloudTheme

/**
 * Shows the top app bar with an animation and hands it click handlers. Most inputs are State or
 * MutableState holders rather than plain values, so the handlers read or write the current value
 * when they run, not a value captured when they were built.
 */
@Composable
internal fun HomeAppBarHost(
    showAppBar: MutableState<Boolean>,
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState,
    onNavigateToNotifications: () -> Unit,
    navController: NavHostController,
    isMultiSelectMode: Boolean,
    selectedCount: Int,
    homeTabViewModel: HomeTabViewModel,
    targetAlbumIdValue: State<Long?>,
    albumsUiState: State<AlbumsUiState>,
    albumsViewModel: AlbumsViewModel,
    currentBottomNavItem: BottomNavItem,
    notificationCount: State<Int?>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    showClearChatDialog: MutableState<Boolean>
) {
    
    // Enter animation: a 400 ms fade from alpha 0 combined with a slide starting one full height
    // above (initialOffsetY is minus the bar's height), so the bar drops in from the top edge.
    val enterTransition = fadeIn(
        animationSpec = tween(
            durationMillis = 400,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        initialAlpha = 0f
    ) + slideInVertically(
        animationSpec = tween(
            durationMillis = 400,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        initialOffsetY = { -it }
    )
    
    // Exit animation is the reverse at 250 ms, shorter than the 400 ms enter: the bar fades out
    // while sliding up by its own height.
    val exitTransition = fadeOut(
        animationSpec = tween(
            durationMillis = 250,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        targetAlpha = 0f
    ) + slideOutVertically(
        animationSpec = tween(
            durationMillis = 250,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        targetOffsetY = { -it }
    )
    
    // Reading the flag here, outside AnimatedVisibility's content, makes this host recompose when
    // showAppBar changes. AnimatedVisibility then runs the enter or exit transition rather than
    // removing the bar at once.
    val showAppBarValue = showAppBar.value
    AnimatedVisibility(
        visible = showAppBarValue,
        enter = enterTransition,
        exit = exitTransition
    ) {
        // Each handler is wrapped in remember keyed on what it captures. HomeAppBar therefore gets
        // the same lambda instance across recompositions until one of those inputs changes.
        // drawerState.open() suspends, so it has to run inside scope.launch.
        val onMenuClick = remember(context, scope, drawerState) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Menu")
                scope.launch {
                    drawerState.open()
                }
                // The trailing Unit makes the lambda's type () -> Unit; without it the last
                // expression would be the Job returned by launch.
                Unit
            }
        }
        
        val onNotificationClick = remember(context, onNavigateToNotifications) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Notification")
                onNavigateToNotifications()
            }
        }
        
        // Standard bottom-tab navigation to the Store route. Popping up to the graph's start
        // destination with saveState, together with launchSingleTop and restoreState, stops
        // repeated taps from stacking copies of the tab and restores the tab's saved state on
        // return.
        val onBlackFridayClick = remember(context, navController) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Black Friday Promo Click")
                navController.navigate(BottomNavItem.Store.route) {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        
        // A null count from the view model is shown as 0.
        val notificationCountValue = notificationCount.value ?: 0
        
        val onExitMultiSelect = remember(context, homeTabViewModel) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Exit Multi Select")
                homeTabViewModel.disableMultiSelectMode()
            }
        }
        
        val targetAlbumId = targetAlbumIdValue.value
        // The selection is read when the button is tapped, before the coroutine starts, so
        // addSelectedPhotosToAlbum works on exactly what was selected at tap time. The album id
        // and albums state are passed as State holders, so their latest values are used when the
        // helper runs.
        val onAddToAlbum = remember(context, homeTabViewModel, scope, targetAlbumIdValue, albumsUiState, albumsViewModel) {
            {
                timber.log.Timber.d("HomeScreen: Add to Album triggered from top bar")
                AnalyticsHelper.logButtonClick(context, "Screen Bottom Actions - action - Add to Album")
                val photos = homeTabViewModel.getSelectedPhotos()
                scope.launch {
                    addSelectedPhotosToAlbum(
                        selectedPhotos = photos,
                        homeTabViewModel = homeTabViewModel,
                        context = context,
                        albumsViewModel = albumsViewModel,
                        scope = scope,
                        showNotification = showNotification,
                        notificationMessage = notificationMessage,
                        notificationIsSuccess = notificationIsSuccess,
                        notificationIcon = notificationIcon,
                        notificationKey = notificationKey,
                        targetAlbumIdValue = targetAlbumIdValue,
                        albumsUiState = albumsUiState
                    )
                }
                // Unit again keeps the handler typed as () -> Unit instead of returning the
                // launched Job.
                Unit
            }
        }
        
        // Only raises the flag held in showClearChatDialog; whichever code observes that holder
        // decides whether to show a dialog.
        val onShowClearChat = remember {
            {
                showClearChatDialog.value = true
            }
        }
        
        val isAiTab = currentBottomNavItem == BottomNavItem.AI
        
        // The target album id is passed as extraId and the add-to-album handler as onAction,
        // alongside the multi-select count and the exit handler.
        HomeAppBar(
            onMenuClick = onMenuClick,
            onNotificationClick = onNotificationClick,
            onStoreClick = onBlackFridayClick,
            notificationCount = notificationCountValue,
            isMultiSelectMode = isMultiSelectMode,
            selectedCount = selectedCount,
            onExitMultiSelect = onExitMultiSelect,
            extraId = targetAlbumId,
            onAction = onAddToAlbum
        )
    }
}

/**
 * Entry point for the home area. Navigation goes out through the callback parameters, while the
 * MutableStateFlow parameters (targetAlbumId, navigateToAlbumsTab, navigateToStoreTab) carry
 * signals that this screen resets after acting on them. View models default to hiltViewModel()
 * scoped to the current owner.
 */
@Composable
fun HomeScreen(
    shouldClearMultiSelectState: MutableState<Boolean> = mutableStateOf(false),
    onNavigateToSettings: () -> Unit = {},
    onNavigateToStore: () -> Unit = {},
    onNavigateToFamilyPlanCheck: () -> Unit = {},
    onNavigateToFamilyPlanMember: () -> Unit = {},
    onNavigateToFamilyPlanNonMember: () -> Unit = {},
    onNavigateToDeepLinkFamilyPlan: (String) -> Unit = {},
    onNavigateToEarnFreeSpace: () -> Unit = {},
    onNavigateToRestore: () -> Unit = {},
    onNavigateToArchiveRestore: () -> Unit = {},
    onNavigateToSharedLinks: () -> Unit = {},
    onNavigateToUserStatistics: () -> Unit = {},
    onNavigateToNewsScreen: () -> Unit = {},
    onNavigateToDataSelection: () -> Unit = {},
    onNavigateToManageDevices: () -> Unit = {},
    onLogout: () -> Unit = {},
    onNavigateToAlbumDetails: (Long, String) -> Unit = { _, _ -> },
    onNavigateToCreateAlbum: (List<Long>) -> Unit = {},
    onNavigateToAddToAlbum: (List<Long>, Long?) -> Unit = { _, _ -> },
    onNavigateBackToEditAlbum: () -> Unit = {},
    onNavigateToRestoreCategory: (RestoreCategory) -> Unit = {},
    onNavigateToPeople: () -> Unit = {},
    onNavigateToPersonDetail: (Long) -> Unit = {},
    onNavigateToAISearchResults: () -> Unit = {},
    onNavigateToAIPhotoViewer: () -> Unit = {},
    targetAlbumId: MutableStateFlow<Long?> = MutableStateFlow(null),
    navigateToAlbumsTab: MutableStateFlow<Boolean> = MutableStateFlow(false),
    navigateToStoreTab: MutableStateFlow<Boolean> = MutableStateFlow(false),
    refreshAIFaces: Boolean = false,
    onRefreshAIFacesHandled: () -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel(),
    backgroundSyncViewModel: HomeBackgroundSyncViewModel = hiltViewModel(),
    albumsViewModel: AlbumsViewModel = hiltViewModel(),
    deepLinkViewModel: DeepLinkViewModel = hiltViewModel()
) {


    // Keyed on Unit, so it runs once each time HomeScreen enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onScreenVisible()
    }

    // Check for pending family plan invite and navigate to JoinFamilyPlan if found
    LaunchedEffect(Unit) {
        android.util.Log.d("HomeScreen", "🔍 Checking for pending family plan invite...")

        // Get and clear the pending invite code in one call
        val pendingReferralCode = deepLinkViewModel.getPendingReferralCodeAndClear()

        // The view model reads and clears the code in a single call, so leaving Home and coming
        // back finds null and does not navigate to the join screen a second time.
        if (pendingReferralCode != null) {
            android.util.Log.i("HomeScreen", "✅ Found pending family invite: $pendingReferralCode")
            android.util.Log.i("HomeScreen", "🎯 Navigating to JoinFamilyPlan screen")
            onNavigateToDeepLinkFamilyPlan(pendingReferralCode)
        } else {
            android.util.Log.d("HomeScreen", "❌ No pending family invite found")
        }
    }

    // Sits directly in the composable body, so it logs on every recomposition, not only the first.
    Timber.d("NavigationPerf: 🏭 [${System.currentTimeMillis()}] HomeScreen COMPOSING - START")

    val context = LocalContext.current

    // Logs the Home screen view once when the screen enters the composition
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Home")
    }

    // Consent runs only when the context is an Activity whose application is GCloudApp. Ad
    // initialisation is deferred into the completion callback, so it never runs before the consent
    // flow finishes.
    LaunchedEffect(Unit) {
        timber.log.Timber.d("HomeScreen: Initializing UMP consent flow")
        (context as? Activity)?.let { activity ->
            val gcloudApp = activity.application as? GCloudApp
            // If the application is some other class, only a warning is logged and neither consent
            // nor ad initialisation happens from here.
            if (gcloudApp != null) {
                gcloudApp.initializeConsentFlow(activity) {
                    // Only initialize AdMob after consent flow is complete
                    timber.log.Timber.d("HomeScreen: Consent flow completed, initializing AdMob")
                    gcloudApp.initializeAdMobWithConsent()
                }
            } else {
                timber.log.Timber.w("HomeScreen: Cannot get GCloudApp instance")
            }
        } ?: run {
            timber.log.Timber.w("HomeScreen: Cannot initialize consent - context is not an Activity")
        }
    }

    val gCloudApp = remember { context.applicationContext as? GCloudApp }
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. The State
    // object itself is kept because HomeScreenScaffold receives the holder rather than the value.
    val shouldShowAdsState = AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
    val shouldShowAds by shouldShowAdsState

    // The drawer always starts closed. The nav controller created here belongs to HomeScreen and
    // drives only the nested tab navigation; the outer app navigation goes through the callback
    // parameters.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    // A single snackbar host is shared by the drawer content, the scaffold and the uiState error
    // effect, so all snackbars queue in one place.
    val snackbarHostState = remember { SnackbarHostState() }

    // Each piece of local state is kept twice: the remembered holder, passed to helpers and the
    // scaffold, and a delegated var for local reads and writes. Both point at the same
    // MutableState.
    val showAppBarState = remember { mutableStateOf(true) }
    var showAppBar by showAppBarState

    // State for bottom bar visibility
    val showBottomBarState = remember { mutableStateOf(false) }
    var showBottomBar by showBottomBarState
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // Defer bottom bar loading
    LaunchedEffect(Unit) {
        Timber.d("NavigationPerf: ⏰ [${System.currentTimeMillis()}] HomeScreen - Starting deferred bottom bar loading")
        // The bottom bar is enabled 1000 ms after HomeScreen first composes. If the screen leaves
        // the composition before then, the effect is cancelled and the flag stays false.
        delay(1000)
        Timber.d("NavigationPerf: 🔄 [${System.currentTimeMillis()}] HomeScreen - Enabling bottom bar")
        showBottomBar = true
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Obtained here and used both by the drawer content and by the effect at the drawer-open
    // check, which reloads user info.
    val navigationDrawerViewModel = hiltViewModel<NavigationDrawerViewModel>()

    val haptic = LocalHapticFeedback.current

    // The multi-select action that is running, shared with the bottom bar
    val processingActionState = remember { mutableStateOf<String?>(null) }
    // Starts at 0 and is passed to the scaffold as a holder, so it can be written there and read
    // wherever the holder is shared.
    val bottomBarHeightPx = remember { mutableIntStateOf(0) }

    // The delete sheet's visibility and the option highlighted in it. The option is reset to null
    // whenever the sheet is opened from the more-options sheet, dismissed, or an option is
    // confirmed.
    val showDeleteBottomSheetState = remember { mutableStateOf(false) }
    var showDeleteBottomSheet by showDeleteBottomSheetState
    val selectedDeleteOptionState = remember { mutableStateOf<DeleteOption?>(null) }
    var selectedDeleteOption by selectedDeleteOptionState

    // State for multi-select more options bottom sheet
    val showMultiSelectMoreOptionsState = remember { mutableStateOf(false) }
    var showMultiSelectMoreOptions by showMultiSelectMoreOptionsState
    val showShareOptionsState = remember { mutableStateOf(false) }
    var showShareOptions by showShareOptionsState
    // Snapshot of the selection taken when download, restore or delete starts. The delete sheet's
    // dismiss handler clears it back to null.
    val pendingOperationPhotosState = remember { mutableStateOf<List<PhotoModel>?>(null) }
    var pendingOperationPhotos by pendingOperationPhotosState
    // Maps each selected photo id to whether a copy exists on the device. It is filled each time
    // the delete sheet opens and passed to DeleteFilesBottomSheet.
    val localFileExistenceState = remember { mutableStateOf(emptyMap<Long, Boolean>()) }
    var localFileExistence by localFileExistenceState

    // Cold storage restore dialog state
    val showColdStorageDialogState = remember { mutableStateOf(false) }
    var showColdStorageDialog by showColdStorageDialogState
    // Holds "download", "restore" or null. onColdStorageDialogConfirm dispatches on it, and the
    // dialog's confirm label switches between Download and Restore on the same value.
    val coldStorageActionState = remember { mutableStateOf<String?>(null) }
    var coldStorageAction by coldStorageActionState

    // The operation currently tracked for progress reminders. onDeleteOptionChosen sets it only
    // for more than 10 files, and the delete-result and download-banner effects set it back to
    // null, which cancels the reminder loop keyed on it.
    val currentOperationState = remember { mutableStateOf<OperationProgress?>(null) }
    var currentOperation by currentOperationState

    // Slide-in notification state
    val notificationMessageState = remember { mutableStateOf("") }
    var notificationMessage by notificationMessageState
    val showNotificationState = remember { mutableStateOf(false) }
    var showNotification by showNotificationState
    val notificationIsSuccessState = remember { mutableStateOf(true) }
    var notificationIsSuccess by notificationIsSuccessState
    val notificationIconState = remember { mutableStateOf<ImageVector>(Icons.Default.Info) }
    var notificationIcon by notificationIconState
    val notificationKeyState = remember { mutableStateOf(0) }
    var notificationKey by notificationKeyState // Key to reset timer for each notification

    // Sets the banner fields inside a launched coroutine and bumps the key. Unlike the top-level
    // showSlideInNotification, it does not hide a visible banner first. Incrementing the key marks
    // the message as new even when its text repeats.
    fun showSlideInNotification(message: String, isSuccess: Boolean, icon: ImageVector) {
        scope.launch {
            notificationMessage = message
            notificationIsSuccess = isSuccess
            notificationIcon = icon
            notificationKey++
            showNotification = true
        }
    }

    // These flows are collected with collectAsState, which keeps collecting regardless of
    // lifecycle state, unlike shouldShowAdsFlow above.
    val shouldShowBatteryOptimization by viewModel.shouldShowBatteryOptimization.collectAsState()
    val shouldShowExactAlarmPermission by viewModel.shouldShowExactAlarmPermission.collectAsState()
    val shouldShowNotificationPermission by viewModel.shouldShowNotificationPermission.collectAsState()
    val isCheckingPermission by viewModel.isCheckingPermission.collectAsState()

    // Shared HomeTabViewModel for selection state
    val homeTabViewModel: HomeTabViewModel = hiltViewModel()

    // Holds an optional callback. HomeScreen only invokes it when the clear-chat dialog is
    // confirmed; the holder is passed to HomeScreenScaffold, which can store a callback in it.
    val clearChatHistoryActionState = remember { mutableStateOf<(() -> Unit)?>(null) }
    var clearChatHistoryAction by clearChatHistoryActionState

    val showWifiOnlyDialog by homeTabViewModel.showWifiOnlyDialog.collectAsState()
    // Ids waiting on a system delete-permission result, one list for deleting from both places and
    // one for local-only deletes. They are kept as State holders so onDeletePermissionResult reads
    // them when the result arrives, not when the launcher was created.
    val pendingBothDeleteFileIdsState = homeTabViewModel.pendingBothDeleteFileIds.collectAsState()
    val pendingLocalDeleteFileIdsState = homeTabViewModel.pendingLocalDeleteFileIds.collectAsState()

    // Initialize HomeScreen
    LaunchedEffect(Unit) {
        homeTabViewModel.initializeHomeScreen()
    }

    // Keyed on the flag's value, so it runs each time the flag flips. When true, it leaves
    // multi-select and pops the nested back stack only if the top route contains
    // "AddToAlbumDialog". It then resets the flag to false; that reset runs the effect again as a
    // no-op, and the next true can trigger it anew.
    LaunchedEffect(shouldClearMultiSelectState.value) {
        if (shouldClearMultiSelectState.value) {
            Timber.d("HomeScreen: Clearing multi-select mode (triggered by navigation)")
            homeTabViewModel.disableMultiSelectMode()
            val route = navController.currentBackStackEntry?.destination?.route
            if (route != null && route.contains("AddToAlbumDialog")) {
                Timber.d("HomeScreen: Dismissing AddToAlbumBottomSheet")
                navController.popBackStack()
            }
            shouldClearMultiSelectState.value = false
        }
    }

    // Error text from the tab view model, turned into a warning banner by the effect keyed on it
    // further down.
    val favoriteErrorMessage by homeTabViewModel.errorMessage.collectAsState()
    val downloadBannerStateState = homeTabViewModel.downloadBannerState.collectAsState()
    val downloadBannerState by downloadBannerStateState

    // Loads an interstitial when Home first composes, so one can already be loaded when an
    // operation later asks for it.
    LaunchedEffect(Unit) {
        Timber.d("HomeScreen: Loading interstitial ad for operations")
        homeTabViewModel.interstitialAdUtil.loadInterstitialAd(context)
    }

    val pendingDeleteOperationState = homeTabViewModel.pendingDeleteOperation.collectAsState()
    val pendingDeleteOperation by pendingDeleteOperationState

    ForceResyncCollector(homeTabViewModel, backgroundSyncViewModel)

    LaunchedEffect(shouldShowBatteryOptimization) {
        Timber.d("HomeScreen: shouldShowBatteryOptimization = $shouldShowBatteryOptimization")
    }

    LaunchedEffect(shouldShowExactAlarmPermission) {
        Timber.d("HomeScreen: shouldShowExactAlarmPermission = $shouldShowExactAlarmPermission")
    }

    LaunchedEffect(shouldShowNotificationPermission) {
        Timber.d("HomeScreen: shouldShowNotificationPermission = $shouldShowNotificationPermission")
    }

    // A non-null message is shown as a warning banner and then cleared in the view model. The same
    // text can then appear again later, because clearing sends the value through null, which
    // reruns this effect as a no-op.
    LaunchedEffect(favoriteErrorMessage) {
        favoriteErrorMessage?.let { message ->
            showSlideInNotification(message, false, Icons.Default.Warning)
            homeTabViewModel.clearErrorMessage()
        }
    }

    // Remind the user every 17 seconds (up to 20 times) while a large operation runs
    LaunchedEffect(currentOperation) {
        // No tracked operation means no reminders.
        val operation = currentOperation ?: return@LaunchedEffect
        // Operations of 10 items or fewer get no reminders; for example 10 files get none and 11
        // get them.
        if (operation.itemCount <= 10) return@LaunchedEffect
        Timber.d("HomeScreen: Started long operation - ${operation.operation} with ${operation.itemCount} items")
        var reminderCount = 0
        // At most 20 toasts at 17-second gaps, which is 340 seconds in total. The loop also stops
        // early when currentOperation changes or HomeScreen leaves the composition, since either
        // cancels this keyed effect.
        while (reminderCount < 20) {
            delay(17000L)
            reminderCount++
            Toast.makeText(
                context,
                context.getString(R.string.progress_still_processing),
                Toast.LENGTH_SHORT
            ).show()
            Timber.d("HomeScreen: Still processing ${operation.operation} - reminder $reminderCount")
        }
    }

    // When the download banner reaches Success or Error, a tracked DOWNLOAD or RESTORE operation
    // is cleared, which cancels its reminders. A DELETE entry is left alone here; the
    // delete-result effects clear it instead.
    LaunchedEffect(downloadBannerState) {
        val bannerState = downloadBannerState
        if (bannerState is DownloadBannerState.Success || bannerState is DownloadBannerState.Error) {
            currentOperation?.let { operation ->
                if (operation.operation == LongRunningOperation.DOWNLOAD ||
                    operation.operation == LongRunningOperation.RESTORE
                ) {
                    Timber.d("HomeScreen: Download/restore completed, clearing operation tracking")
                    currentOperation = null
                }
            }
        }
    }

    LaunchedEffect(Unit) {
        if (context is Activity) {
            val activity = context
        }
    }

    // The holder is passed to permissionCheckOnResume on every resume. Because it is remembered,
    // its value survives between resumes while HomeScreen stays composed.
    val hasInitialCheckState = remember { mutableStateOf(false) }
    var hasInitialCheck by hasInitialCheckState

    // Re-check permissions every time the screen is resumed
    LaunchedEffect(lifecycleOwner) {
        // repeatOnLifecycle starts the block each time the lifecycle reaches RESUMED and cancels
        // it when the lifecycle drops below, so the permission check runs again after every return
        // to the screen.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            permissionCheckOnResume(viewModel, hasInitialCheckState)
        }
    }

    // Keyed on isOpen, so it runs on both opening and closing, but it only reloads user info when
    // the drawer has just opened.
    LaunchedEffect(drawerState.isOpen) {
        if (drawerState.isOpen) {
            Timber.d("HomeScreen: Drawer opened, refreshing user info")
            navigationDrawerViewModel.loadUserInfo()
        }
    }

    // The exact-alarm dialog shows when its flag is set, or while a permission check is running
    // and the battery dialog is not the one pending. In the checking state the two dialogs
    // therefore never show together. Arguments are positional, and both the first and third
    // callbacks record Not now.
    if (shouldShowExactAlarmPermission || (isCheckingPermission && !shouldShowBatteryOptimization)) {
        ExactAlarmPermissionDialog(
            { viewModel.onExactAlarmPermissionNotNowClicked() },
            { viewModel.onExactAlarmPermissionSettingsOpened() },
            { viewModel.onExactAlarmPermissionNotNowClicked() },
            { viewModel.onExactAlarmPermissionDontShowAgainClicked() },
            true,
            isCheckingPermission
        )
    }

    // Local copy of the battery flag. Dialog buttons set it to false to hide the dialog
    // immediately, and it is overwritten from the view model flag whenever that flag changes.
    val showBatteryOptimizationDialogState = remember { mutableStateOf(false) }
    var showBatteryOptimizationDialog by showBatteryOptimizationDialogState
    val showClearChatHistoryDialogState = remember { mutableStateOf(false) }
    var showClearChatHistoryDialog by showClearChatHistoryDialogState

    LaunchedEffect(shouldShowBatteryOptimization) {
        Timber.d("[BatteryOptDialog] shouldShowBatteryOptimization: $shouldShowBatteryOptimization")
        showBatteryOptimizationDialog = shouldShowBatteryOptimization
        Timber.d("[BatteryOptDialog] showBatteryOptimizationDialog (after sync): $showBatteryOptimizationDialog")
    }

    // When the user returns from the system battery-optimisation screen,
    // onBatteryOptimizationResult checks the real device setting instead of relying on the
    // activity result.
    val batteryOptimizationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onBatteryOptimizationResult(context, viewModel, showBatteryOptimizationDialogState, result)
    }

    // Launches the system delete-confirmation IntentSender when a delete result asks for
    // permission. The outcome goes to onDeletePermissionResult together with the pending id
    // holders.
    val deletePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        onDeletePermissionResult(
            homeTabViewModel,
            context,
            pendingBothDeleteFileIdsState,
            pendingLocalDeleteFileIdsState,
            scope,
            showNotificationState,
            notificationMessageState,
            notificationIsSuccessState,
            notificationIconState,
            notificationKeyState,
            result
        )
    }

    LaunchedEffect(shouldShowBatteryOptimization) {
        showBatteryOptimizationDialog = shouldShowBatteryOptimization
    }

    // Shown only while the view model flag is set. Dismiss and the third callback both record a
    // dismissal; the last one records "don't show again".
    if (shouldShowNotificationPermission) {
        NotificationPermissionDialog(
            { viewModel.onNotificationPermissionDialogDismissed() },
            { viewModel.onNotificationPermissionGranted() },
            { viewModel.onNotificationPermissionDialogDismissed() },
            { viewModel.onNotificationPermissionDontShowAgainClicked() },
            true
        )
    }

    // Download and restore run after the interstitial ad is closed
    val downloadSelectedWithAd: () -> Unit = remember(homeTabViewModel, context, scope) {
        {
            // The selection is snapshotted into pendingOperationPhotos before the flow starts. The
            // delegated setter writes the remembered holder, so this captured lambda updates the
            // live state.
            pendingOperationPhotos = homeTabViewModel.getSelectedPhotos()
            homeScreenLambda171Lambda170Lambda169(
                homeTabViewModel, context, scope, processingActionState, currentOperationState,
                showNotificationState, notificationMessageState, notificationIsSuccessState,
                notificationIconState, notificationKeyState
            )
        }
    }

    // Same shape as the download lambda, but hands off to the restore helper. Both are kept in
    // remember keyed on the view model, context and scope, so the scaffold and the cold-storage
    // dialog get stable instances.
    val restoreSelectedWithAd: () -> Unit = remember(homeTabViewModel, context, scope) {
        {
            pendingOperationPhotos = homeTabViewModel.getSelectedPhotos()
            homeScreenLambda168Lambda167Lambda166(
                homeTabViewModel, context, scope, processingActionState, currentOperationState,
                showNotificationState, notificationMessageState, notificationIsSuccessState,
                notificationIconState, notificationKeyState
            )
        }
    }

    // Confirming runs the download or restore that was pending on the cold-storage action.
    // Dismissing closes the dialog and clears the action without starting anything.
    if (showColdStorageDialog) {
        ConfirmationDialog(
            stringResource(R.string.cold_storage_restore_required_title),
            stringResource(R.string.cold_storage_restore_required_message),
            stringResource(if (coldStorageAction == "download") R.string.download else R.string.restore),
            stringResource(R.string.dialog_cancel),
            onConfirm = {
                onColdStorageDialogConfirm(
                    downloadSelectedWithAd, restoreSelectedWithAd, showColdStorageDialogState, coldStorageActionState
                )
            },
            onDismiss = {
                showColdStorageDialog = false
                coldStorageAction = null
            }
        )
    }

    // Yes starts the upload without the Wi-Fi check; No dismisses. The checkbox label is passed
    // through, and ConfirmationDialog handles the box itself.
    if (showWifiOnlyDialog) {
        ConfirmationDialog(
            stringResource(R.string.wifi_only_dialog_title),
            stringResource(R.string.wifi_only_dialog_message),
            stringResource(R.string.dialog_yes),
            stringResource(R.string.dialog_no),
            stringResource(R.string.wifi_only_dialog_checkbox),
            { homeTabViewModel.startUploadBypassingWifiCheck() },
            { homeTabViewModel.dismissWifiOnlyDialog() }
        )
    }

    val uiState by viewModel.uiState.collectAsState()
    val notificationCountState = viewModel.notificationCount.collectAsState()
    val notificationCount by notificationCountState

    // Logged on every recomposition of HomeScreen.
    Timber.d("HomeScreen: Current notification count: $notificationCount")

    // Get current bottom nav item based on navigation back stack
    val navBackStackEntryState = navController.currentBackStackEntryAsState()
    val navBackStackEntry by navBackStackEntryState
    // Recomputed on every back stack change, mapping the current nested route to a tab by
    // substring.
    val currentBottomNavItem = getCurrentBottomNavItem(navBackStackEntry?.destination)

    // Always show the app bar outside the Home tab
    LaunchedEffect(currentBottomNavItem) {
        // On any tab other than Home the app bar is forced visible. On Home the current value is
        // kept, so whatever hid or showed it there stays in effect.
        showAppBar = if (currentBottomNavItem != BottomNavItem.Home) true else showAppBar
    }

    LaunchedEffect(Unit) {
        Timber.d("HomeScreen: LaunchedEffect triggered")
        viewModel.refreshNotificationCount()
    }

    // Apply pending home filter
    LaunchedEffect(Unit) {
        // The pending filter is a static on MainActivity. It is applied to the tab view model and
        // then set to null, so it is applied once even if HomeScreen composes again.
        MainActivity.pendingHomeFilter?.let { filter ->
            Log.i("HomeScreen", "⭐ Applying pending home filter: $filter")
            homeTabViewModel.updateSelectedFilter(filter)
            MainActivity.pendingHomeFilter = null
            Log.i("HomeScreen", "✅ Home filter applied and cleared")
        }
    }

    // Navigate to a pending bottom nav tab once the NavHost is set up
    LaunchedEffect(navBackStackEntry) {
        // Only try to navigate if navBackStackEntry is not null (meaning NavHost is set up)
        if (navBackStackEntry == null) return@LaunchedEffect

        // A tab name other than Albums, Store or AI matches no branch but is still cleared. If
        // navigate throws IllegalStateException, the clear is skipped, so the tab stays pending
        // for the next back stack change.
        MainActivity.pendingBottomNavTab?.let { tab ->
            Log.i("HomeScreen", "📱 Navigating to bottom nav tab: $tab")
            try {
                when (tab) {
                    "Albums" -> {
                        navController.navigate(Screen.AlbumsTab) {
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                    "Store" -> {
                        navController.navigate(Screen.Store(false)) {
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                    "AI" -> {
                        navController.navigate(Screen.AITab) {
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                }
                MainActivity.pendingBottomNavTab = null
                Log.i("HomeScreen", "✅ Bottom nav tab navigation completed")
            } catch (e: IllegalStateException) {
                // Navigation graph not set yet, retried when the back stack entry changes
                Log.e("HomeScreen", "Navigation graph not ready yet", e)
            }
        }
    }

    // Multi-select state from HomeTabViewModel
    val isMultiSelectMode by homeTabViewModel.isMultiSelectMode.collectAsState()
    val selectedCount by homeTabViewModel.selectedCount.collectAsState()
    val shouldShowUnfavorite by homeTabViewModel.shouldShowUnfavorite.collectAsState()

    val targetAlbumIdValueState = targetAlbumId.collectAsState()
    val targetAlbumIdValue by targetAlbumIdValueState
    val addFilesToAlbumState by albumsViewModel.addFilesToAlbumState.collectAsState()
    val albumsUiStateState = albumsViewModel.uiState.collectAsState()
    val albumsUiState by albumsUiStateState

    val deleteResult by homeTabViewModel.deleteResult.collectAsState()
    val serverDeleteState by homeTabViewModel.serverDeleteState.collectAsState()
    val bothDeleteState by homeTabViewModel.bothDeleteState.collectAsState()

    // Records whether multi-select has actually been on during the current album selection flow.
    // Without it, the effect below would treat the brief moment before multi-select turns on as a
    // cancel and navigate straight back.
    val albumSelectionMultiSelectEnabled = remember { mutableStateOf(false) }

    // A non-null target album starts multi-select. A null target resets the tracker so the next
    // album flow starts fresh.
    LaunchedEffect(targetAlbumIdValue) {
        targetAlbumIdValue?.let { albumId ->
            Timber.d("HomeScreen: Target album detected: $albumId - enabling multi-select mode")
            homeTabViewModel.enableMultiSelectMode()
        }
        if (targetAlbumIdValue == null) {
            albumSelectionMultiSelectEnabled.value = false
        }
    }

    // Trace: target 42 arrives while mode is off and the tracker is false, so nothing happens. The
    // mode then turns on and sets the tracker. When the user later leaves multi-select with target
    // 42 still set and the tracker true, the tracker and target are cleared and the screen returns
    // to Edit Album.
    LaunchedEffect(isMultiSelectMode, targetAlbumIdValue) {
        if (isMultiSelectMode && targetAlbumIdValue != null) {
            Timber.d("HomeScreen: Multi-select enabled during album selection flow")
            albumSelectionMultiSelectEnabled.value = true
        }
        if (!isMultiSelectMode && targetAlbumIdValue != null && albumSelectionMultiSelectEnabled.value) {
            Timber.d("HomeScreen: Multi-select cancelled during album selection, navigating back to Edit Album")
            albumSelectionMultiSelectEnabled.value = false
            targetAlbumId.value = null
            onNavigateBackToEditAlbum()
        }
    }

    val navigateToAlbumsTabValue by navigateToAlbumsTab.collectAsStateWithLifecycle()

    // Waits until the nested NavHost exists (entry non-null), leaves multi-select, then navigates
    // to the Albums tab with the same save and restore options as the bottom bar.
    LaunchedEffect(navigateToAlbumsTabValue, navBackStackEntry) {
        if (navigateToAlbumsTabValue && navBackStackEntry != null) {
            Timber.d("HomeScreen: Navigate to Albums tab signal detected")
            Timber.d("HomeNavHost: Files added to album, clearing selection and navigating to Albums")
            homeTabViewModel.disableMultiSelectMode()
            try {
                navController.navigate(Screen.AlbumsTab) {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            } catch (e: IllegalStateException) {
                Timber.e(e, "HomeScreen: Navigation graph not ready for Albums tab")
            }
            // The signal is reset even when navigation threw, so a failed attempt is not retried
            // by this effect.
            navigateToAlbumsTab.value = false
        }
    }

    val navigateToStoreTabValue by navigateToStoreTab.collectAsStateWithLifecycle()

    LaunchedEffect(navigateToStoreTabValue, navBackStackEntry) {
        if (!navigateToStoreTabValue || navBackStackEntry == null) return@LaunchedEffect
        Timber.d("HomeScreen: Navigate to Store tab signal detected")
        // close() suspends until the drawer animation finishes, so navigation to Store starts only
        // after the drawer is shut.
        drawerState.close()
        try {
            navController.navigate(BottomNavItem.Store.route) {
                popUpTo(navController.graph.findStartDestination().id) {
                    saveState = true
                }
                launchSingleTop = true
                restoreState = true
            }
        } catch (e: IllegalStateException) {
            Timber.e(e, "HomeScreen: Navigation graph not ready for Store tab")
        }
        // As with the Albums signal, the reset runs whether or not navigation succeeded.
        navigateToStoreTab.value = false
    }

    LaunchedEffect(isMultiSelectMode, selectedCount) {
        Timber.d("HomeScreen: Multi-select state changed - isMultiSelectMode: $isMultiSelectMode, selectedCount: $selectedCount, currentTab: $currentBottomNavItem")
    }

    val isMultiSelectOnHome = isMultiSelectMode && currentBottomNavItem == BottomNavItem.Home

    LaunchedEffect(isMultiSelectOnHome, isMultiSelectMode, currentBottomNavItem) {
        Timber.d("HomeScreen: Multi-select on Home tab: $isMultiSelectOnHome (multiSelect: $isMultiSelectMode, onHomeTab: ${currentBottomNavItem == BottomNavItem.Home})")
    }

    // Back leaves multi-select mode, and the album selection flow when one is active
    BackHandler(enabled = isMultiSelectMode) {
        homeTabViewModel.disableMultiSelectMode()
        if (targetAlbumIdValue != null) {
            targetAlbumId.value = null
            onNavigateBackToEditAlbum()
        }
    }

    // Handle AddFilesToAlbum result
    LaunchedEffect(addFilesToAlbumState) {
        when (val result = addFilesToAlbumState) {
            is RequestState.Success -> {
                // Trace of the toast choice: added 3 and skipped 2 gives the "some skipped" toast;
                // added 3 and skipped 0 gives the added toast; added 0 and skipped 2 gives
                // "already in album"; added 0 and skipped 0 shows no toast.
                val addResult = result.data
                Timber.d("HomeScreen: Successfully added ${addResult.addedCount} files to album")

                // Show warning if some files were skipped
                if (addResult.addedCount > 0 && addResult.skippedCount > 0) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.files_added_some_skipped, addResult.addedCount, addResult.skippedCount),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (addResult.addedCount > 0) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.files_added_to_album, addResult.addedCount),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (addResult.skippedCount > 0) {
                    // All files were duplicates
                    Toast.makeText(
                        context,
                        context.getString(R.string.files_already_in_album),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // Clear multi-select and navigate back to edit album
                homeTabViewModel.disableMultiSelectMode()
                // Success always ends the album flow, whatever the counts. Clearing the target
                // also resets the tracker through the target-album effect.
                targetAlbumId.value = null
                onNavigateBackToEditAlbum()
            }
            is RequestState.Error -> {
                // On error only a toast is shown. Multi-select and the target album stay as they
                // were, so the user is still in the selection flow.
                Timber.e("HomeScreen: Failed to add files to album: ${result.message}")
                Toast.makeText(
                    context,
                    result.message,
                    Toast.LENGTH_LONG
                ).show()
            }
            is RequestState.Loading -> {
                Timber.d("HomeScreen: Adding files to album...")
            }
            is RequestState.Idle -> {}
        }
    }

    // Handle delete result
    LaunchedEffect(deleteResult) {
        when (val result = deleteResult) {
            is DeleteResult.Success -> {
                // The count is read from the current selection before disableMultiSelectMode runs
                // below. Reversing those steps would base the message on the selection after
                // exiting multi-select.
                val fileCount = homeTabViewModel.getSelectedPhotos().size
                val message = if (fileCount == 1) {
                    context.getString(R.string.delete_single_success)
                } else {
                    context.getString(R.string.delete_multiple_success, fileCount)
                }
                showSlideInNotification(message, true, Icons.Default.Delete)
                homeTabViewModel.clearDeleteResult()
                // Success clears the result, leaves multi-select and stops progress tracking. The
                // failure branch does the same except it leaves multi-select mode on.
                homeTabViewModel.disableMultiSelectMode()
                currentOperation = null
            }
            is DeleteResult.Failure -> {
                val fileCount = homeTabViewModel.getSelectedPhotos().size
                val message = if (fileCount == 1) {
                    context.getString(R.string.delete_single_failed)
                } else {
                    context.getString(R.string.delete_multiple_failed, fileCount)
                }
                showSlideInNotification(message, false, Icons.Default.Warning)
                homeTabViewModel.clearDeleteResult()
                currentOperation = null
            }
            is DeleteResult.RequiresPermission -> {
                // Launches the system confirmation. If building or launching the request throws, a
                // warning banner is shown and the result is cleared. The granted or denied outcome
                // is handled by onDeletePermissionResult, not here.
                try {
                    val intentSender = result.intent.intentSender
                    deletePermissionLauncher.launch(
                        IntentSenderRequest.Builder(intentSender).build()
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Failed to launch delete permission intent")
                    val message = context.getString(R.string.delete_permission_error)
                    showSlideInNotification(message, false, Icons.Default.Warning)
                    homeTabViewModel.clearDeleteResult()
                }
            }
            else -> {}
        }
    }

    // Handle Delete from Server result
    LaunchedEffect(serverDeleteState) {
        when (val result = serverDeleteState) {
            is RequestState.Success -> {
                // The success message uses the count reported by the server result, not the
                // current selection size.
                val requestedCount = result.data.requestedCount
                val message = if (requestedCount == 1) {
                    context.getString(R.string.delete_server_single_success)
                } else {
                    context.getString(R.string.delete_server_multiple_success, requestedCount)
                }
                showSlideInNotification(message, true, Icons.Default.Delete)

                // Always disable multi-select mode after delete
                homeTabViewModel.disableMultiSelectMode()
                currentOperation = null
            }
            is RequestState.Error -> {
                // A non-null error message from the result wins. Otherwise the fallback text
                // depends on how many photos are still selected, singular for 1 and plural with
                // the count otherwise.
                val fileCount = homeTabViewModel.getSelectedPhotos().size
                val message = result.message ?: run {
                    if (fileCount == 1) {
                        context.getString(R.string.delete_server_single_failed)
                    } else {
                        context.getString(R.string.delete_server_multiple_failed, fileCount)
                    }
                }
                showSlideInNotification(message, false, Icons.Default.Warning)
                currentOperation = null
            }
            else -> {}
        }
    }

    // Handle Delete from Both result
    LaunchedEffect(bothDeleteState) {
        when (val result = bothDeleteState) {
            is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                // Success reports the use case's deleted count and leaves multi-select. The two
                // failure branches below keep multi-select on and only stop progress tracking.
                val deletedCount = result.deletedCount
                val message = if (deletedCount == 1) {
                    context.getString(R.string.delete_single_success)
                } else {
                    context.getString(R.string.delete_multiple_success, deletedCount)
                }
                showSlideInNotification(message, true, Icons.Default.Delete)
                homeTabViewModel.disableMultiSelectMode()
                currentOperation = null
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
                val fileCount = homeTabViewModel.getSelectedPhotos().size
                // A blank message from the use case falls back to the local-failure text sized by
                // the current selection.
                val message = result.message.takeIf { it.isNotBlank() } ?: run {
                    if (fileCount == 1) {
                        context.getString(R.string.delete_local_single_failed)
                    } else {
                        context.getString(R.string.delete_local_multiple_failed, fileCount)
                    }
                }
                showSlideInNotification(message, false, Icons.Default.Warning)
                currentOperation = null
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                val fileCount = homeTabViewModel.getSelectedPhotos().size
                val message = result.message.takeIf { it.isNotBlank() } ?: run {
                    if (fileCount == 1) {
                        context.getString(R.string.delete_server_single_failed)
                    } else {
                        context.getString(R.string.delete_server_multiple_failed, fileCount)
                    }
                }
                showSlideInNotification(message, false, Icons.Default.Warning)
                currentOperation = null
            }
            else -> {}
        }
    }

    // Check which selected files also exist on the device when the delete sheet opens
    LaunchedEffect(showDeleteBottomSheet) {
        if (showDeleteBottomSheet) {
            // Runs each time the sheet opens, so the existence map always matches the selection at
            // that moment.
            val selectedIds = homeTabViewModel.getSelectedPhotos().map { it.id }
            localFileExistence = homeTabViewModel.checkFilesExistLocally(selectedIds)
        }
    }

    // Drawer gestures are enabled only while the drawer is open, so swiping can close it but not
    // open it. Opening goes through the app bar's menu handler, which calls drawerState.open().
    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet {
                HomeScreenDrawerContent(
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                    navigationDrawerViewModel = navigationDrawerViewModel,
                    onNavigateToFamilyPlanOwner = onNavigateToFamilyPlanCheck,
                    onNavigateToFamilyPlanMember = onNavigateToFamilyPlanMember,
                    onNavigateToFamilyPlanNonMember = onNavigateToFamilyPlanNonMember,
                    onNavigateToEarnSpace = onNavigateToEarnFreeSpace,
                    onNavigateToRestore = onNavigateToRestore,
                    onNavigateToArchiveRestore = onNavigateToArchiveRestore,
                    onNavigateToSettings = onNavigateToSettings,
                    onNavigateStatistics = onNavigateToUserStatistics,
                    context = context,
                    onNavigateToDataSelection = onNavigateToDataSelection,
                    onNavigateToSharedLinks = onNavigateToSharedLinks,
                    snackbarHostState = snackbarHostState,
                )
            }
        },
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen
    ) {
        // Arguments are positional, so their order must match HomeScreenScaffold's parameter list
        // exactly. It returns a function that is invoked on the spot. Most arguments are holders,
        // so the scaffold writes straight into HomeScreen's state.
        HomeScreenScaffold(
            showAppBarState,
            context,
            scope,
            drawerState,
            onNavigateToNewsScreen,
            navController,
            isMultiSelectMode,
            selectedCount,
            homeTabViewModel,
            targetAlbumIdValueState,
            albumsUiStateState,
            albumsViewModel,
            currentBottomNavItem,
            notificationCountState,
            showNotificationState,
            notificationMessageState,
            notificationIsSuccessState,
            notificationIconState,
            notificationKeyState,
            showClearChatHistoryDialogState,
            showBottomBarState,
            bottomBarHeightPx,
            shouldShowUnfavorite,
            haptic,
            onNavigateToAddToAlbum,
            downloadSelectedWithAd,
            restoreSelectedWithAd,
            shouldShowAdsState,
            processingActionState,
            selectedDeleteOptionState,
            showDeleteBottomSheetState,
            showShareOptionsState,
            coldStorageActionState,
            showColdStorageDialogState,
            showMultiSelectMoreOptionsState,
            snackbarHostState,
            onNavigateToManageDevices,
            onLogout,
            onNavigateToAlbumDetails,
            onNavigateToCreateAlbum,
            onNavigateToAISearchResults,
            onNavigateToAIPhotoViewer,
            onNavigateToRestoreCategory,
            onNavigateToPeople,
            onNavigateToPersonDetail,
            refreshAIFaces,
            onRefreshAIFacesHandled,
            clearChatHistoryActionState,
            navBackStackEntryState,
            pendingDeleteOperationState,
            downloadBannerStateState,
        ).invoke()
    }

    uiState.error?.let { error ->
        LaunchedEffect(error) {
            // The effect is keyed on the error text, so a given message shows once while it stays
            // set. A new message, or the same one after error returns to null, shows again.
            snackbarHostState.showSnackbar(error)
        }
    }

    if (showDeleteBottomSheet) {
        // The selection is read during composition and captured by the option callback, so the
        // photos deleted are those shown when the option was chosen.
        val selectedPhotos = homeTabViewModel.getSelectedPhotos()
        DeleteFilesBottomSheet(
            selectedPhotos.size,
            localFileExistence,
            DeleteProgress(),
            { option ->
                pendingOperationPhotos = selectedPhotos
                onDeleteOptionChosen(
                    selectedPhotos, homeTabViewModel, showDeleteBottomSheetState, selectedDeleteOptionState,
                    currentOperationState, coldStorageActionState, option
                )
            },
            {
                // Dismiss clears the sheet flag, the highlighted option and the snapshot, but does
                // not touch the selection or multi-select mode.
                showDeleteBottomSheet = false
                selectedDeleteOption = null
                pendingOperationPhotos = null
            },
            selectedOption = selectedDeleteOption
        )
    }

    if (showMultiSelectMoreOptions) {
        // Callbacks are positional: favorite toggle, download, delete, dismiss. Each one closes
        // this sheet first.
        MultiSelectMoreOptionsBottomSheet(
            homeTabViewModel.getSelectedPhotos().size,
            shouldShowUnfavorite,
            {
                showMultiSelectMoreOptions = false
                scope.launch {
                    homeScreenFavoriteToggle(
                        homeTabViewModel, shouldShowUnfavorite, context, scope, showNotificationState,
                        notificationMessageState, notificationIsSuccessState, notificationIconState,
                        notificationKeyState, processingActionState
                    )
                }
            },
            {
                showMultiSelectMoreOptions = false
                // If any selected item has isColdStorage == 1, the cold-storage dialog is shown
                // with a pending "download" and the download starts only on confirm. Otherwise it
                // starts at once.
                if (homeTabViewModel.getSelectedPhotos().any { it.isColdStorage == 1 }) {
                    coldStorageAction = "download"
                    showColdStorageDialog = true
                } else {
                    downloadSelectedWithAd()
                }
            },
            {
                // Opens the delete sheet with no option preselected; the existence check runs when
                // it appears.
                showMultiSelectMoreOptions = false
                selectedDeleteOption = null
                showDeleteBottomSheet = true
            },
            { showMultiSelectMoreOptions = false }
        )
    }

    if (showShareOptions) {
        val selectedPhotos = homeTabViewModel.getSelectedPhotos()
        // Sharing files and creating a link both get the selection read here; dismissing only
        // closes the sheet.
        ShareOptionsBottomSheet(
            selectedPhotos.size,
            {
                dismissAndShareFiles(homeTabViewModel, context, showShareOptionsState, selectedPhotos)
            },
            {
                dismissAndCreateShareLink(selectedPhotos, homeTabViewModel, context, showShareOptionsState)
            },
            { showShareOptions = false }
        )
    }

    // Hides the dialog before running the stored callback. If no callback was stored, confirming
    // only closes the dialog.
    if (showClearChatHistoryDialog) {
        ConfirmationDialog(
            stringResource(R.string.clear_ai_chat_history_title),
            stringResource(R.string.clear_ai_chat_history_message),
            stringResource(R.string.clear),
            stringResource(R.string.cancel),
            onConfirm = {
                showClearChatHistoryDialog = false
                clearChatHistoryAction?.invoke()
            },
            onDismiss = {
                showClearChatHistoryDialog = false
            }
        )
    }

    // Shown when the local flag is set, or while a permission check runs and the view model wants
    // the battery dialog. This is the counterpart of the exact-alarm condition above.
    if (showBatteryOptimizationDialog || (isCheckingPermission && shouldShowBatteryOptimization)) {
        BatteryOptimizationDialog(
            {
                showBatteryOptimizationDialog = false
                viewModel.onBatteryOptimizationNotNowClicked()
            },
            {
                Timber.d("[BatteryOptDialog] onSettingsOpened called")
                // Launches the system request and records in the view model that settings were
                // opened. The dialog stays up until onBatteryOptimizationResult decides from the
                // real device state.
                batteryOptimizationLauncher.launch(
                    BatteryOptimizationHelper.getRequestIgnoreBatteryOptimizationsIntent(context)
                )
                viewModel.onBatteryOptimizationSettingsOpened()
            },
            {
                showBatteryOptimizationDialog = false
                viewModel.onBatteryOptimizationNotNowClicked()
            },
            {
                showBatteryOptimizationDialog = false
                viewModel.onBatteryOptimizationDontShowAgainClicked()
            },
            true,
            isCheckingPermission,
            {
                showBatteryOptimizationDialog = false
                viewModel.onBatteryOptimizationDontShowAgainClicked()
            }
        )
    }
}

/**
 * Shows a slide-in notification, hiding any notification already visible first.
 */
internal fun showSlideInNotification(
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    message: String,
    isSuccess: Boolean = true,
    icon: ImageVector = Icons.Default.Info
) {
    // If a banner is showing, it is hidden for 250 ms before the new content is set, so the change
    // from visible to hidden is observed before the banner shows again with the new message.
    scope.launch {
        // If already showing, hide first then reset
        if (showNotification.value) {
            showNotification.value = false
            delay(250)
        }
        // Set new message and icon
        notificationMessage.value = message
        notificationIsSuccess.value = isSuccess
        notificationIcon.value = icon
        // Bumping the key marks each call as a new notification even when message, icon and
        // success flag are unchanged.
        notificationKey.value++
        // Show notification
        showNotification.value = true
    }
}

/**
 * These accessors read or write a single MutableState value and nothing else. homeScreenLambda148
 * is the setter used by the battery helpers below, homeScreenLambda75 by dismissAndLaunch, and
 * homeScreenLambda78 by the two share helpers.
 */
fun homeScreenLambda58(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda59(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda61(state: MutableState<Boolean>): Boolean = state.value

internal fun homeScreenLambda62(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda64(state: MutableIntState): Int = state.intValue

internal fun homeScreenLambda68(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda69(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

internal fun homeScreenLambda71(state: MutableState<DeleteOption?>): DeleteOption? = state.value

internal fun homeScreenLambda74(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda75(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

internal fun homeScreenLambda77(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda78(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

internal fun homeScreenLambda80(state: MutableState<String?>): String? = state.value

internal fun homeScreenLambda83(state: MutableState<Map<Long, Boolean>>): Map<Long, Boolean> = state.value

internal fun homeScreenLambda86(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda87(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

internal fun homeScreenLambda89(state: MutableState<String?>): String? = state.value

internal fun homeScreenLambda92(state: MutableState<OperationProgress?>): OperationProgress? = state.value

fun homeScreenLambda95(state: MutableState<String?>): String? = state.value

fun homeScreenLambda98(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda99(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda101(state: MutableState<Boolean>): Boolean = state.value

internal fun homeScreenLambda102(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda104(state: MutableState<ImageVector?>): ImageVector? = state.value

internal fun homeScreenLambda107(state: MutableState<Int>): Int = state.value

internal fun homeScreenLambda108(state: MutableState<Int>, newValue: Int) { state.value = newValue }

internal fun homeScreenLambda114(state: MutableState<() -> Unit>): () -> Unit = state.value

fun homeScreenLambda134(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda135(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

internal fun homeScreenLambda147(state: MutableState<Boolean>): Boolean = state.value

internal fun homeScreenLambda148(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

internal fun homeScreenLambda150(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda151(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

/**
 * The activity result itself is not inspected. If the app is now ignoring battery optimisations,
 * the dialog is hidden and the view model is told; otherwise the dialog is shown again so the user
 * can retry or dismiss it.
 */
internal fun onBatteryOptimizationResult(
    context: Context,
    viewModel: HomeViewModel,
    showBatteryOptimizationDialog: MutableState<Boolean>,
    result: ActivityResult
) {
    // Check if battery optimization is now disabled
    if (BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)) {
        homeScreenLambda148(showBatteryOptimizationDialog, false)
        viewModel.onBatteryOptimizationSettingsOpened()
    } else {
        homeScreenLambda148(showBatteryOptimizationDialog, true)
    }
}

/**
 * Routes a system delete-permission result to the view model together with the ids that were
 * waiting on it. The both-places list takes precedence over the local list; if both are null,
 * nothing happens.
 */
internal fun onDeletePermissionResult(
    viewModel: HomeTabViewModel,
    context: Context,
    pendingGoogleDeleteIds: State<List<Long>?>,
    pendingLocalDeleteIds: State<List<Long>?>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    result: ActivityResult
) {
    Timber.d("Delete permission result received with code: ${result.resultCode}")
    // Only RESULT_OK counts as granted; a cancel or any other code is treated as a denial.
    val granted = result.resultCode == android.app.Activity.RESULT_OK

    val photoIds = readIds117(pendingGoogleDeleteIds)
    val localPhotoIds = readIds118(pendingLocalDeleteIds)

    // The view model gets the result whether granted or not. Only a denial adds the warning
    // banner.
    when {
        photoIds != null -> {
            viewModel.handleBothDeletePermissionResult(photoIds, granted)
            if (!granted) {
                val message = context.getString(R.string.notification_delete_permission_required)
                showSlideInNotification(
                    scope,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    message,
                    isSuccess = false,
                    icon = Icons.Default.Warning
                )
            }
        }
        localPhotoIds != null -> {
            viewModel.handleLocalDeletePermissionResult(localPhotoIds, granted)
            if (!granted) {
                val message = context.getString(R.string.notification_delete_permission_required)
                showSlideInNotification(
                    scope,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    message,
                    isSuccess = false,
                    icon = Icons.Default.Warning
                )
            }
        }
    }
}

/**
 * Asks for an interstitial to load before the restore flow starts in the screen's scope;
 * executeRestoreFlow receives all the holders so it can update progress and banners.
 */
internal fun homeScreenLambda168Lambda167Lambda166(
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    processingAction: MutableState<String?>,
    currentOperation: MutableState<OperationProgress?>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>
) {
    // Preload the interstitial ad, then run the restore flow
    viewModel.interstitialAdUtil.loadInterstitialAd(context)
    scope.launch {
        executeRestoreFlow(viewModel, context, processingAction, currentOperation, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
    }
}

/**
 * The download counterpart of the restore helper above: it loads an interstitial, then runs
 * executeDownloadFlow with the same holders.
 */
internal fun homeScreenLambda171Lambda170Lambda169(
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    processingAction: MutableState<String?>,
    currentOperation: MutableState<OperationProgress?>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>
) {
    // Preload the interstitial ad, then run the download flow
    viewModel.interstitialAdUtil.loadInterstitialAd(context)
    scope.launch {
        executeDownloadFlow(viewModel, context, processingAction, currentOperation, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
    }
}

internal fun onColdStorageDialogConfirm(
    triggerDownload: () -> Unit,
    triggerRestore: () -> Unit,
    showColdStorageDialog: MutableState<Boolean>,
    coldStorageAction: MutableState<String?>
) {
    // Close the dialog and run the pending action
    showColdStorageDialog.value = false
    // The dialog is closed and the action cleared before dispatching, so the started flow already
    // sees no pending cold-storage action. A null or unknown action starts nothing.
    val action = coldStorageAction.value
    coldStorageAction.value = null
    when (action) {
        "download" -> triggerDownload()
        "restore" -> triggerRestore()
    }
}

/**
 * Back handling for multi-select with an edit-album id available as State.
 */
internal fun homeScreenLambda203Lambda202(
    viewModel: HomeTabViewModel,
    exitConfirmed: MutableStateFlow<Long?>,
    onNavigateBack: () -> Unit,
    editingAlbumIdState: State<Long?>
) {
    Timber.d("HomeScreen: Back button pressed in multi-select mode")
    // With an album being edited, back leaves multi-select, clears the flow passed as
    // exitConfirmed and navigates back. Without one, it only clears the selections.
    val editAlbumId = readLong187(editingAlbumIdState)
    if (editAlbumId != null) {
        Timber.d("HomeScreen: Navigating back to edit album $editAlbumId")
        viewModel.disableMultiSelectMode()
        exitConfirmed.value = null
        onNavigateBack()
    } else {
        Timber.d("HomeScreen: Clearing selections")
        viewModel.clearAllSelections()
    }
}

/**
 * Called when an option is chosen in the delete sheet: it closes the sheet, resets the highlight
 * and queues the deletion. The outcome comes back through the deleteResult, serverDeleteState and
 * bothDeleteState effects in HomeScreen.
 */
internal fun onDeleteOptionChosen(
    selectedPhotos: List<PhotoModel>,
    viewModel: HomeTabViewModel,
    showDeleteOptionsDialog: MutableState<Boolean>,
    selectedDeleteOption: MutableState<DeleteOption?>,
    currentOperation: MutableState<OperationProgress?>,
    coldStorageAction: MutableState<String?>,
    chosenDeleteOption: DeleteOption
) {
    showDeleteOptionsDialog.value = false
    selectedDeleteOption.value = null
    // Show progress when deleting many files
    if (selectedPhotos.size > 10) {
        // The progress entry is created only above 10 files; 11 files gives a DELETE entry with
        // count 11, and 10 gives none.
        currentOperation.value = OperationProgress(LongRunningOperation.DELETE, selectedPhotos.size)
    }
    val photoIds = selectedPhotos.map { it.id }
    viewModel.queueFilesForDeletion(photoIds, chosenDeleteOption)
    coldStorageAction.value = null // Reset cold storage action state
}

/**
 * Closes the delete dialog at once, then runs the delete flow in the given scope.
 */
internal fun homeScreenLambda217Lambda216(
    scope: CoroutineScope,
    showDeleteOptionsDialog: MutableState<Boolean>,
    viewModel: HomeTabViewModel,
    confirmed: Boolean,
    context: Context,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    operationProgress: MutableState<OperationProgress?>
) {
    showDeleteOptionsDialog.value = false
    scope.launch {
        runDeleteFlow(viewModel, confirmed, context, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, operationProgress)
    }
}

/**
 * Deletes the current selection once the user has confirmed: from the cloud only when no selected
 * file has a copy on the device, otherwise from both. Selections of more than ten files get a
 * progress entry.
 */
internal suspend fun runDeleteFlow(
    viewModel: HomeTabViewModel,
    confirmed: Boolean,
    context: Context,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    operationProgress: MutableState<OperationProgress?>
) {
    // An unconfirmed call returns without touching progress or showing anything.
    if (!confirmed) return
    val selectedPhotos = viewModel.getSelectedPhotos()
    // An empty selection shows an informational banner instead of queueing an empty delete.
    if (selectedPhotos.isEmpty()) {
        showSlideInNotification(
            scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon,
            notificationKey, context.getString(R.string.no_changes_needed), true, Icons.Default.Info
        )
        return
    }
    // Mirrors onDeleteOptionChosen: progress is tracked only for more than 10 files.
    if (selectedPhotos.size > 10) {
        operationProgress.value = OperationProgress(LongRunningOperation.DELETE, selectedPhotos.size)
    }
    val photoIds = selectedPhotos.map { it.id }
    val option = if (viewModel.areAllFilesCloudOnly(photoIds)) DeleteOption.SERVER_ONLY else DeleteOption.BOTH
    viewModel.queueFilesForDeletion(photoIds, option)
}

/**
 * Closes the options dialog. If any selected item is in cold storage, it stores "restore" as the
 * pending action and raises the confirmation dialog; otherwise it restores immediately. This
 * mirrors the download path in the more-options sheet.
 */
internal fun homeScreenLambda220Lambda219(
    viewModel: HomeTabViewModel,
    triggerRestore: () -> Unit,
    showDeleteOptionsDialog: MutableState<Boolean>,
    showRestoreTimeWarningDialog: MutableState<String?>,
    showDownloadConfirmDialog: MutableState<Boolean>
) {
    showDeleteOptionsDialog.value = false
    val hasColdStoragePhotos = viewModel.getSelectedPhotos().any { it.isColdStorage == 1 }
    if (hasColdStoragePhotos) {
        showRestoreTimeWarningDialog.value = "restore"
        showDownloadConfirmDialog.value = true
    } else {
        triggerRestore()
    }
}

// Helper functions
internal fun dismissAndLaunch(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    model: HomeTabViewModel,
    state1: MutableState<*>,
    state2: MutableState<*>
) {
    // Hides the state through homeScreenLambda75, then launches the block that homeScreen81Block
    // builds from the view model and the two holders.
    homeScreenLambda75(state, false)
    scope.launch(block = homeScreen81Block(model, state1, state2))
}

/**
 * The context must be an Activity; otherwise the cast throws ClassCastException before any ad is
 * shown. The share link is created only inside the ad callback.
 */
internal fun dismissAndCreateShareLink(
    list: List<PhotoModel>,
    model: HomeTabViewModel,
    context: Context,
    state: MutableState<Boolean>
) {
    homeScreenLambda78(state, false)
    Timber.Forest.d("Share files link selected - creating share link for " + list.size + " files")
    val interstitialAdUtil = model.interstitialAdUtil
    interstitialAdUtil.showInterstitialAd(context as Activity) {
        model.interstitialAdUtil.loadInterstitialAd(context)
        // The next interstitial is requested before the link is created. Loading results only log,
        // while Success and Error both leave multi-select mode; a failure to start the chooser is
        // logged and does not stop that.
        model.createShareLinkAsync(list) { result ->
            if (result is CreateShareLinkResult.Loading) {
                Timber.Forest.d("Creating share link...")
            } else if (result is CreateShareLinkResult.Success) {
                Timber.Forest.d("\u2705 Share link created: " + result.shareUrl)
                try {
                    val intent = model.createShareLinkIntent(result.shareUrl)
                    context.startActivity(
                        Intent.createChooser(
                            intent,
                            context.getString(com.obrono.gcloudbackup.R.string.share_options_title)
                        )
                    )
                } catch (e: Exception) {
                    Timber.Forest.e(e, "Failed to start share activity")
                }
                model.disableMultiSelectMode()
            } else if (result is CreateShareLinkResult.Error) {
                Timber.Forest.e("\u274c Share link creation failed: " + result.message)
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                model.disableMultiSelectMode()
            }
        }
    }
}

/**
 * Same ad-then-act pattern as the share-link helper, and the context again must be an Activity.
 * Files may be shared straight away or after a download, through either the share-intent callback
 * or a ReadyToShare result.
 */
internal fun dismissAndShareFiles(
    model: HomeTabViewModel,
    context: Context,
    state: MutableState<Boolean>,
    list: List<PhotoModel>
) {
    homeScreenLambda78(state, false)
    Timber.Forest.d("\ud83d\ude80 Starting enhanced multi-file share from options sheet")
    val interstitialAdUtil = model.interstitialAdUtil
    interstitialAdUtil.showInterstitialAd(context as Activity) {
        model.interstitialAdUtil.loadInterstitialAd(context)
        model.shareMultipleFilesAsync(
            list,
            { shareIntent ->
                try {
                    context.startActivity(shareIntent)
                    Timber.Forest.d("\u2705 Share intent shown after download completion")
                } catch (e: Exception) {
                    Timber.Forest.e(e, "Failed to start share activity")
                }
            },
            onResult = { shareResult ->
                if (shareResult is ShareMultipleFilesUseCase.ShareResult.ReadyToShare) {
                    Timber.Forest.d(
                        "\u2705 " + shareResult.fileCount + " files ready for sharing"
                    )
                    try {
                        context.startActivity(shareResult.intent)
                    } catch (e: Exception) {
                        Timber.Forest.e(e, "Error during share: " + e.message)
                    }
                } else if (shareResult is ShareMultipleFilesUseCase.ShareResult.DownloadStarted) {
                    Timber.Forest.d("\ud83d\udce5 Downloads started for " + shareResult.totalFiles + " files")
                    // When downloads have to start first, the download banner is shown with the
                    // total file count.
                    model.showDownloadBanner(shareResult.totalFiles, false)
                } else if (shareResult is ShareMultipleFilesUseCase.ShareResult.Failed) {
                    Timber.Forest.e("\u274c Share failed: " + shareResult.message)
                }
                model.disableMultiSelectMode()
            }
        )
    }
}

/**
 * These three helpers do what the battery dialog's inline lambdas in HomeScreen do, hiding the
 * local flag and notifying the view model; they differ only in log text and in which view model
 * call they make.
 */
internal fun dismissBatteryDialog(model: HomeViewModel, state: MutableState<Boolean>) {
    Timber.Forest.d("[BatteryOptDialog] onDismiss called")
    homeScreenLambda148(state, false)
    model.onBatteryOptimizationNotNowClicked()
}

internal fun batteryDialogNotNow(model: HomeViewModel, state: MutableState<Boolean>) {
    Timber.Forest.d("[BatteryOptDialog] onNotNowClicked called")
    homeScreenLambda148(state, false)
    model.onBatteryOptimizationNotNowClicked()
}

internal fun batteryDialogDontShowAgain(model: HomeViewModel, state: MutableState<Boolean>) {
    Timber.Forest.d("[BatteryOptDialog] onDontShowAgainClicked called")
    homeScreenLambda148(state, false)
    model.onBatteryOptimizationDontShowAgainClicked()
}

/**
 * Maps a nested route to a bottom tab by substring. The checks run in order, so a route containing
 * both "AlbumsTab" and "Store" maps to Albums. A null destination, null route or unmatched route
 * maps to Home.
 */
@Composable
internal fun getCurrentBottomNavItem(destination: NavDestination?): BottomNavItem {
    if (destination != null) {
        val route = destination.route
        if (route != null) {
            // Example: a route containing "AITab" gives AI, one containing "Store" gives Store,
            // and any other string falls through to Home.
            val item = if (route.contains("AlbumsTab")) {
                BottomNavItem.Albums
            } else if (route.contains("AITab")) {
                BottomNavItem.AI
            } else if (route.contains("Store")) {
                BottomNavItem.Store
            } else if (route.contains("HomeTab")) {
                BottomNavItem.Home
            } else {
                BottomNavItem.Home
            }
            return item
        }
    }
    return BottomNavItem.Home
}

@Preview(showBackground = true)
@Composable
fun HomeScreenPreview() {
    GCloudTheme {
    }
}

// Accessors for the state holders used by HomeScreen.
fun readFlag55(state: State<Boolean>): Boolean {
    return state.value
}

fun setIntState(state: MutableIntState, i: Int) {
    state.intValue = i
}

fun setDeleteOption(state: MutableState<DeleteOption>, option: DeleteOption) {
    state.value = option
}

fun setText81(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun setSelection(state: MutableState<Map<Long, Boolean>>, map: Map<Long, Boolean>) {
    state.value = map
}

fun setText90(state: MutableState<String>, s: String) {
    state.value = s
}

fun setProgress(state: MutableState<OperationProgress>, progress: OperationProgress) {
    state.value = progress
}

internal fun setText96(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun setIcon(state: MutableState<ImageVector>, vector: ImageVector) {
    state.value = vector
}

internal fun readFlag109(state: State<Boolean>): Boolean {
    return state.value
}

internal fun readFlag110(state: State<Boolean>): Boolean {
    return state.value
}

internal fun readFlag111(state: State<Boolean>): Boolean {
    return state.value
}

internal fun readFlag112(state: State<Boolean>): Boolean {
    return state.value
}

fun setCallback(state: MutableState<() -> Unit>, function: () -> Unit) {
    state.value = function
}

internal fun readFlag116(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * readIds117 and readIds118 give onDeletePermissionResult the both-places and local pending id
 * lists as they stand when the permission result arrives.
 */
internal fun readIds117(state: State<List<Long>?>): List<Long>? {
    return state.value
}

internal fun readIds118(state: State<List<Long>?>): List<Long>? {
    return state.value
}

internal fun readText121(state: State<String>): String {
    return state.value
}

fun readBanner122(state: State<DownloadBannerState>): DownloadBannerState {
    return state.value
}

fun readPendingDelete124(state: State<PendingDeleteOperation>): PendingDeleteOperation {
    return state.value
}

internal fun readHomeUiState180(state: State<HomeUiState>): HomeUiState {
    return state.value
}

fun readInteger181(state: State<Int?>): Int? {
    return state.value
}

fun readBackStackEntry182(state: State<NavBackStackEntry>): NavBackStackEntry {
    return state.value
}

/**
 * Used by homeScreenLambda203Lambda202 to read the edit-album id at the moment back is pressed.
 */
fun readLong187(state: State<Long?>): Long? {
    return state.value
}

internal fun readAddItemsState188(state: State<RequestState<AddItemsResult>>): RequestState<AddItemsResult> {
    return state.value
}

fun readAlbumsUiState189(state: State<AlbumsUiState>): AlbumsUiState {
    return state.value
}

internal fun readDeleteResult190(state: State<DeleteResult>): DeleteResult {
    return state.value
}

internal fun readServerDeleteState191(state: State<RequestState<ServerDeleteResult>>): RequestState<ServerDeleteResult> {
    return state.value
}

internal fun readBothDeletion192(state: State<DeleteFilesBothUseCase.BothDeletionResult>): DeleteFilesBothUseCase.BothDeletionResult {
    return state.value
}

internal fun readFlag196(state: State<Boolean>): Boolean {
    return state.value
}

internal fun readFlag198(state: State<Boolean>): Boolean {
    return state.value
}

private fun homeScreen81Block(model: HomeTabViewModel, state1: MutableState<*>, state2: MutableState<*>): suspend CoroutineScope.() -> Unit = {}
