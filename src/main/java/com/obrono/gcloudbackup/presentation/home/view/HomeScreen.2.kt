package com.obrono.gcloudbackup.presentation.home.view

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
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
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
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
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBackgroundSyncViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerViewModel
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hosts the home drawer, scaffold, dialogs and bottom sheets, and reacts to flows from several
 * view models. Every callback defaults to a no-op, and every signal flow defaults to a fresh local
 * flow, so a caller only has to pass what it uses.
 */
@Composable
fun HomeScreen(
    shouldClearMultiSelect: MutableState<Boolean> = mutableStateOf(false),
    onBack: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onNavigateToHelp: () -> Unit = {},
    onNavigateToJoinFamilyPlan: (String) -> Unit = {},
    onNavigateToCreateAlbum: () -> Unit = {},
    onAddToAlbum: () -> Unit = {},
    onShare: () -> Unit = {},
    onDelete: () -> Unit = {},
    onSelectAll: () -> Unit = {},
    onClearSelection: () -> Unit = {},
    onFavorite: () -> Unit = {},
    onUnfavorite: () -> Unit = {},
    onUpload: () -> Unit = {},
    onNavigateToAlbum: (Long, String) -> Unit = { _, _ -> },
    onSelectItems: (List<Long>) -> Unit = {},
    onMoveItems: (List<Long>, Long) -> Unit = { _, _ -> },
    onNavigateBackToEditAlbum: () -> Unit = {},
    onRestoreCategory: (RestoreCategory) -> Unit = {},
    onOpenFilter: () -> Unit = {},
    onNavigateToPhotoDetail: (Long) -> Unit = {},
    onCloseFilter: () -> Unit = {},
    onOpenAlbums: () -> Unit = {},
    targetAlbumId: MutableStateFlow<Long?> = MutableStateFlow(null),
    navigateToAlbumsTab: MutableStateFlow<Boolean> = MutableStateFlow(false),
    navigateToStoreTab: MutableStateFlow<Boolean> = MutableStateFlow(false),
    forceRefresh: Boolean = false,
    onOpenStore: () -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel(),
    backgroundSyncViewModel: HomeBackgroundSyncViewModel = hiltViewModel(),
    albumsViewModel: AlbumsViewModel = hiltViewModel(),
    deepLinkViewModel: DeepLinkViewModel = hiltViewModel()
) {

    LaunchedEffect(Unit) {
        viewModel.onScreenVisible()
    }

    // Check for pending family plan invite and navigate to JoinFamilyPlan if found
    LaunchedEffect(Unit) {
        android.util.Log.d("HomeScreen", "🔍 Checking for pending family plan invite...")

        // Get and clear the pending invite code in one call
        val pendingReferralCode = deepLinkViewModel.getPendingReferralCodeAndClear()

        // The code is read and cleared in one call, so a stored invite redirects to JoinFamilyPlan
        // at most once, even when HomeScreen enters the composition again later.
        if (pendingReferralCode != null) {
            android.util.Log.i("HomeScreen", "✅ Found pending family invite: $pendingReferralCode")
            android.util.Log.i("HomeScreen", "🎯 Navigating to JoinFamilyPlan screen")
            onNavigateToJoinFamilyPlan(pendingReferralCode)
        } else {
            android.util.Log.d("HomeScreen", "❌ No pending family invite found")
        }
    }

    Timber.d("NavigationPerf: 🏭 [${System.currentTimeMillis()}] HomeScreen COMPOSING - START")

    val context = LocalContext.current

    // Logs the Home screen view once when the screen enters the composition
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Home")
    }

    LaunchedEffect(Unit) {
        timber.log.Timber.d("HomeScreen: Initializing UMP consent flow")
        (context as? Activity)?.let { activity ->
            val gcloudApp = activity.application as? GCloudApp
            // When the application is not a GCloudApp, both the consent flow and AdMob setup are
            // skipped and only a warning is logged.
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
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()

    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    var showAppBar by remember { mutableStateOf(true) }

    // State for bottom bar visibility
    var showBottomBar by remember { mutableStateOf(false) }
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // Defer bottom bar loading
    LaunchedEffect(Unit) {
        Timber.d("NavigationPerf: ⏰ [${System.currentTimeMillis()}] HomeScreen - Starting deferred bottom bar loading")
        // The bottom bar appears one second after HomeScreen first composes. If the screen leaves
        // the composition before then, the effect is cancelled and the flag stays false.
        delay(1000)
        Timber.d("NavigationPerf: 🔄 [${System.currentTimeMillis()}] HomeScreen - Enabling bottom bar")
        showBottomBar = true
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    val navigationDrawerViewModel = hiltViewModel<NavigationDrawerViewModel>()

    val haptic = LocalHapticFeedback.current

    var showDeleteBottomSheet by remember { mutableStateOf(false) }
    var selectedDeleteOption by remember { mutableStateOf<DeleteOption?>(null) }

    // State for multi-select more options bottom sheet
    var showMultiSelectMoreOptions by remember { mutableStateOf(false) }
    var showShareOptions by remember { mutableStateOf(false) }
    var pendingOperationPhotos by remember { mutableStateOf<List<PhotoModel>?>(null) }
    var localFileExistence by remember { mutableStateOf(emptyMap<Long, Boolean>()) }

    // Cold storage restore dialog state
    var showColdStorageDialog by remember { mutableStateOf(false) }
    var coldStorageAction by remember { mutableStateOf<String?>(null) }

    var currentOperation by remember { mutableStateOf<OperationProgress?>(null) }

    // Slide-in notification state
    var notificationMessage by remember { mutableStateOf("") }
    var showNotification by remember { mutableStateOf(false) }
    var notificationIsSuccess by remember { mutableStateOf(true) }
    var notificationIcon by remember { mutableStateOf<ImageVector?>(null) }
    var notificationKey by remember { mutableStateOf(0) } // Key to reset timer for each notification

    // This runs on the remembered scope, so it can be called from click handlers and
    // activity-result callbacks as well as from effects. A later call overwrites the current
    // message. notificationKey changes on every call, so an identical message shown twice still
    // counts as a new notification.
    fun showSlideInNotification(message: String, isSuccess: Boolean, icon: ImageVector) {
        scope.launch {
            notificationMessage = message
            notificationIsSuccess = isSuccess
            notificationIcon = icon
            notificationKey++
            showNotification = true
        }
    }

    val shouldShowBatteryOptimization by viewModel.shouldShowBatteryOptimization.collectAsState()
    val shouldShowExactAlarmPermission by viewModel.shouldShowExactAlarmPermission.collectAsState()
    val shouldShowNotificationPermission by viewModel.shouldShowNotificationPermission.collectAsState()
    val isCheckingPermission by viewModel.isCheckingPermission.collectAsState()

    // Shared HomeTabViewModel for selection state
    val homeTabViewModel: HomeTabViewModel = hiltViewModel()

    var clearChatHistoryAction by remember { mutableStateOf<(() -> Unit)?>(null) }

    val showWifiOnlyDialog by homeTabViewModel.showWifiOnlyDialog.collectAsState()
    val pendingBothDeleteFileIds by homeTabViewModel.pendingBothDeleteFileIds.collectAsState()
    val pendingLocalDeleteFileIds by homeTabViewModel.pendingLocalDeleteFileIds.collectAsState()

    // Initialize HomeScreen
    LaunchedEffect(Unit) {
        homeTabViewModel.initializeHomeScreen()
    }

    // The flag is set back to false after handling, so the caller can raise it again and trigger
    // this effect once more. AddToAlbumDialog is popped only when it is the current top
    // destination.
    LaunchedEffect(shouldClearMultiSelect.value) {
        if (shouldClearMultiSelect.value) {
            Timber.d("HomeScreen: Clearing multi-select mode (triggered by navigation)")
            homeTabViewModel.disableMultiSelectMode()
            val route = navController.currentBackStackEntry?.destination?.route
            if (route != null && route.contains("AddToAlbumDialog")) {
                Timber.d("HomeScreen: Dismissing AddToAlbumBottomSheet")
                navController.popBackStack()
            }
            shouldClearMultiSelect.value = false
        }
    }

    val favoriteErrorMessage by homeTabViewModel.errorMessage.collectAsState()
    val downloadBannerState by homeTabViewModel.downloadBannerState.collectAsState()

    LaunchedEffect(Unit) {
        Timber.d("HomeScreen: Loading interstitial ad for operations")
        homeTabViewModel.interstitialAdUtil.loadInterstitialAd(context)
    }

    val pendingDeleteOperation by homeTabViewModel.pendingDeleteOperation.collectAsState()

    LaunchedEffect(Unit) {
        backgroundSyncViewModel.syncEvents.collect { event ->
            homeTabViewModel.onBackgroundSyncEvent(event)
        }
    }

    LaunchedEffect(shouldShowBatteryOptimization) {
        Timber.d("HomeScreen: shouldShowBatteryOptimization = $shouldShowBatteryOptimization")
    }

    LaunchedEffect(shouldShowExactAlarmPermission) {
        Timber.d("HomeScreen: shouldShowExactAlarmPermission = $shouldShowExactAlarmPermission")
    }

    LaunchedEffect(shouldShowNotificationPermission) {
        Timber.d("HomeScreen: shouldShowNotificationPermission = $shouldShowNotificationPermission")
    }

    // Clearing the message returns it to null. The same text reported again is then a new key
    // value and is shown again.
    LaunchedEffect(favoriteErrorMessage) {
        favoriteErrorMessage?.let { message ->
            showSlideInNotification(message, false, Icons.Default.Warning)
            homeTabViewModel.clearErrorMessage()
        }
    }

    // Remind the user every 17 seconds (up to 20 times) while a large operation runs
    LaunchedEffect(currentOperation) {
        // Only operations with more than 10 items get reminders. For example, an 11-item operation
        // shows a toast every 17 s, 20 times at most, which is about 340 s in total. Setting
        // currentOperation to null or to another operation cancels this loop, because the effect
        // is keyed on it.
        val operation = currentOperation ?: return@LaunchedEffect
        if (operation.itemCount <= 10) return@LaunchedEffect
        Timber.d("HomeScreen: Started long operation - ${operation.operation} with ${operation.itemCount} items")
        var reminderCount = 0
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

    LaunchedEffect(downloadBannerState) {
        val bannerState = downloadBannerState
        // Only terminal banner states end tracking, and only for DOWNLOAD or RESTORE. Delete
        // operations are cleared by the delete-result effects below.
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

    var hasInitialCheck by remember { mutableStateOf(false) }

    // Re-check permissions every time the screen is resumed
    LaunchedEffect(lifecycleOwner) {
        // The block runs again every time the lifecycle reaches RESUMED and is cancelled when it
        // drops below. The permission state therefore reflects changes made in system settings
        // while the app was paused.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.checkPermissions()
            hasInitialCheck = true
        }
    }

    // Keyed on isOpen, so user info reloads on every opening, not only the first.
    LaunchedEffect(drawerState.isOpen) {
        if (drawerState.isOpen) {
            Timber.d("HomeScreen: Drawer opened, refreshing user info")
            navigationDrawerViewModel.loadUserInfo()
        }
    }

    // During a permission check this dialog takes the slot only when the battery dialog is not
    // due. This keeps the exact-alarm and battery dialogs from showing together.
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

    var showBatteryOptimizationDialog by remember { mutableStateOf(false) }
    var showClearChatHistoryDialog by remember { mutableStateOf(false) }

    // The view model flag is mirrored into local state so dialog buttons can hide the dialog
    // immediately. Any new value from the view model overwrites the local choice.
    LaunchedEffect(shouldShowBatteryOptimization) {
        Timber.d("[BatteryOptDialog] shouldShowBatteryOptimization: $shouldShowBatteryOptimization")
        showBatteryOptimizationDialog = shouldShowBatteryOptimization
        Timber.d("[BatteryOptDialog] showBatteryOptimizationDialog (after sync): $showBatteryOptimizationDialog")
    }

    // The result code is ignored. The dialog is hidden and the view model re-evaluates from the
    // context whether or not the user changed the setting.
    val batteryOptimizationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        showBatteryOptimizationDialog = false
        viewModel.onBatteryOptimizationResult(context)
    }

    // On any result other than RESULT_OK the pending delete is dropped with clearDeleteResult, and
    // an error notification is shown instead.
    val deletePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            homeTabViewModel.onDeletePermissionGranted(pendingBothDeleteFileIds, pendingLocalDeleteFileIds)
        } else {
            showSlideInNotification(
                context.getString(R.string.delete_permission_error), false, Icons.Default.Warning
            )
            homeTabViewModel.clearDeleteResult()
        }
    }

    LaunchedEffect(shouldShowBatteryOptimization) {
        showBatteryOptimizationDialog = shouldShowBatteryOptimization
    }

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
            homeTabViewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                pendingOperationPhotos = homeTabViewModel.getSelectedPhotos()
                homeTabViewModel.downloadSelectedPhotos(context)
            }
        }
    }

    val restoreSelectedWithAd: () -> Unit = remember(homeTabViewModel, context, scope) {
        {
            homeTabViewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                pendingOperationPhotos = homeTabViewModel.getSelectedPhotos()
                homeTabViewModel.restoreSelectedPhotos(context)
            }
        }
    }

    // Only the value "download" leads to a download. Any other value, including null, confirms as
    // a restore. The action is reset after either button.
    if (showColdStorageDialog) {
        ConfirmationDialog(
            stringResource(R.string.cold_storage_restore_required_title),
            stringResource(R.string.cold_storage_restore_required_message),
            stringResource(if (coldStorageAction == "download") R.string.download else R.string.restore),
            stringResource(R.string.dialog_cancel),
            onConfirm = {
                showColdStorageDialog = false
                if (coldStorageAction == "download") downloadSelectedWithAd() else restoreSelectedWithAd()
                coldStorageAction = null
            },
            onDismiss = {
                showColdStorageDialog = false
                coldStorageAction = null
            }
        )
    }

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
    val notificationCount by viewModel.notificationCount.collectAsState()

    Timber.d("HomeScreen: Current notification count: $notificationCount")

    // Get current bottom nav item based on navigation back stack
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentBottomNavItem = getCurrentBottomNavItem(navBackStackEntry?.destination)

    // Always show the app bar outside the Home tab
    LaunchedEffect(currentBottomNavItem) {
        // On the Home tab the app bar keeps its current visibility. On every other tab it is
        // forced visible.
        showAppBar = if (currentBottomNavItem != BottomNavItem.Home) true else showAppBar
    }

    LaunchedEffect(Unit) {
        Timber.d("HomeScreen: LaunchedEffect triggered")
        viewModel.refreshNotificationCount()
    }

    // Apply pending home filter
    LaunchedEffect(Unit) {
        // The filter is held statically on MainActivity and applied once. Nulling it stops it from
        // being re-applied on a later composition.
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

        // The pending tab is cleared only after navigate returns. On IllegalStateException it is
        // kept and tried again when the back stack entry changes. A name matching no branch is
        // still cleared. popUpTo the start destination with saveState and restoreState keeps a
        // single copy of each tab and brings back its saved state.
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

    val targetAlbumIdValue by targetAlbumId.collectAsState()
    val addFilesToAlbumState by albumsViewModel.addFilesToAlbumState.collectAsState()
    val albumsUiState by albumsViewModel.uiState.collectAsState()

    val deleteResult by homeTabViewModel.deleteResult.collectAsState()
    val serverDeleteState by homeTabViewModel.serverDeleteState.collectAsState()
    val bothDeleteState by homeTabViewModel.bothDeleteState.collectAsState()

    val albumSelectionMultiSelectEnabled = remember { mutableStateOf(false) }

    // A non-null target album opens selection mode for picking files. Returning to null resets the
    // marker used by the next effect.
    LaunchedEffect(targetAlbumIdValue) {
        targetAlbumIdValue?.let { albumId ->
            Timber.d("HomeScreen: Target album detected: $albumId - enabling multi-select mode")
            homeTabViewModel.enableMultiSelectMode()
        }
        if (targetAlbumIdValue == null) {
            albumSelectionMultiSelectEnabled.value = false
        }
    }

    // The marker records that multi-select really became active during album selection. Only a
    // later switch back to off is treated as a cancel that returns to Edit Album. The off state
    // before selection starts does not trigger it.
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

    LaunchedEffect(navigateToAlbumsTabValue, navBackStackEntry) {
        // Selection is cleared before navigating. The flag is reset even when navigation throws,
        // so the signal is not retried.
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
            navigateToAlbumsTab.value = false
        }
    }

    val navigateToStoreTabValue by navigateToStoreTab.collectAsStateWithLifecycle()

    LaunchedEffect(navigateToStoreTabValue, navBackStackEntry) {
        if (!navigateToStoreTabValue || navBackStackEntry == null) return@LaunchedEffect
        Timber.d("HomeScreen: Navigate to Store tab signal detected")
        // close() suspends until the drawer animation finishes, so navigation starts with the
        // drawer already shut.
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
        // For example, 3 added and 2 skipped shows the long "some skipped" toast. 0 added and 3
        // skipped shows "already in album". 0 added and 0 skipped shows no toast but still returns
        // to Edit Album. An error keeps the selection and stays here.
        when (val result = addFilesToAlbumState) {
            is RequestState.Success -> {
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
                targetAlbumId.value = null
                onNavigateBackToEditAlbum()
            }
            is RequestState.Error -> {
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
                // The count comes from the current selection, so it must be read before
                // disableMultiSelectMode clears it. On failure the selection is kept, so the user
                // can retry.
                val fileCount = homeTabViewModel.getSelectedPhotos().size
                val message = if (fileCount == 1) {
                    context.getString(R.string.delete_single_success)
                } else {
                    context.getString(R.string.delete_multiple_success, fileCount)
                }
                showSlideInNotification(message, true, Icons.Default.Delete)
                homeTabViewModel.clearDeleteResult()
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
                try {
                    // Starts the system consent prompt. If building or launching it throws, the
                    // pending result is cleared, so this branch does not run again for the same
                    // state.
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
                // Success uses the count reported by the result. Errors fall back to the selection
                // size only when the result has no message.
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
                // A blank message from the use case counts as missing, and the local-failure text
                // for the selection size is used instead.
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
                // Same fallback as the local failure, but with the server-failure strings.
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
        // Existence is computed once each time the sheet opens. Until the next opening the sheet
        // sees that snapshot.
        if (showDeleteBottomSheet) {
            val selectedIds = homeTabViewModel.getSelectedPhotos().map { it.id }
            localFileExistence = homeTabViewModel.checkFilesExistLocally(selectedIds)
        }
    }

    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet { }
        },
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen
    ) {
        Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { _ -> }
    }

    // Keyed on the error text. A new text shows a snackbar, while the same text left in place does
    // not show it again.
    uiState.error?.let { error ->
        LaunchedEffect(error) {
            snackbarHostState.showSnackbar(error)
        }
    }

    if (showDeleteBottomSheet) {
        // On a choice the option and photos are recorded and the sheet is hidden before deletion
        // starts. Cancel resets all three values.
        val selectedPhotos = homeTabViewModel.getSelectedPhotos()
        DeleteFilesBottomSheet(
            selectedPhotos.size,
            localFileExistence,
            DeleteProgress(),
            { option ->
                selectedDeleteOption = option
                pendingOperationPhotos = selectedPhotos
                showDeleteBottomSheet = false
                homeTabViewModel.deleteSelectedFiles(option)
            },
            {
                showDeleteBottomSheet = false
                selectedDeleteOption = null
                pendingOperationPhotos = null
            },
            selectedOption = selectedDeleteOption
        )
    }

    if (showMultiSelectMoreOptions) {
        MultiSelectMoreOptionsBottomSheet(
            homeTabViewModel.getSelectedPhotos().size,
            shouldShowUnfavorite,
            {
                showMultiSelectMoreOptions = false
                scope.launch {
                    if (shouldShowUnfavorite) {
                        homeTabViewModel.removeSelectedFromFavorites()
                    } else {
                        homeTabViewModel.addSelectedToFavorites()
                    }
                }
            },
            {
                showMultiSelectMoreOptions = false
                // Cold-storage files route the download through the confirmation dialog first, and
                // the ad is shown only after the user confirms.
                if (homeTabViewModel.hasColdStorageFiles()) {
                    coldStorageAction = "download"
                    showColdStorageDialog = true
                } else {
                    downloadSelectedWithAd()
                }
            },
            {
                // The option is reset every time the delete sheet opens, so a previous choice is
                // not preselected.
                showMultiSelectMoreOptions = false
                selectedDeleteOption = null
                showDeleteBottomSheet = true
            },
            { showMultiSelectMoreOptions = false }
        )
    }

    if (showShareOptions) {
        // The selection is captured when the sheet composes, and that list is what gets shared.
        val selectedPhotos = homeTabViewModel.getSelectedPhotos()
        ShareOptionsBottomSheet(
            selectedPhotos.size,
            {
                showShareOptions = false
                homeTabViewModel.shareFiles(context, selectedPhotos)
            },
            {
                showShareOptions = false
                homeTabViewModel.shareLinks(context, selectedPhotos)
            },
            { showShareOptions = false }
        )
    }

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

    // During a permission check the dialog shows whenever battery optimization is due, even after
    // the local flag was hidden. "Not now" and dismiss behave the same.
    if (showBatteryOptimizationDialog || (isCheckingPermission && shouldShowBatteryOptimization)) {
        BatteryOptimizationDialog(
            {
                showBatteryOptimizationDialog = false
                viewModel.onBatteryOptimizationNotNowClicked()
            },
            {
                Timber.d("[BatteryOptDialog] onSettingsOpened called")
                // onBatteryOptimizationSettingsOpened runs right after launch, before the settings
                // screen returns a result.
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
            isCheckingPermission
        )
    }
}
