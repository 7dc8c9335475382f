package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import com.obrono.gcloudbackup.domain.model.NotificationType
import com.obrono.gcloudbackup.presentation.components.AccountErrorOverlay
import com.obrono.gcloudbackup.presentation.components.ConditionalNoInternetOverlay
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.NygmaIntegration

// ---------------------------------------------------------------------------
// Shared slide/fade animation constants
// ---------------------------------------------------------------------------
private const val SLIDE_ANIMATION_DURATION = 300

/**
 * One easing curve shared by all four slide transitions. The paired fades pass no easing and so
 * use tween's default.
 */
private val slideEasing: Easing = FastOutSlowInEasing

/**
 * Forward entry. The offset lambda receives the full width of the incoming content, so { it }
 * starts it one whole width to the right (1080 px on a 1080 px wide screen) and slides it to 0
 * over 300 ms while it fades in. It is built once at top level and reused by every destination
 * that slides.
 */
private val slideInFromRight = slideInHorizontally(
    animationSpec = tween(SLIDE_ANIMATION_DURATION, easing = slideEasing),
    initialOffsetX = { it }
) + fadeIn(animationSpec = tween(SLIDE_ANIMATION_DURATION))

/**
 * Forward exit for the screen being covered. targetOffsetX { -it } moves it one full width to the
 * left while it fades out, mirroring slideInFromRight so both screens travel in the same
 * direction.
 */
private val slideOutToLeft = slideOutHorizontally(
    animationSpec = tween(SLIDE_ANIMATION_DURATION, easing = slideEasing),
    targetOffsetX = { -it }
) + fadeOut(animationSpec = tween(SLIDE_ANIMATION_DURATION))

/**
 * Pop entry. When going back, the revealed screen comes in from one full width on the left, the
 * reverse of slideOutToLeft, so back navigation visually undoes the forward move.
 */
private val slideInFromLeft = slideInHorizontally(
    animationSpec = tween(SLIDE_ANIMATION_DURATION, easing = slideEasing),
    initialOffsetX = { -it }
) + fadeIn(animationSpec = tween(SLIDE_ANIMATION_DURATION))

/**
 * Pop exit. The screen being popped leaves to the right by its full width, reversing
 * slideInFromRight. All four transitions read SLIDE_ANIMATION_DURATION, so changing that constant
 * keeps enter and exit in step.
 */
private val slideOutToRight = slideOutHorizontally(
    animationSpec = tween(SLIDE_ANIMATION_DURATION, easing = slideEasing),
    targetOffsetX = { it }
) + fadeOut(animationSpec = tween(SLIDE_ANIMATION_DURATION))

// ---------------------------------------------------------------------------
// AppNavigation — NavHost, overlays, deep-link handling
// ---------------------------------------------------------------------------

@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController(),
    startDestination: Screen = Screen.LoadingScreen(false),
    connectivityManager: NetworkConnectivityManager,
    accountErrorManager: AccountErrorManager
) {
    // Shared app-level navigation ViewModel
    val appNavigationViewModel: AppNavigationViewModel = hiltViewModel()
    // Taken from the Hilt view model, so the same logger object reaches Home and every
    // handleDeepLinkNavigation call made below.
    val logHelper = appNavigationViewModel.logHelper

    // Network connectivity monitoring
    val isConnected by connectivityManager.isConnected().collectAsStateWithLifecycle()

    // Account error monitoring
    val hasAccountError by accountErrorManager.hasAccountError.collectAsStateWithLifecycle(initialValue = false)
    // Both account-error flows are collected only while the lifecycle is at least STARTED. Until
    // their first emission, hasAccountError reads false and accountErrorInfo reads null, which
    // keeps the account overlay hidden.
    val accountErrorInfo by accountErrorManager.accountErrorInfo.collectAsStateWithLifecycle(initialValue = null)

    // Shared app-level deep link ViewModel
    val deepLinkViewModel: DeepLinkViewModel = hiltViewModel()

    // Album id shared between Home and the album screens
    val currentAlbumId = remember { MutableStateFlow<Long?>(null) }

    // Boolean flag shared with the Home screen
    val homeFlag = remember { MutableStateFlow(false) }

    // Boolean flag shared between Home and the family plan, statistics and notification screens
    val sharedFlag = remember { MutableStateFlow(false) }

    // Track processed deep links by their URL to avoid re-processing
    val processedDeepLinks = remember { androidx.compose.runtime.mutableStateOf(setOf<String>()) }

    // ------------------------------------------------------------------
    // Pending deep link handling — process a deep link that was already
    // pending when the navigation started
    // ------------------------------------------------------------------
    LaunchedEffect(Unit) {
        // Runs once when AppNavigation enters composition. A LaunchedEffect keyed on Unit is not
        // restarted by recomposition, only by leaving and re-entering composition, which also
        // recreates processedDeepLinks as an empty set.
        android.util.Log.d("AppNavigation", "🔍 === AppNavigation LaunchedEffect START ===")
        android.util.Log.d("AppNavigation", "🔍 Initial check for pending deep link...")
        android.util.Log.d("AppNavigation", "🔍 pendingDeepLink: ${com.obrono.gcloudbackup.MainActivity.pendingDeepLink}")

        // Read once into a local, so the null check, the handling and the logs all see the same
        // value even if MainActivity writes a new link meanwhile.
        val initialPendingLink = com.obrono.gcloudbackup.MainActivity.pendingDeepLink
        if (initialPendingLink != null) {
            android.util.Log.i("AppNavigation", "✅ Found initial pending deep link: $initialPendingLink")
            try {
                // Navigation happens before the bookkeeping lines. If it throws, the link is not
                // added to processedDeepLinks, but the catch still clears pendingDeepLink so the
                // polling loop does not pick it up. handleDeepLinkNavigation catches its own
                // exceptions, so this catch only sees what escapes that function.
                handleDeepLinkNavigation(navController, initialPendingLink, logHelper, deepLinkViewModel, appNavigationViewModel)
                // Recording the URL string means a later poll that finds this same value still in
                // pendingDeepLink skips it.
                processedDeepLinks.value = processedDeepLinks.value + initialPendingLink
                com.obrono.gcloudbackup.MainActivity.pendingDeepLink = null
                // deepLinkAlreadyProcessed is a static flag on MainActivity. In this code it is
                // only ever set to true, here and in the polling loop, and never reset.
                com.obrono.gcloudbackup.MainActivity.deepLinkAlreadyProcessed = true
                android.util.Log.d("AppNavigation", "🔒 Set deepLinkAlreadyProcessed = true to prevent double navigation")
                android.util.Log.i("AppNavigation", "✅ Initial pending deep link processed successfully")
            } catch (e: Exception) {
                android.util.Log.e("AppNavigation", "❌ Failed to process initial pending deep link", e)
                // Cleared on failure too, so a link that throws is attempted here once rather than
                // retried on every poll.
                com.obrono.gcloudbackup.MainActivity.pendingDeepLink = null
            }
        } else {
            android.util.Log.d("AppNavigation", "❌ No initial pending deep link found")
        }
        android.util.Log.d("AppNavigation", "🔍 === AppNavigation LaunchedEffect END ===")
    }

    // ------------------------------------------------------------------
    // Continuous monitoring for pending deep links that arrive later
    // ------------------------------------------------------------------
    LaunchedEffect(Unit) {
        android.util.Log.d("AppNavigation", "🔄 Starting pending deep link monitor...")

        // Initial delay before polling
        kotlinx.coroutines.delay(1000)

        // The loop ends only when the effect's coroutine is cancelled, which happens at a delay
        // call once AppNavigation leaves composition. After the 1000 ms warm-up it checks every
        // 500 ms, so a link written at 1.2 s is first seen at about 1.5 s.
        while (true) {
            // The wait comes before each check, so the first look at pendingDeepLink happens 1500
            // ms after the effect starts.
            kotlinx.coroutines.delay(500) // Check every 500ms

            // Read once into a local, so the guard, the handling and the logs agree even if
            // MainActivity replaces the field during this pass.
            val pendingLink = com.obrono.gcloudbackup.MainActivity.pendingDeepLink
            // There are two guards: a null field means nothing is pending, and a string already in
            // processedDeepLinks is skipped. A skipped repeat is not cleared, so that exact string
            // stays in pendingDeepLink and is skipped again on every later poll, for example when
            // the same URL is written again after it was handled.
            if (pendingLink != null && pendingLink !in processedDeepLinks.value) {
                android.util.Log.i("AppNavigation", "🔔 New pending deep link detected: $pendingLink")
                android.util.Log.i("AppNavigation", "🔄 Previously processed: ${processedDeepLinks.value}")

                try {
                    // Same order as in the first effect: navigate first, then record the string,
                    // clear the static field and raise deepLinkAlreadyProcessed.
                    handleDeepLinkNavigation(navController, pendingLink, logHelper, deepLinkViewModel, appNavigationViewModel)

                    processedDeepLinks.value = processedDeepLinks.value + pendingLink
                    com.obrono.gcloudbackup.MainActivity.pendingDeepLink = null
                    com.obrono.gcloudbackup.MainActivity.deepLinkAlreadyProcessed = true
                    android.util.Log.d("AppNavigation", "🔒 Set deepLinkAlreadyProcessed = true after processing pending deep link")
                    android.util.Log.i("AppNavigation", "✅ New pending deep link processed successfully")
                } catch (e: Exception) {
                    android.util.Log.e("AppNavigation", "❌ Failed to process new pending deep link", e)
                    // As in the first effect, a failed link is cleared but not recorded. If
                    // MainActivity writes the same string again, it will be tried once more.
                    com.obrono.gcloudbackup.MainActivity.pendingDeepLink = null
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Collect deep link events from the ViewModel SharedFlow
    // ------------------------------------------------------------------
    LaunchedEffect(Unit) {
        android.util.Log.d("AppNavigation", "🔄 === ViewModel Deep Link Listener START ===")

        // collect suspends for the life of the effect and handles events one at a time, in
        // emission order. Unlike the two routes above, it neither reads nor updates
        // processedDeepLinks or pendingDeepLink, so a link delivered both as an event and through
        // the static field is handled by each route.
        deepLinkViewModel.deepLinkEvents.collect { deepLink ->
            handleDeepLinkNavigation(navController, deepLink, logHelper, deepLinkViewModel, appNavigationViewModel)
        }
    }

    // Add to Album dialog state, shared with Home and the album screens
    val addToAlbumDialogState = remember { Ref.ObjectRef<MutableState<Boolean>>().apply { element = mutableStateOf(false) } }

    // Box wrapper for the navigation host and overlays
    Box(modifier = Modifier.fillMaxSize()) {
        // startDestination picks the first screen and defaults to Screen.LoadingScreen(false).
        // Every destination below uses a typed Screen route, so its arguments come from the
        // properties of its Screen class.
        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            // Each sliding destination passes the same four top-level transition objects. A new
            // screen should pass them too to match, or pass its own as AdGate and
            // JoinFamilyPlanSuccess do.
            composable<Screen.Welcome>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // welcomeScreen, like the other lowercase helpers called in these lambdas, runs
                // inside the destination's content, so it composes only while that destination is
                // shown or animating.
                welcomeScreen(navController)
            }

            composable<Screen.Login>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // Login and SignUp receive the AccountErrorManager passed into AppNavigation, the
                // same object the account overlay at the bottom of the Box watches.
                loginScreen(navController, accountErrorManager)
            }

            composable<Screen.ForgetPassword>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // The password-recovery destinations receive only the NavController and none of
                // the shared state created above.
                forgetPasswordScreen(navController)
            }

            composable<Screen.ResetPassword>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                resetPasswordScreen(navController)
            }

            composable<Screen.NewPassword>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                newPasswordScreen(navController)
            }

            composable<Screen.PasswordResetSuccess>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                passwordResetSuccessScreen(navController)
            }

            composable<Screen.SignUp>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                signUpScreen(navController, accountErrorManager)
            }

            composable<Screen.LoadingScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // Loading, the default start destination, gets both view models created at the
                // top, the same objects the deep-link effects use. PermissionWizard and Home
                // receive them as well.
                loadingScreen(navController, deepLinkViewModel, appNavigationViewModel)
            }

            composable<Screen.PermissionWizard>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // PermissionWizard takes the two view models first and the NavController last, the
                // reverse of loadingScreen's order.
                permissionWizardScreen(deepLinkViewModel, appNavigationViewModel, navController)
            }

            composable<Screen.BackupSetup>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // BackupSetup, PermissionOverview, PermissionList, BackupServiceTest and About are
                // called with no arguments at all from here.
                backupSetupScreen()
            }

            composable<Screen.PermissionOverview>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                permissionOverviewScreen()
            }

            composable<Screen.PermissionList>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                permissionListScreen()
            }

            // Backup service test screen
            composable<Screen.BackupServiceTestScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                backupServiceTestScreen()
            }

            // Ad Gate screen (fade instead of slide animation)
            composable<Screen.AdGate>(
                enterTransition = { fadeIn(animationSpec = tween(SLIDE_ANIMATION_DURATION)) },
                exitTransition = { fadeOut(animationSpec = tween(SLIDE_ANIMATION_DURATION)) },
                popEnterTransition = { fadeIn(animationSpec = tween(SLIDE_ANIMATION_DURATION)) },
                popExitTransition = { fadeOut(animationSpec = tween(SLIDE_ANIMATION_DURATION)) }
            ) {
                // AdGate uses a plain fade of the same 300 ms length in all four directions
                // instead of sliding.
                adGateScreen(navController)
            }

            // Main app screens
            composable<Screen.Home>(
                deepLinks = listOf(
                    navDeepLink {
                        // Besides handleDeepLinkNavigation, the NavController itself can match an
                        // incoming URI against this pattern and open Home directly. The pattern
                        // comes from NotificationType, so changing it there changes what this
                        // destination accepts.
                        uriPattern = NotificationType.openApp.deepLink
                    }
                ),
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // Home receives every piece of shared state created above: the Add to Album box,
                // the album id flow and both Boolean flows. A value it writes there is therefore
                // seen by the album, dialog, family plan, statistics and notification screens that
                // get the same objects.
                homeScreen(
                    navController = navController,
                    logHelper = logHelper,
                    deepLinkViewModel = deepLinkViewModel,
                    appNavigationViewModel = appNavigationViewModel,
                    addToAlbumDialogState = addToAlbumDialogState,
                    currentAlbumId = currentAlbumId,
                    homeFlag = homeFlag,
                    sharedFlag = sharedFlag
                )
            }

            composable<Screen.Settings>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                settingsScreen(navController)
            }

            // Data selection screen
            composable<Screen.DataSelection>(
                deepLinks = listOf(
                    navDeepLink {
                        // DataSelection can be opened through this URI pattern.
                        // handleDeepLinkNavigation also reaches it, with an explicit true
                        // argument, on the /data-selections path.
                        uriPattern = NotificationType.selectionsScreen.deepLink
                    }
                ),
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // Opened through the route registered here, DataSelection gets whatever argument
                // the caller put in its Screen value. The deep-link branch always passes true.
                dataSelectionScreen(navController)
            }

            composable<Screen.ModelDownload>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                modelDownloadScreen(navController)
            }

            // Family Plan flow
            composable<Screen.FamilyPlan>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // FamilyPlan, FamilyPlanMember and FamilyPlanNonMember are the three targets the
                // /open-family-plan branch chooses between, by owner and membership.
                familyPlanScreen(navController)
            }

            composable<Screen.FamilyPlanMember>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                familyPlanMemberScreen(navController)
            }

            composable<Screen.FamilyPlanNonMember>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // sharedFlag reaches FamilyPlanNonMember, UserStatistics, Notification and
                // NotificationDetails as well as Home. All of them receive the one
                // MutableStateFlow remembered above.
                familyPlanNonMemberScreen(navController, sharedFlag)
            }

            // Join Family Plan & success screens
            composable<Screen.JoinFamilyPlan>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // JoinFamilyPlan's referralCode and isFromAuthFlow come from its route value. The
                // /family/ branch of handleDeepLinkNavigation builds that value with
                // isFromAuthFlow false.
                joinFamilyPlanScreen(navController)
            }

            composable<Screen.JoinFamilyPlanSuccess>(
                enterTransition = { fadeIn() },
                exitTransition = { fadeOut() },
                popEnterTransition = { fadeIn() },
                popExitTransition = { fadeOut() }
            ) {
                // fadeIn() and fadeOut() with no spec use the library's default animation, so this
                // screen does not follow the 300 ms timing of the others.
                joinFamilyPlanSuccessScreen(navController)
            }

            // Earn Free Space
            composable<Screen.EarnFreeSpace>(
                deepLinks = listOf(
                    navDeepLink {
                        // URIs matching NotificationType.invite's pattern open EarnFreeSpace here.
                        // The /open-invitation path in handleDeepLinkNavigation navigates to the
                        // same destination.
                        uriPattern = NotificationType.invite.deepLink
                    }
                ),
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                earnFreeSpaceScreen(navController)
            }

            // Shared Links
            composable<Screen.SharedLinks>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                sharedLinksScreen(navController)
            }

            // Shared Link Files
            composable<Screen.SharedLinkFiles>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                sharedLinkFilesScreen(navController)
            }

            // Shared Link by Token
            composable<Screen.SharedLinkByToken>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // SharedLinkByToken is also the target of /share/<token> links, which navigate
                // here without any authentication check.
                sharedLinkByTokenScreen(navController)
            }

            // AI Search Results Screen
            composable<Screen.AISearchResults>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                aiSearchResultsScreen(navController)
            }

            // AI Photo Viewer Screen
            composable<Screen.AIPhotoViewer>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                aiPhotoViewerScreen(navController)
            }

            // People Screen
            composable<Screen.PeopleScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                peopleScreen(navController)
            }

            // Person Detail Screen
            composable<Screen.PersonDetail>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                personDetailScreen(navController)
            }

            // Edit Person Screen
            composable<Screen.EditPerson>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                editPersonScreen(navController)
            }

            // Select Thumbnail Screen
            composable<Screen.SelectThumbnail>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                selectThumbnailScreen(navController)
            }

            // Suggested Faces Screen
            composable<Screen.SuggestedFacesScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                suggestedFacesScreen(navController)
            }

            // Unmerge Faces Screen
            composable<Screen.UnmergeFaces>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                unmergeFacesScreen(navController)
            }

            // Restore Screen
            composable<Screen.Restore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                restoreScreen(navController)
            }

            // Archive Restore Screen
            composable<Screen.ArchiveRestore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                archiveRestoreScreen(navController)
            }

            // Cold Jobs Details Screen
            composable<Screen.ColdJobsDetails>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                coldJobsDetailsScreen(navController)
            }

            // Contacts Restore Screen
            composable<Screen.ContactsRestore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                contactsRestoreScreen(navController)
            }

            // Contact Preview Screen
            composable<Screen.ContactPreview>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                contactPreviewScreen(navController)
            }

            // Contact Detail Screen
            composable<Screen.ContactDetail>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                contactDetailScreen(navController)
            }

            // Call Logs Restore Screen
            composable<Screen.CallLogsRestore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                callLogsRestoreScreen(navController)
            }

            // Call Log Preview Screen
            composable<Screen.CallLogPreview>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                callLogPreviewScreen(navController)
            }

            // Messages Restore Screen
            composable<Screen.MessagesRestore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                messagesRestoreScreen(navController)
            }

            // Message Preview Screen
            composable<Screen.MessagePreview>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                messagePreviewScreen(navController)
            }

            // Message Thread Detail Screen
            composable<Screen.MessageThreadDetail>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                messageThreadDetailScreen(navController)
            }

            // Documents Restore Screen
            composable<Screen.DocumentsRestore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                documentsRestoreScreen(navController)
            }

            // Music Restore Screen
            composable<Screen.MusicRestore>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                musicRestoreScreen(navController)
            }

            // Backup Settings Screen
            composable<Screen.BackupSettingsScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                backupSettingsScreen(navController)
            }

            // Language Selection Screen
            composable<Screen.LanguageSelectionScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                languageSelectionScreen(navController)
            }

            // Backup Schedule Screen
            composable<Screen.BackupScheduleScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                backupScheduleScreen(navController)
            }

            // About Screen
            composable<Screen.AboutScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                aboutScreen()
            }

            // Permission Management Screen
            composable<Screen.PermissionManagement>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                permissionManagementScreen(navController)
            }

            // User Statistics Screen
            composable<Screen.UserStatisticsScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                userStatisticsScreen(navController, sharedFlag)
            }

            // Notification Screen
            composable<Screen.NotificationScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // Notification and NotificationDetails both receive sharedFlag, alongside Home and
                // the family plan and statistics screens.
                notificationScreen(navController, sharedFlag)
            }

            // Notification Details Screen - Web deep link entry point
            composable<Screen.NotificationDetailsScreen>(
                deepLinks = listOf(
                    navDeepLink {
                        // The {notificationId} placeholder fills the route's notificationId
                        // argument when the NavController matches a URI. handleDeepLinkNavigation
                        // builds the same route itself from the id query parameter.
                        uriPattern =
                            "https://www.appsite.example/notification-details?id={notificationId}"
                    }
                ),
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                notificationDetailsScreen(navController, sharedFlag)
            }

            // Manage Devices Screen
            composable<Screen.ManageDevicesScreen>(
                deepLinks = listOf(
                    navDeepLink {
                        // ManageDevices is reachable both through this pattern and through the
                        // /manage-devices branch of handleDeepLinkNavigation.
                        uriPattern = NotificationType.manageDevices.deepLink
                    }
                ),
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                manageDevicesScreen(navController)
            }

            // Delete Account Screen
            composable<Screen.DeleteAccountScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                deleteAccountScreen(navController)
            }

            // Developer Menu Screen
            composable<Screen.DevMenuScreen>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                devMenuScreen(navController)
            }

            // Storage Permission Screen
            composable<Screen.StoragePermission>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                storagePermissionScreen(navController)
            }

            // Album Details Screen
            composable<Screen.AlbumDetails>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                albumDetailsScreen(navController, currentAlbumId)
            }

            // Edit Album Screen
            composable<Screen.EditAlbum>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) { backStackEntry ->
                editAlbumScreen(navController, currentAlbumId)
            }

            // Add to Album Dialog Screen
            dialog<Screen.AddToAlbumDialog>(
                dialogProperties = DialogProperties()
            ) {
                // A dialog destination draws over the destination below it, which stays visible,
                // and it takes no transition lambdas. Home, this dialog and CreateAlbum all
                // receive addToAlbumDialogState.
                addToAlbumDialogScreen(navController, addToAlbumDialogState)
            }

            // Create Album Screen
            composable<Screen.CreateAlbum>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                // CreateAlbum gets the same ObjectRef box as the dialog and Home, so a
                // MutableState stored in its element, or a change to that state's value, is seen
                // by all three.
                createAlbumScreen(navController, addToAlbumDialogState)
            }

            // Album Cover Photo Picker Screen
            composable<Screen.AlbumCoverPhotoPicker>(
                enterTransition = { slideInFromRight },
                exitTransition = { slideOutToLeft },
                popEnterTransition = { slideInFromLeft },
                popExitTransition = { slideOutToRight }
            ) {
                albumCoverPhotoPickerScreen(navController)
            }
        }

        // Current route, used to check whether the Home screen is shown
        val navBackStackEntry = navController.currentBackStackEntry
        // The route of a typed destination is a string built from its Screen class, and the test
        // below is a substring match, so any route whose text contains Home counts as the main
        // page. The route is null when there is no current entry.
        val currentRoute = navBackStackEntry?.destination?.route

        // Check if current screen should show full-screen network error
        val isOnMainPage = currentRoute?.contains("Home") == true
        val showFullScreenNetworkError = isOnMainPage && !isConnected

        // No-internet overlay
        ConditionalNoInternetOverlay(
            navController = navController,
            connectivityManager = connectivityManager
        )

        // Show account error overlay when account/device issues are detected
        // Only show for critical authentication/device issues
        val shouldShowAccountError = hasAccountError && accountErrorInfo?.type in setOf(
            ErrorType.DELETED_DEVICE,
            ErrorType.ACCOUNT_DELETED,
            ErrorType.USER_NOT_FOUND,
            ErrorType.INVALID_DEVICE_ID
        )

        // Handle login button from account error overlay
        AccountErrorOverlay(
            isVisible = shouldShowAccountError,
            info = accountErrorInfo,
            onLoginClick = {
                // Reset account error and navigate to login
                CoroutineScope(Dispatchers.IO).launch {
                    // Clearing runs on a new IO coroutine and is not awaited, so the navigate call
                    // below proceeds at once. The overlay hides only once hasAccountError turns
                    // false or accountErrorInfo's type falls outside the four listed types.
                    accountErrorManager.clearAccountErrorImmediate()
                }

                navController.navigate(Screen.Login) {
                    // popUpTo(0) with inclusive = true removes every entry from the back stack
                    // before Login is pushed. Login is then the only entry, and Back does not
                    // return to the screen that was under the overlay.
                    popUpTo(0) { inclusive = true }
                }

                Timber.d("User clicked login from account error overlay")
            },
        )
    }
}

/**
 * Returns true when the host is the app's own domain or one of its subdomains
 */
private fun isAppHost(host: String): Boolean {
    // Hosts compare case-insensitively, so "GCloudBackup.com" matches too. The leading dot in
    // the suffix check means "www.gcloudbackup.com" counts as the app's host while
    // "xgcloudbackup.com" does not. The family plan invitations the app shares use invite.example.
    val normalized = host.lowercase()
    // Only an exact match or a dot-prefixed suffix counts, so an empty host string returns false.
    return normalized == "gcloudbackup.com" || normalized.endsWith(".gcloudbackup.com") || normalized == "invite.example"
}

/**
 * Helper function to handle deep link navigation using NavController
 */
internal suspend fun handleDeepLinkNavigation(
    navController: NavHostController,
    deepLink: String,
    logHelper: LogHelper,
    deepLinkViewModel: DeepLinkViewModel,
    appNavigationViewModel: AppNavigationViewModel
) {
    // Access the authRepository from the ViewModel
    val authRepository = appNavigationViewModel.authRepository
    // As a suspend function it can only be called from a coroutine, and each call in this code
    // comes from one of the LaunchedEffect blocks. Almost the whole body sits inside one try,
    // whose catch falls back to Home.
    Log.d("AppNavigation", "🔗 === handleDeepLinkNavigation START ===")
    Log.d("AppNavigation", "🔗 Deep link: $deepLink")
    
    try {
        // Uri.parse does not validate its input. For an app-host URL with path /open-app and a
        // query such as ?id=5, host is the domain and path is /open-app, since the query is never
        // part of path. A string with no authority gives a null host and skips the external check
        // below.
        val uri = Uri.parse(deepLink)
        val host = uri.host
        val path = uri.path
        
        Log.d("AppNavigation", "🔗 Parsed URI host: $host")
        Log.d("AppNavigation", "🔗 Parsed URI path: $path")
        
        // Check if this is an external URL
        if (host != null && !isAppHost(host)) {
            // Any non-null host outside the app's domain leaves the app. An ACTION_VIEW intent is
            // started from the NavController's context, and the function returns without touching
            // the back stack, even when that start fails.
            Log.i("AppNavigation", "🌐 External URL detected, opening in browser: $deepLink")
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                navController.context.startActivity(intent)
                Log.i("AppNavigation", "✅ External URL opened in browser")
            } catch (e: Exception) {
                Log.e("AppNavigation", "❌ Failed to open external URL", e)
            }
            return
        }
        
        // Get current destination for debugging
        val currentDestination = navController.currentDestination
        // Only logged. The routing below depends on path alone, not on the current screen.
        Log.d("AppNavigation", "🔗 Current destination: ${currentDestination?.route}")
        Log.d("AppNavigation", "🔗 NavController graph: ${navController.graph.startDestinationRoute}")
        
        // path is matched exactly. /open-app/ with a trailing slash, or a path in different case,
        // misses every literal branch and reaches else, where it ends at Home unless it begins
        // with /album/, /family/ or /share/.
        when (path) {
            "/open-app" -> {
                Log.i("AppNavigation", "🎯 Navigating to Home screen")
                try {
                    // With launchSingleTop, here and in the other branches, a target already on
                    // top of the back stack is reused instead of a second copy being pushed.
                    // Entries below it are left in place.
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Home navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Home navigation failed", e)
                }
            }
            
            "/data-selections" -> {
                Log.i("AppNavigation", "🎯 Navigating to Data Selection screen")
                try {
                    Timber.d("🔍 NAVIGATION DEBUG: DeepLink -> DataSelection (showBack=true)")
                    Timber.d("🔍 DEEPLINK PATH: $path")
                    Timber.d("🔍 STACK TRACE: ${Thread.currentThread().stackTrace.take(10).joinToString("\n") { "  at $it" }}")
                    
                    // true is the screen's first constructor argument; the debug log above names
                    // it showBack.
                    navController.navigate(Screen.DataSelection(
                        true
                    )) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Data Selection navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Data Selection navigation failed", e)
                }
            }
            
            "/notification-details" -> {
                Log.i("AppNavigation", "🎯 Navigating to Notification Details screen")
                Log.i("AppNavigation", "🎁 === OFFER NOTIFICATION NAVIGATION ===")
                // The id comes from the id query parameter, then from
                // MainActivity.lastNotificationId, then the literal 0. For ?id=42 the id is 42;
                // with no query and a null lastNotificationId it is 0.
                try {
                    // Extract notification ID from query parameters or stored notification data
                    val notificationId = uri.getQueryParameter("id") 
                        ?: MainActivity.lastNotificationId
                        ?: "0"
                    
                    Log.i("AppNavigation", "🎁 Notification ID from deep link: $notificationId")
                    
                    // Log the current destination before navigating
                    val currentDestination = navController.currentDestination
                    Log.i("AppNavigation", "🎁 Current navigation graph: ${currentDestination?.route}")
                    
                    Log.i("AppNavigation", "🎁 Navigating to NotificationDetailsScreen")
                    // The id goes to the typed route as a string, the same argument the NavHost's
                    // notification-details URI pattern fills.
                    navController.navigate(Screen.NotificationDetailsScreen(
                        notificationId = notificationId
                    )) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Notification Details navigation completed")
                    Log.i("AppNavigation", "🎁 User should now see the offer details screen")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Notification Details navigation failed", e)
                }
            }
            
            "/backup-schedule" -> {
                Log.i("AppNavigation", "🎯 Navigating to Backup Schedule screen")
                try {
                    // No URI pattern is registered on BackupScheduleScreen, so this branch is its
                    // only link entry in this code.
                    navController.navigate(Screen.BackupScheduleScreen) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Backup Schedule navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Backup Schedule navigation failed", e)
                }
            }
            
            "/manage-devices" -> {
                Log.i("AppNavigation", "🎯 Navigating to Manage Devices screen")
                try {
                    navController.navigate(Screen.ManageDevicesScreen) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Manage Devices navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Manage Devices navigation failed", e)
                }
            }
            
            "/open-store" -> {
                Log.i("AppNavigation", "🎯 Navigating to Store screen via Home")
                try {
                    // The tab name is written to a static field on MainActivity before navigating,
                    // so it is already set when Home is shown or reused. /open-ai and /open-album
                    // do the same with their own names. Nothing in this code clears the field.
                    MainActivity.pendingBottomNavTab = "Store"
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Store navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Store navigation failed", e)
                }
            }
            
            "/open-ai" -> {
                Log.i("AppNavigation", "🎯 Navigating to AI tab via deep link")
                try {
                    MainActivity.pendingBottomNavTab = "AI"
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ AI tab navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ AI tab navigation failed", e)
                }
            }
            
            "/open-album" -> {
                Log.i("AppNavigation", "🎯 Navigating to Albums tab")
                try {
                    MainActivity.pendingBottomNavTab = "Albums"
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Albums tab navigation queued")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Albums tab navigation failed", e)
                }
            }
            
            "/open-fav" -> {
                Log.i("AppNavigation", "🎯 Navigating to Home screen with Favorites filter")
                try {
                    // This branch writes pendingHomeFilter rather than pendingBottomNavTab, so it
                    // sets a filter value, not a tab name, before opening Home.
                    MainActivity.pendingHomeFilter = "Favorites"
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Home with Favorites filter navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Home with Favorites filter navigation failed", e)
                }
            }
            
            "/open-invitation" -> {
                Log.i("AppNavigation", "🎯 Navigating to Earn Free Space screen")
                try {
                    // /open-invitation reaches the same EarnFreeSpace destination as the invite
                    // URI pattern registered on the NavHost.
                    navController.navigate(Screen.EarnFreeSpace) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Earn Free Space navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Earn Free Space navigation failed", e)
                }
            }
            
            "/open-family-plan" -> {
                Log.i("AppNavigation", "🎯 Navigating to Family Plan screen via deep link")
                try {
                    // Get cached values for comparison
                    val hasFamilyPlanCached = appNavigationViewModel.isUserInFamilyPlan()
                    // These first reads are kept only to compare with, and log against, the values
                    // after the refresh. Routing uses the second pair.
                    val isOwnerCached = appNavigationViewModel.isFamilyPlanOwner()
                    Log.d("AppNavigation", "📦 Cached values: hasFamilyPlan=$hasFamilyPlanCached, isOwner=$isOwnerCached")
                    
                    // Refresh family plan status from server to ensure we have latest data
                    Log.d("AppNavigation", "🔄 Refreshing family plan status from server...")
                    // When the refresh returns false, the code still re-reads and routes on
                    // whatever the view model's getters then return. There is no separate failure
                    // branch.
                    val refreshSuccess = appNavigationViewModel.refreshFamilyPlanStatus()
                    if (!refreshSuccess) {
                        Log.w("AppNavigation", "⚠️ Failed to refresh family plan status, using cached values")
                    }
                    
                    // Now get the freshly updated values
                    val hasFamilyPlan = appNavigationViewModel.isUserInFamilyPlan()
                    val isOwner = appNavigationViewModel.isFamilyPlanOwner()
                    Log.i("AppNavigation", "👨‍👩‍👧‍👦 User role after refresh: hasFamilyPlan=$hasFamilyPlan, isOwner=$isOwner")
                    
                    // Check if values changed after refresh
                    if (hasFamilyPlanCached != hasFamilyPlan || isOwnerCached != isOwner) {
                        Log.i("AppNavigation", "🔄 Family plan status CHANGED after refresh!")
                        Log.i("AppNavigation", "   Before: hasFamilyPlan=$hasFamilyPlanCached, isOwner=$isOwnerCached")
                        Log.i("AppNavigation", "   After:  hasFamilyPlan=$hasFamilyPlan, isOwner=$isOwner")
                    }
                    
                    // Navigate directly to the correct Family Plan screen based on role
                    val targetScreen = when {
                        // Owner is tested before membership, so a user with both flags true goes
                        // to FamilyPlan. Membership alone gives FamilyPlanMember, and neither flag
                        // gives FamilyPlanNonMember.
                        isOwner -> {
                            Log.i("AppNavigation", "👑 Navigating to Family Plan Owner screen")
                            Screen.FamilyPlan
                        }
                        hasFamilyPlan -> {
                            Log.i("AppNavigation", "👥 Navigating to Family Plan Member screen")
                            Screen.FamilyPlanMember
                        }
                        else -> {
                            Log.i("AppNavigation", "🆕 Navigating to Family Plan Non-Member screen")
                            Screen.FamilyPlanNonMember
                        }
                    }
                    
                    navController.navigate(targetScreen) {
                        launchSingleTop = true
                    }
                    // The simple class name of the chosen Screen is used only in this log line.
                    Log.i("AppNavigation", "✅ Family Plan direct navigation completed to ${targetScreen::class.simpleName}")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Family Plan navigation failed", e)
                }
            }
            
            "/album-details" -> {
                Log.i("AppNavigation", "🎯 Navigating to Album Details from shared link (legacy query format)")
                try {
                    // The query form carries the token as a parameter. A missing or empty token
                    // only logs and leaves navigation where it is, unlike the /album/ path form
                    // below, which falls back to Home.
                    val albumToken = uri.getQueryParameter("token")
                    if (albumToken != null && albumToken.isNotEmpty()) {
                        Log.i("AppNavigation", "📸 Album share token: $albumToken")
                        // Both album link forms build the same AlbumDetails route with shareToken,
                        // so either form ends on AlbumDetails keyed by the token.
                        navController.navigate(Screen.AlbumDetails(
                            shareToken = albumToken
                        )) {
                            launchSingleTop = true
                        }
                        Log.i("AppNavigation", "✅ Navigating to shared album with token")
                    } else {
                        Log.e("AppNavigation", "❌ No token found in album-details deep link")
                    }
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Album Details navigation failed", e)
                }
            }
            
            "/open-nygma" -> {
                Log.i("AppNavigation", "🎯 Opening Nygma via deep link")
                try {
                    // No screen is opened here. A URL is built and handed to an external activity,
                    // and the back stack is unchanged.
                    val context = navController.context
                    val userEmail = appNavigationViewModel.getUserEmail()
                    // A non-blank email from the view model gets a single-sign-on link from
                    // generateSSOLink. A blank email, including an empty string, falls back to
                    // getBaseUrl.
                    val nygmaUrl = if (userEmail.isNotBlank()) {
                        NygmaIntegration.generateSSOLink(context, userEmail)
                    } else {
                        NygmaIntegration.getBaseUrl()
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(nygmaUrl))
                    context.startActivity(intent)
                    Log.i("AppNavigation", "✅ Nygma opened in browser")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Nygma deep link failed", e)
                }
            }
            
            // An opaque string, such as a scheme with no slash after the colon, has no host and a
            // null path, and ends here at Home.
            null -> {
                Log.w("AppNavigation", "⚠️ Path is null, navigating to Home")
                try {
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Fallback Home navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Fallback Home navigation failed", e)
                }
            }
            
            else -> {
                // Check if it's an album/shared/ path (new format)
                if (path?.startsWith("/album/") == true) {
                    // substring drops the /album/ prefix: /album/abc gives the token abc, and
                    // /album/abc/x gives abc/x. A bare /album/ gives an empty token and opens Home
                    // instead.
                    Log.i("AppNavigation", "🎯 Navigating to Album from shared link (new format)")
                    try {
                        val albumToken = path.substring("/album/".length)
                        if (albumToken.isNotEmpty()) {
                            Log.i("AppNavigation", "📸 Album share token: $albumToken")
                            navController.navigate(Screen.AlbumDetails(
                                shareToken = albumToken
                            )) {
                                launchSingleTop = true
                            }
                            Log.i("AppNavigation", "✅ Navigating to shared album with token")
                        } else {
                            Log.e("AppNavigation", "❌ Empty token in album deep link")
                            // An empty token and any failure inside this branch both end at Home.
                            // The navigate calls in these fallbacks are not wrapped, so if one
                            // throws it reaches the outer catch.
                            navController.navigate(Screen.Home) { launchSingleTop = true }
                        }
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Album navigation failed", e)
                        navController.navigate(Screen.Home) { launchSingleTop = true }
                    }
                }
                // Check if it's a family plan invite with referral code
                else if (path?.startsWith("/family/") == true) {
                    Log.i("AppNavigation", "🎯 Handling Family Plan invite link")
                    try {
                        // Same prefix stripping as the album branch: /family/CODE1 gives the
                        // referral code CODE1, and a bare /family/ opens Home.
                        val referralCode = path.substring("/family/".length)
                        if (referralCode.isNotEmpty()) {
                            Log.i("AppNavigation", "👨‍👩‍👧‍👦 Family plan referral code: $referralCode")
                            
                            // Check if user is authenticated
                            if (authRepository.isAuthenticated()) {
                                // A signed-in user goes straight to JoinFamilyPlan, with
                                // isFromAuthFlow false.
                                Log.i("AppNavigation", "✅ User is authenticated, navigating to Join Family Plan screen")
                                navController.navigate(Screen.JoinFamilyPlan(
                                    referralCode = referralCode,
                                    isFromAuthFlow = false
                                )) {
                                    launchSingleTop = true
                                }
                            } else {
                                Log.i("AppNavigation", "⚠️ User is NOT authenticated, storing referral code for later")
                                // A signed-out user is not navigated anywhere. The code is handed
                                // to storePendingFamilyPlanReferralCode, and the current screen
                                // stays as it is.
                                deepLinkViewModel.storePendingFamilyPlanReferralCode(referralCode)
                                Log.i("AppNavigation", "📌 Referral code stored, user will continue through normal authentication flow")
                            }
                        } else {
                            Log.e("AppNavigation", "❌ Empty referral code in family plan deep link")
                            navController.navigate(Screen.Home) {
                                launchSingleTop = true
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Family plan navigation failed", e)
                        navController.navigate(Screen.Home) {
                            launchSingleTop = true
                        }
                    }
                } 
                else if (path?.startsWith("/share/") == true) {
                    // /share/ links open SharedLinkByToken without the authentication check the
                    // /family/ branch makes. The token is whatever follows the prefix, and an
                    // empty one opens Home.
                    Log.i("AppNavigation", "🎯 Handling Shared Files link (public access)")
                    try {
                        val shareToken = path.substring("/share/".length)
                        if (shareToken.isNotEmpty()) {
                            Log.i("AppNavigation", "📄 Share token: $shareToken")
                            
                            // Allow access to shared files regardless of authentication
                            navController.navigate(Screen.SharedLinkByToken(token = shareToken)) {
                                launchSingleTop = true
                            }
                            Log.i("AppNavigation", "✅ Navigating to shared files with token")
                        } else {
                            Log.e("AppNavigation", "❌ Empty token in share deep link")
                            navController.navigate(Screen.Home) {
                                launchSingleTop = true
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Share link navigation failed", e)
                        navController.navigate(Screen.Home) {
                            launchSingleTop = true
                        }
                    }
                } else {
                    // Any other path, for example /settings or /open-app/, logs a warning and
                    // opens Home.
                    Log.w("AppNavigation", "⚠️ Unknown deep link path: '$path', navigating to Home")
                    try {
                        navController.navigate(Screen.Home) {
                            launchSingleTop = true
                        }
                        Log.i("AppNavigation", "✅ Fallback Home navigation completed")
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Fallback Home navigation failed", e)
                    }
                }
            }
        }
        
        // Reached after every branch except the external-host return. Branches that only logged,
        // such as an empty album query token or a signed-out family invite, also pass through
        // here.
        Log.d("AppNavigation", "🔗 Deep link navigation completed for path: $path")
        
        // Add a small delay to check if navigation completed
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            // Runs on the main looper 500 ms later and only logs the destination at that moment.
            // It does not delay the return of this function.
            val finalDestination = navController.currentDestination
            Log.d("AppNavigation", "🔗 Final destination after navigation: ${finalDestination?.route}")
        }, 500)
        
    } catch (e: Exception) {
        // Only exceptions raised outside the branches' own try blocks reach here. Examples are the
        // Home navigate calls inside the inner catch blocks of the /album/, /family/ and /share/
        // branches.
        Log.e("AppNavigation", "❌ Failed to handle deep link: $deepLink", e)
        
        // Fallback: try to navigate to home
        try {
            Log.d("AppNavigation", "🔄 Attempting fallback navigation to Home...")
            // The same fallback the branches use: Home, single top. If this also throws, the error
            // is only logged and the function returns normally.
            navController.navigate(Screen.Home) {
                launchSingleTop = true
            }
            Log.i("AppNavigation", "✅ Fallback navigation to Home completed")
        } catch (fallbackException: Exception) {
            Log.e("AppNavigation", "❌ Even fallback navigation failed", fallbackException)
        }
    }
    
    // Logged on every path except the early return for external hosts, which skips the end of the
    // function.
    Log.d("AppNavigation", "🔗 === handleDeepLinkNavigation END ===")
}
