package com.obrono.gcloudbackup

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.ConsentManager
import com.obrono.gcloudbackup.application.MetaTrackingManager
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.update.UpdateManager
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor
import com.obrono.gcloudbackup.presentation.MainActivityViewModel
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.presentation.notifications.view.NotificationSharedState
import com.obrono.gcloudbackup.presentation.splash.viewmodel.SplashAdViewModel
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.ui.theme.GCloudTheme
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.AnalyticsUtils
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.LocaleHelper
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.LogoutEventBus
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var adMobManager: AdMobManager

    @Inject
    lateinit var serviceTimeMonitor: ServiceTimeMonitor

    @Inject
    lateinit var getPreferenceUseCase: GetPreferenceUseCase

    @Inject
    lateinit var setPreferenceUseCase: SetPreferenceUseCase

    @Inject
    lateinit var networkConnectivityManager: NetworkConnectivityManager

    @Inject
    lateinit var logHelper: LogHelper

    @Inject
    lateinit var analyticsUtils: AnalyticsUtils

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var logoutHandler: LogoutHandler

    @Inject
    lateinit var logoutEventBus: LogoutEventBus

    @Inject
    lateinit var backupServiceManager: BackupServiceManager
    @Inject
    lateinit var hybridScheduler: HybridBackupScheduler

    @Inject
    lateinit var accountErrorManager: AccountErrorManager

    @Inject
    lateinit var consentManager: ConsentManager

    @Inject
    lateinit var metaTrackingManager: MetaTrackingManager

    // Deep link ViewModel
    internal val deepLinkViewModel: DeepLinkViewModel by viewModels()

    // Splash ad ViewModel for pre-loading splash ad
    private val splashAdViewModel: SplashAdViewModel by viewModels()

    // Main activity ViewModel for update flow management
    internal val mainActivityViewModel: MainActivityViewModel by viewModels()

    /**
     * In-app update result callback
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1001 is handled here. Any result other than RESULT_OK is treated as a
        // dismissal, failures included.
        if (requestCode == UpdateManager.REQUEST_CODE_UPDATE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Timber.i("MainActivity: User accepted the in-app update")
                    mainActivityViewModel.onUpdateFlowCompleted()
                }
                Activity.RESULT_CANCELED -> {
                    Timber.i("MainActivity: User dismissed the in-app update dialog")
                    mainActivityViewModel.onUpdateFlowDismissed()
                }
                else -> {
                    Timber.w("MainActivity: In-app update failed with result code: $resultCode")
                    mainActivityViewModel.onUpdateFlowDismissed()
                }
            }
        }
    }

    // Permission launcher for multiple permissions
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        val allGranted = permissions.all { it.value }
        if (allGranted) {
            logHelper.i("MainActivity", "All permissions granted successfully")
        } else {
            val deniedPermissions = permissions.filter { !it.value }
            logHelper.w("MainActivity", "Some permissions denied: ${deniedPermissions.keys}")
        }
        Timber.d("Permissions request result: $allGranted - $permissions")
    }

    // Required permissions
    private val requiredPermissions = arrayOf<String>().let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            it
        } else {
            it
        }
    }

    companion object {
        @Volatile
        var pendingDeepLink: String? = null
        @Volatile
        var notificationDeepLink: String? = null
        @Volatile
        var isLaunchedFromNotification: Boolean = false
        @Volatile
        var pendingHomeFilter: String? = null
        @Volatile
        var pendingBottomNavTab: String? = null

        var lastNotificationId: String? = null

        // Whether the navigation bar draws over the content; null until detected
        @Volatile
        var isNavigationBarOverlay: Boolean? = null
        /**
         * Set by storePendingDeepLinkData and cleared to null only in processDeepLinkBackground's
         * finally block.
         */
        @Volatile
        var pendingIntentData: Intent? = null

        // Deep link handling flag to prevent duplicate processing
        @Volatile
        var deepLinkAlreadyProcessed: Boolean = false

        // Apple Sign-In callback support
        val pendingAppleCallbackUri = MutableStateFlow<Uri?>(null)

    }

    /**
     * This runs before Hilt injection, so the saved language is read straight from the preferences
     * file rather than through getPreferenceUseCase. A read failure falls back to the same empty
     * value as having no saved choice.
     */
    override fun attachBaseContext(newBase: Context) {
        // Apply locale wrapper if user has previously selected a language
        // This ensures app launches in their preferred language
        Timber.tag("LanguageChange").d("MainActivity.attachBaseContext: Reading saved language preference...")
        val savedLanguage = try {
            newBase.getSharedPreferences("gcloud_user_preferences", Context.MODE_PRIVATE)
                .getString("settings_app_language", "") ?: ""
        } catch (e: Exception) {
            Timber.tag("LanguageChange").e(e, "MainActivity.attachBaseContext: Failed to read saved language")
            ""
        }
        Timber.tag("LanguageChange").d("MainActivity.attachBaseContext: Found saved language: ${if (savedLanguage.isEmpty()) "System Default" else savedLanguage}")
        Timber.tag("LanguageChange").d("MainActivity.attachBaseContext: Wrapping context with locale...")
        // The locale wrapper has to be applied here, before the base context is attached.
        // Resources resolved later in onCreate then use the saved language.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, savedLanguage))
        Timber.tag("LanguageChange").i("MainActivity.attachBaseContext: Context wrapped successfully with locale: ${if (savedLanguage.isEmpty()) "System Default" else savedLanguage}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen BEFORE super.onCreate() for smooth transition
        installSplashScreen()

        // The splash screen is installed before this call; the splash screen library expects that
        // order.
        super.onCreate(savedInstanceState)

        logHelper.i("MainActivity", "App starting - onCreate called with Phase 2 optimizations")
        Log.d("MainActivity", "🚀 === MainActivity onCreate START ===")

        // ===============================
        // 🚀 COLD START CRITICAL LOGGING
        // ===============================
        Log.i("MainActivity", "🚀🚀🚀 COLD START DETECTED - onCreate called 🚀🚀🚀")
        Log.i("MainActivity", "🚀 Intent: ${getIntent()}")
        Log.i("MainActivity", "🚀 Intent data: ${intent?.data}")
        Log.i("MainActivity", "🚀 Intent action: ${intent?.action}")
        Log.i("MainActivity", "🚀 Intent extras keys: ${intent?.extras?.keySet()?.toList()}")
        Log.i("MainActivity", "🚀 Intent extras: ${intent?.extras?.keySet()?.map { key -> "$key = ${intent?.extras?.get(key)}" }}")

        // ===============================
        // 🚀 FCM LIFECYCLE LOGGING
        // ===============================
        Log.d("MainActivity", "🚀 Intent: ${getIntent()}")
        Log.d("MainActivity", "🚀 Intent Action: ${intent?.action}")
        Log.d("MainActivity", "🚀 Intent Data: ${intent?.data}")
        Log.d("MainActivity", "🚀 Intent Extras: ${intent?.extras?.keySet()?.map { key -> "$key = ${intent?.extras?.get(key)}" }}")

        // Reset the foreground service quota when the app is launched
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Gated to API 35 and above. The reason passed in the intent extra takes precedence
            // over the default text.
            val resetReason = intent?.getStringExtra("quota_reset_reason") ?: "app launched"
            serviceTimeMonitor.resetDailyUsage(resetReason)
            Timber.i("MainActivity: Reset foreground service quota on app launch (reason: $resetReason)")
        }

        logHelper.i("MainActivity", "Log system: 5MB files, max 4 files, Gmail-compatible")
        logHelper.i("MainActivity", "API logging active: All HTTP requests/responses will be logged with sensitive data masked")

        // Clean up any stale temp share files left over from a previous session
        cleanupTempShareFiles()

        // Setup logout listener
        setupLogoutListener()

        // Request permissions if needed
        requestPermissionsIfNeeded()

        // Check backup work status (minimal operation)
        checkBackupWorkStatus()

        // Store pending deep links and notification data for delayed processing
        storePendingDeepLinkData()

        // Check for Install Referrer on first launch
        handleInstallReferrerOnFirstLaunch()

        // Defer heavy operations for background processing
        deferHeavyOperations()

        Log.d("MainActivity", "🚀 === MainActivity onCreate END ===")

        // Log final state
        Log.d("MainActivity", "🚀 Final notification state after onCreate:")
        // These values do not yet reflect the current launch, because the coroutine started by
        // storePendingDeepLinkData has not run yet.
        Log.d("MainActivity", "🚀 - isLaunchedFromNotification: $isLaunchedFromNotification")
        Log.d("MainActivity", "🚀 - notificationDeepLink: $notificationDeepLink")

        // Check for fullscreen viewer request from notification
        Log.d("MainActivity", "🔍 About to call handleFullscreenViewerRequest with intent: ${getIntent()}")
        handleFullscreenViewerRequest(getIntent())

        // Log detailed notification state for debugging
        logNotificationState()

        setContent {
            GCloudTheme {
                MainContent()
            }
        }

        detectNavigationBarBehavior()
    }

    /**
     * The result lands in the process-wide isNavigationBarOverlay. It stays null until the posted
     * block runs, so readers must handle null.
     */
    private fun detectNavigationBarBehavior() {
        // Use a post to ensure the view hierarchy is fully laid out
        val rootView = findViewById<View>(android.R.id.content)!!
        // post defers the measurement until after the first layout pass. Before that pass the root
        // view height would be 0.
        rootView.post {
            try {
                val windowHeight: Int
                val appUsableHeight = rootView.height

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // API 30+
                    val windowMetrics = windowManager.currentWindowMetrics
                    windowHeight = windowMetrics.bounds.height()
                    val insets = windowMetrics.windowInsets
                    // navBarInset is only logged. The decision uses the height difference alone.
                    val navBarInset = insets.getInsetsIgnoringVisibility(android.view.WindowInsets.Type.navigationBars()).bottom

                    val heightDifference = windowHeight - appUsableHeight
                    // Example: window 2400 px and root view 2274 px give a difference of 126. That
                    // is over 100, so the result is solid. A difference of 100 or less gives
                    // overlay.
                    isNavigationBarOverlay = heightDifference <= 100 // 100px threshold: a small difference means overlay

                    Log.d("NavBarDetect", "=== NAVIGATION BAR BEHAVIOR DETECTION ===")
                    Log.d("NavBarDetect", "Device: ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}")
                    Log.d("NavBarDetect", "Android API: ${android.os.Build.VERSION.SDK_INT}")
                    Log.d("NavBarDetect", "Window Height: ${windowHeight}px")
                    Log.d("NavBarDetect", "Root View Height: ${appUsableHeight}px")
                    Log.d("NavBarDetect", "Height Difference: ${heightDifference}px")
                    Log.d("NavBarDetect", "Nav Bar Inset: ${navBarInset}px")
                    Log.d("NavBarDetect", "DETECTION RESULT: ${if (isNavigationBarOverlay == true) "OVERLAY (content draws under nav bar)" else "SOLID (nav bar takes dedicated space)"}")
                    Log.d("NavBarDetect", "=== END DETECTION ===")

                    Timber.d("NavBarDetect: isNavigationBarOverlay = $isNavigationBarOverlay")

                } else {
                    // For API < 30
                    @Suppress("DEPRECATION")
                    val displayMetrics = DisplayMetrics()
                    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
                    windowHeight = displayMetrics.heightPixels

                    val appDisplayMetrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(appDisplayMetrics)
                    val usableHeight = appDisplayMetrics.heightPixels

                    val heightDifference = windowHeight - usableHeight
                    // Example: real display 1920 px and app area 1794 px give 126, so the result
                    // is solid. Only a difference of 15 px or less counts as overlay.
                    isNavigationBarOverlay = heightDifference <= 15 // Almost no difference means overlay

                    Log.d("NavBarDetect", "=== NAVIGATION BAR BEHAVIOR DETECTION (API < 30) ===")
                    Log.d("NavBarDetect", "Device: ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}")
                    Log.d("NavBarDetect", "Android API: ${android.os.Build.VERSION.SDK_INT}")
                    Log.d("NavBarDetect", "Real Display Height: ${windowHeight}px")
                    Log.d("NavBarDetect", "App Usable Height: ${usableHeight}px")
                    Log.d("NavBarDetect", "Height Difference: ${heightDifference}px")
                    Log.d("NavBarDetect", "DETECTION RESULT: ${if (isNavigationBarOverlay == true) "OVERLAY (content draws under nav bar)" else "SOLID (nav bar takes dedicated space)"}")
                    Log.d("NavBarDetect", "=== END DETECTION ===")

                    Timber.d("NavBarDetect: isNavigationBarOverlay = $isNavigationBarOverlay")
                }
            } catch (e: Exception) {
                // Any failure leaves the flag true, which is the overlay layout.
                Log.e("NavBarDetect", "Error detecting navigation bar behavior", e)
                Timber.e(e, "Error detecting navigation bar behavior")
                // Default to overlay on error
                isNavigationBarOverlay = true
            }
        }
    }
    override fun onResume() {
        super.onResume()
        logHelper.d("MainActivity", "App resumed - onResume called")

        // Reset the foreground service quota when the app is resumed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // This reads the activity's current intent. A quota_reset_reason from the launch
            // intent is therefore reused on every resume until onNewIntent replaces it.
            val resetReason = intent?.getStringExtra("quota_reset_reason") ?: "app resumed"
            serviceTimeMonitor.resetDailyUsage(resetReason)
            Timber.d("MainActivity: Reset foreground service quota on app resume (reason: $resetReason)")
        }

        // Log detailed notification state on resume
        logNotificationState()

        // Check if we should show app open ad when returning from background
        lifecycleScope.launch(Dispatchers.IO) {
            // The delay is in lifecycleScope, so it is cancelled if the activity is destroyed
            // within that second. Pausing does not cancel it.
            delay(1000)
            withContext(Dispatchers.Main) {
                handleAppOpenAdOnResume()
            }
        }

        // Check backup worker status
        checkBackupWorkStatus()

        lifecycleScope.launch { checkForUpdatesOnResume() }

        // Force ViewModels to re-check service status when returning to app
        forceViewModelsToCheckService()

        // Smart connectivity refresh: Check network status without disrupting existing monitoring
        if (::networkConnectivityManager.isInitialized) {
            lifecycleScope.launch(Dispatchers.IO) {
                // The immediate check runs about 2.5 s after resume: 500 ms, then 2000 ms after
                // the refresh call.
                delay(500) // Small delay to let the UI settle
                networkConnectivityManager.refreshConnectivity()

                // Also trigger a background connectivity check to ensure we have the most current state
                delay(2000) // Give refresh a moment to complete
                networkConnectivityManager.checkConnectivityImmediately()
            }
        }
    }

    /**
     * Shows an App Open Ad on resume for authenticated free users
     */
    private fun handleAppOpenAdOnResume() {
        // The checks run cheapest first: ads config, then consent, then the timing rule in
        // adMobManager. Only when all three pass is the authentication lookup launched.
        try {
            // Don't proceed if ads are disabled (premium user)
            if (!AdsConfig.shouldShowAds()) {
                Timber.d("MainActivity: Ads disabled (premium user), skipping App Open Ad")
                return
            }

            // Don't proceed if consent hasn't been gathered yet
            if (!consentManager.canRequestAds()) {
                Timber.d("MainActivity: Cannot request ads (consent not gathered), skipping App Open Ad")
                return
            }

            // Check if ad can be shown based on timing logic
            if (!adMobManager.canShowAppOpenAd()) {
                Timber.d("MainActivity: App Open Ad timeout not reached (30s minimum), skipping")
                return
            }

            // Check authentication and try to show ad
            lifecycleScope.launch(Dispatchers.Main) {
                // This runs in lifecycleScope, so it is cancelled when the activity is
                // destroyed. Timeline: an immediate try, then a load, a try 2.5 s later and a
                // final try 1 s after that. That is about 3.5 s after the check, plus the 1 s wait
                // in onResume.
                try {
                    // Only show ads to authenticated free users
                    val isAuthenticated = authRepository.isAuthenticated()
                    if (!isAuthenticated) {
                        Timber.d("MainActivity: User not authenticated, skipping App Open Ad")
                        return@launch
                    }

                    Timber.d("MainActivity: 📱 App resumed for authenticated free user - checking for App Open Ad")

                    // Try to show current loaded app open ad
                    val shown = adMobManager.showAppOpenAdIfAvailable(this@MainActivity) {
                        Timber.d("MainActivity: App Open Ad dismissed from resume event (immediate)")
                    }

                    if (shown) {
                        Timber.d("MainActivity: ✅ App Open Ad shown immediately on resume")
                        return@launch
                    }

                    // If no ad currently loaded, load and show after loading
                    Timber.d("MainActivity: No immediate ad available, loading new App Open Ad")
                    // The load result is not awaited. The following showAppOpenAdIfAvailable calls
                    // only succeed if loading finished within the delays.
                    adMobManager.loadAppOpenAd(this@MainActivity)

                    // Give the ad a moment to load
                    delay(2500)

                    // Try to show the newly loaded ad
                    val newAdShown = adMobManager.showAppOpenAdIfAvailable(this@MainActivity) {
                        Timber.d("MainActivity: App Open Ad dismissed from resume event")
                    }

                    if (newAdShown) {
                        Timber.d("MainActivity: ✅ App Open Ad shown successfully on resume")
                    } else {
                        Timber.d("MainActivity: ❌ App Open Ad not available to show on resume")

                        // Try one more time after additional delay
                        delay(1000)
                        val finalAttempt = adMobManager.showAppOpenAdIfAvailable(this@MainActivity) {
                            Timber.d("MainActivity: App Open Ad dismissed from resume event (2nd attempt)")
                        }

                        if (finalAttempt) {
                            Timber.d("MainActivity: ✅ App Open Ad shown successfully on resume (2nd attempt)")
                        } else {
                            Timber.d("MainActivity: ❌ App Open Ad still not available (2nd attempt)")
                        }
                    }

                } catch (e: Exception) {
                    Timber.e(e, "MainActivity: Error handling App Open Ad on resume")
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "MainActivity: Error in handleAppOpenAdOnResume")
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)

        // Check if UI mode changed (which includes theme changes)
        val currentUiMode = newConfig.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
        // This compares against UNDEFINED, not against the previous mode. Any handled
        // configuration change while night mode is defined restarts monitoring.
        if (currentUiMode != android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED) {
            Timber.d("Configuration changed: UI mode changed (possibly theme change)")

            if (::networkConnectivityManager.isInitialized) {
                // Log current network status before restart
                val statusBefore = networkConnectivityManager.getDetailedConnectivityStatus()
                Timber.d("Network status before restart: $statusBefore")

                // Restart network monitoring to handle theme/config changes
                CoroutineScope(Dispatchers.IO).launch {
                    // The restart runs in a standalone IO scope. The status logged 1 s later on
                    // the main looper may come before or after the restart finishes.
                    networkConnectivityManager.restartMonitoring()
                }

                // Log network status after restart
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    val statusAfter = networkConnectivityManager.getDetailedConnectivityStatus()
                    Timber.d("Network status after restart: $statusAfter")
                }, 1000) // Give monitoring a moment to restart
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Reset App Open Ad session flag when the user closes the app
        if (isFinishing) {
            Timber.d("[AppOpenAd] MainActivity: User closing app (isFinishing=true), resetting ad session flag")
            adMobManager.resetAppOpenAdSessionFlag()
        }

        // Stop smart network monitoring on app destroy
        if (::networkConnectivityManager.isInitialized) {
            // This runs on every destroy, recreation included.
            networkConnectivityManager.stopMonitoring()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // ===============================
        // 🚀 FCM INTENT LOGGING
        // ===============================
        Log.i("MainActivity", "🔄🔄🔄 onNewIntent CALLED! 🔄🔄🔄")
        Log.i("MainActivity", "🔄 Intent: $intent")
        Log.i("MainActivity", "🔄 Intent data: ${intent.data}")
        Log.i("MainActivity", "🔄 Intent action: ${intent.action}")
        Log.i("MainActivity", "🔄 Intent extras keys: ${intent.extras?.keySet()?.toList()}")
        Log.i("MainActivity", "🔄 Intent extras: ${intent.extras?.keySet()?.map { "$it = ${intent.extras?.get(it)}" }}")
        Timber.i("MainActivity: 🔄🔄🔄 onNewIntent CALLED! 🔄🔄🔄")
        Timber.i("MainActivity: 🔄 Intent: $intent")

        // Must come before handleInitialDeepLink, which reads getIntent() rather than the
        // parameter.
        setIntent(intent)

        // Check if this is a normal launcher intent - skip deep link processing
        val isLauncherIntent = intent.action == Intent.ACTION_MAIN &&
                intent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true &&
                intent.data == null &&
                intent.extras?.getString("fcm_launched_from_notification") != "true"

        // A missing fcm_launched_from_notification extra gives null, which is not "true". A plain
        // launcher tap therefore skips deep link handling.
        if (isLauncherIntent) {
            Log.i("MainActivity", "🚀 Normal launcher intent detected - skipping deep link processing")
            Timber.i("MainActivity: Normal launcher intent detected - skipping deep link processing")
        } else {
            // Reset the processing flag to allow new intents to be processed
            deepLinkAlreadyProcessed = false
            // Only non-launcher intents clear the flag and are routed with isFromNewIntent = true.
            // That makes links go straight to deepLinkViewModel instead of the cold-start fields.
            Log.d("MainActivity", "🔓 Reset deep link processing flag for new intent")

            // Handle new deep link if app is already running
            lifecycleScope.launch(Dispatchers.Main) {
                handleInitialDeepLink(true) // Pass true to indicate this is from onNewIntent
            }
        }

        // Reset quota when new intent is received
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val resetReason = intent.getStringExtra("quota_reset_reason") ?: "new intent"
            serviceTimeMonitor.resetDailyUsage(resetReason)
            Timber.i("MainActivity: Reset foreground service quota on new intent (reason: $resetReason)")
        }

        // Check for fullscreen viewer request from notification
        handleFullscreenViewerRequest(intent)
    }

    /**
     * Detects notification or deep link launches and processes them for cold start navigation.
     */
    private fun storePendingDeepLinkData() {
        // Detection uses either a data URI or at least one message-style extra key: google.*,
        // gcm.*, fcm_*, from or collapse_key. Without either, nothing is stored.
        Log.d("MainActivity", "=== storePendingDeepLinkData START ===")
        Log.d("MainActivity", "Intent data: ${intent?.data}")

        // Check for notification immediately
        val hasDeepLink = intent?.data != null
        val hasExtras = intent?.extras?.keySet()?.any { key ->
            key.startsWith("google.") ||
            key.startsWith("gcm.") ||
            key == "from" ||
            key == "collapse_key" ||
            key.startsWith("fcm_") ||
            key == "fcm_launched_from_notification"
        } == true

        if (hasDeepLink || hasExtras) {
            Log.d("MainActivity", "📱 Notification detected - processing immediately for cold start navigation")
            // Process on the main thread for immediate state update
            lifecycleScope.launch(Dispatchers.Main) {
                // Dispatchers.Main always posts, so this block runs only after onCreate returns.
                // The state logged at the end of onCreate does not yet include the values set
                // here.
                handleInitialDeepLink(false) // Pass false to indicate this is cold start processing
                Log.d("MainActivity", "📱 Notification deep link processed: $notificationDeepLink")
                // Any launch with a data URI or a matching extra reaches this line, plain app
                // links included. isLaunchedFromNotification is set to true after
                // handleInitialDeepLink returns only when a notification extra is present.
                if (hasExtras) isLaunchedFromNotification = true
                // deferHeavyOperations reads this after its 2 s delay and replays it through
                // processDeepLinkBackground. That replay happens only while
                // deepLinkAlreadyProcessed is false.
                pendingIntentData = intent // Also store for background processing backup
                Log.d("MainActivity", "✅ Also stored intent data as backup")
            }
        }

        Log.d("MainActivity", "=== storePendingDeepLinkData END ===")
    }

    /**
     * Handle Install Referrer on First Launch
     * Detects family plan invites from Play Store installations
     * via the Install Referrer API
     */
    private fun handleInstallReferrerOnFirstLaunch() {
        // The preference defaults mean a fresh install reads isFirstLaunch = true and processed =
        // false. Only the first emission of each flow is used.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                Log.d("MainActivity", "🔍 === Install Referrer Check START ===")

                // Check if this is the first launch
                val isFirstLaunchFlow = getPreferenceUseCase("is_first_launch", true)
                val isFirstLaunch = isFirstLaunchFlow.first()

                // Check if referrer was already processed
                val referrerProcessedFlow = getPreferenceUseCase("install_referrer_processed", false)
                val referrerAlreadyProcessed = referrerProcessedFlow.first()

                Log.d("MainActivity", "🔍 Is first launch: $isFirstLaunch")
                Log.d("MainActivity", "🔍 Referrer already processed: $referrerAlreadyProcessed")

                // Only check for referral on first launch AND if not already processed
                if (!isFirstLaunch || referrerAlreadyProcessed) {
                    // This method never writes is_first_launch. It only skips once
                    // install_referrer_processed is true or another part of the app clears the
                    // first-launch flag.
                    Log.d("MainActivity", "⏭️ Not first launch or referrer already processed, skipping Install Referrer API")
                    return@launch
                }

                // FIRST LAUNCH: Call the Install Referrer API
                Log.d("MainActivity", "🎯 First launch detected - calling Install Referrer API")

                val referrer = com.obrono.gcloudbackup.util.InstallReferrerManager
                    .getInstallReferrer(this@MainActivity)

                Log.d("MainActivity", "📱 Install Referrer result: $referrer")

                if (referrer != null) {
                    // Check if referrer contains family invite code
                    val referralCode = com.obrono.gcloudbackup.util.InstallReferrerManager
                        .parseFamilyPlanReferralCode(referrer)

                    if (referralCode != null) {
                        Log.i("MainActivity", "✅ Family plan invite detected from Install Referrer: $referralCode")

                        // Process family invite on the main thread with the referral code
                        withContext(Dispatchers.Main) {
                            Log.d("MainActivity", "Processing family invite referral code: $referralCode")
                            storeFamilyReferralCode(referralCode)
                        }
                    } else {
                        Log.d("MainActivity", "⚠️ Install referrer is not a family invite: $referrer")
                    }
                }

                // Mark referrer as processed (regardless of result)
                setPreferenceUseCase("install_referrer_processed", true)
                // An exception skips the mark above. The referrer is then queried again on the
                // next launch while it still counts as first launch.
                Log.d("MainActivity", "✅ Install Referrer processing completed")
                Log.d("MainActivity", "🔍 === Install Referrer Check END ===")

            } catch (e: Exception) {
                Log.e("MainActivity", "❌ Error handling install referrer", e)
                Timber.e(e, "Failed to handle install referrer")
            }
        }
    }

    /**
     * Deferred background processing of the remaining startup work
     */
    private fun deferHeavyOperations() {
        Log.d("MainActivity", "=== deferHeavyOperations START ===")

        // Defer the rest of the initialization until after the UI is shown
        lifecycleScope.launch(Dispatchers.IO) {
            // Steps run in order: a 2 s delay, stuck-state cleanup and schedule check, pending
            // deep link replay, then AccountErrorManager. An exception in an earlier step skips
            // the rest.
            try {
                Log.d("MainActivity", "🔄 Starting background processing of deferred operations")

                // Check authentication status in background
                val isAuthenticated = authRepository.isAuthenticated()
                Log.d("MainActivity", "🔐 Auth check completed: $isAuthenticated")

                // isConnected may hold null. Only an explicit true counts as online.
                if (isAuthenticated && networkConnectivityManager.isConnected.value == true) {
                    if (AdsConfig.shouldShowAds()) {
                        Log.d("MainActivity", "📱 Free user + online: Ads will be handled by Loading screen if needed")
                    } else {
                        Log.d("MainActivity", "💰 Skipping ads: paid user")
                    }
                } else {
                    Log.d("MainActivity", "🌐 Skipping ads: offline=${networkConnectivityManager.isConnected.value != true} or not authenticated")
                }

                // Add a small delay to let the UI settle before processing MIUI states
                kotlinx.coroutines.delay(2000)

                // Clean up any stuck backup processes
                cleanupStuckBackupStates()

                // Process any pending intent data in background (but skip if already processed)
                pendingIntentData?.let { intentData ->
                    if (!deepLinkAlreadyProcessed) {
                        // The replay happens only while deepLinkAlreadyProcessed is false.
                        Log.d("MainActivity", "🔗 Processing stored deep link data in background as backup")
                        processDeepLinkBackground(intentData)
                    } else {
                        Log.d("MainActivity", "📱 Skipping background processing - deep link already processed")
                    }
                }

                // Initialize account error manager in background
                initializeAccountErrorManagerBackground()

            } catch (e: Exception) {
                Log.e("MainActivity", "❌ Error during background processing", e)
            }
        }

        Log.d("MainActivity", "=== deferHeavyOperations END ===")
    }

    /**
     * Processes a stored deep link intent in the background
     */
    private suspend fun processDeepLinkBackground(intentData: Intent) {
        // handleInitialDeepLink and logNotificationState read the activity's own intent, not a
        // parameter. The stored intent is swapped in for the call and restored in finally. While
        // swapped, any other reader of getIntent() sees intentData.
        withContext(Dispatchers.IO) {
            Log.d("MainActivity", "🔗 Processing deep link in background")

            // Store current intent to restore later
            val originalIntent = intent

            // Temporarily set the intent for processing
            setIntent(intentData)

            try {
                // false keeps the cold-start behaviour: the result is written to the companion
                // fields instead of going to deepLinkViewModel.
                handleInitialDeepLink(false) // Pass false to indicate this is cold start processing

                // Handle fullscreen viewer request
                handleFullscreenViewerRequest(intentData)

                withContext(Dispatchers.Main) {
                    Log.d("MainActivity", "✅ Background deep link processing completed")
                }
            } finally {
                // Always restore original intent
                setIntent(originalIntent)
                // Clear pending intent after processing
                pendingIntentData = null
            }
        }
    }

    /**
     * Initialize account error manager in background
     */
    private suspend fun initializeAccountErrorManagerBackground() {
        withContext(Dispatchers.IO) {
            Log.d("MainActivity", "🔄 Initializing AccountErrorManager in background")
            try {
                // Check if accountErrorManager is available
                if (this@MainActivity::accountErrorManager.isInitialized) {
                    accountErrorManager.initialize()
                    Log.d("MainActivity", "✅ AccountErrorManager initialized successfully")
                } else {
                    Log.d("MainActivity", "⚠️ AccountErrorManager not yet available, skipping initialization")
                }

            } catch (e: Exception) {
                Log.e("MainActivity", "❌ Error initializing AccountErrorManager", e)
            }
        }
    }


    /**
     * Handles deep links from notifications and app links using ViewModel
     */
    private suspend fun handleInitialDeepLink(isFromNewIntent: Boolean = false) {
        // This resets deepLinkAlreadyProcessed to false on every call, cold start and new intent
        // alike.
        Log.d("MainActivity", "=== handleInitialDeepLink START ===")
        Log.d("MainActivity", "isFromNewIntent: $isFromNewIntent")
        Log.d("MainActivity", "Intent data: ${intent?.data}")
        Log.d("MainActivity", "Intent extras: ${intent?.extras?.keySet()?.toList()}")

        // Reset deeplink processing flag for new notifications to allow processing
        deepLinkAlreadyProcessed = false
        Log.d("MainActivity", "🔓 Reset deepLinkAlreadyProcessed flag for new notification processing")

        // Check for FCM-related intent data
        val fcmExtrasCount = intent?.extras?.let { extras ->
            val fcmKeys = extras.keySet().filter { key ->
                key.startsWith("google.") ||
                key.startsWith("gcm.") ||
                key == "from" ||
                key == "collapse_key" ||
                key.startsWith("fcm_") ||
                key == "fcm_launched_from_notification"
            }
            Log.d("MainActivity", "FCM extras found: $fcmKeys")
            fcmKeys.size
        } ?: 0

        Log.d("MainActivity", "FCM extras count: $fcmExtrasCount")
        // A single matching extra key is enough to treat the intent as a notification launch.
        val isFromFcm = fcmExtrasCount > 0

        when {
            // Handle URI-based deep links from app links or FCM notifications
            intent?.data != null -> {
                Log.i("MainActivity", "App launched with URI deep link: ${intent?.data}")

                // Check for Apple Sign-In callback
                val uri = intent?.data
                // The host must match exactly and the path only by prefix. A match publishes the
                // URI on pendingAppleCallbackUri and skips all notification handling.
                if (uri?.host == "www.sample-host.example" && uri?.path?.startsWith("/apple-signin-callback") == true) {
                    Log.i("MainActivity", "✅ Apple Sign-In callback received: $uri")
                    pendingAppleCallbackUri.value = uri
                    return
                }

                if (isFromFcm) {
                    // This is an FCM notification with URI data
                    Log.i("MainActivity", "✅ App launched from FCM notification with URI deep link: ${intent?.data}")

                    // Try to determine if this is a promo notification by checking send_type
                    val sendType = intent?.extras?.getString("send_type")?.toIntOrNull()
                        ?: intent?.extras?.getString("fcm_send_type")?.toIntOrNull()
                    // If send_type is missing or not a number, fcm_send_type is tried next. Only
                    // the value 5 takes the details-page route.
                    val isPromoNotification = sendType == 5

                    Log.d("MainActivity", "📱 Send type from extras: $sendType")
                    Log.d("MainActivity", "📱 Available extras keys: ${intent?.extras?.keySet()?.toList()}")

                    val deepLink = if (isPromoNotification) {
                        // For promo notifications, use the notification details page
                        val notificationId = intent?.extras?.getString("notification_id")
                            ?: intent?.extras?.getString("id")
                            ?: intent?.extras?.getString("fcm_notification_id")
                            ?: System.currentTimeMillis().toString()
                        val detailsLink = "https://www.sample-host.example/notification-details?id=$notificationId"
                        Log.i("MainActivity", "🎁 Promotion notification detected, redirecting to details: $detailsLink")
                        detailsLink
                    } else {
                        // For other notification types, use the original URI
                        intent?.data.toString()
                    }
                    // Parse and store notification data
                    val notificationItem = parseNotificationItemFromIntent(intent)
                    notificationItem?.let {
                        NotificationSharedState.setSelectedNotification(it)
                        Log.d("MainActivity", "Stored NotificationItem in shared state: $it")
                    } ?: Log.w("MainActivity", "Failed to parse NotificationItem from FCM intent/extras")
                    // On cold start the link is only stored in notificationDeepLink for later
                    // navigation. For a new intent it goes to deepLinkViewModel on the main
                    // thread.
                    if (!isFromNewIntent) {
                        // Cold start - store for delayed processing and mark specifically as FCM notification
                        Log.i("MainActivity", "✅ Cold start - storing FCM deep link for delayed processing")
                        isLaunchedFromNotification = true
                        notificationDeepLink = deepLink
                    } else {
                        // App already running - process immediately via ViewModel
                        Log.i("MainActivity", "✅ App already running - processing FCM deep link immediately via ViewModel")
                        withContext(Dispatchers.Main) {
                            deepLinkViewModel.handleDeepLink(deepLink)
                        }
                    }
                    logHandleComplete()
                } else {
                    Log.i("MainActivity", "❌ App launched with regular URI deep link (not from notification)")
                    // Regular app link - check if we should store for delayed processing
                    if (!isFromNewIntent) {
                        // Cold start - store for delayed processing
                        Log.i("MainActivity", "✅ Cold start - storing regular deep link for delayed processing")
                        // Regular app links use pendingDeepLink, not notificationDeepLink, and do
                        // not set isLaunchedFromNotification here.
                        pendingDeepLink = intent?.data.toString()
                    } else {
                        // App already running - process immediately via ViewModel
                        Log.i("MainActivity", "✅ App already running - processing regular deep link immediately")
                        withContext(Dispatchers.Main) {
                            deepLinkViewModel.handleDeepLink(intent?.data.toString())
                        }
                    }
                    Log.i("MainActivity", "Regular deep link processing completed")
                }
                // Both URI paths return here, and so does the sign-in callback at 812.
                // lastNotificationId is therefore only updated for intents that carry no data URI.
                return
            }

            // Handle notifications with deep link parameters in intent extras
            else -> {
                val externalLink = intent?.extras?.getString("external_link")
                val sendTypeString = intent?.extras?.getString("send_type")
                val sendType = sendTypeString?.toIntOrNull()
                Log.d("MainActivity", "External link from extras: $externalLink")
                Log.d("MainActivity", "Send type from extras: $sendTypeString (parsed: $sendType)")

                if (isFromFcm) {
                    // Priority order is fcm_deep_link first, then external_link, then the link
                    // defined for the send_type's NotificationType. An empty string at any step
                    // counts as absent.
                    var deepLinkToProcess: String? = null

                    // PRIORITY LOGIC: Check permission notifications FIRST (fcm_deep_link)
                    val fcmDeepLink = intent?.extras?.getString("fcm_deep_link")
                    if (!fcmDeepLink.isNullOrEmpty()) {
                        deepLinkToProcess = fcmDeepLink
                        Log.i("MainActivity", "✅ Using fcm_deep_link from permission notification: $deepLinkToProcess")
                    }
                    // Next priority: regular notifications with external_link
                    else {
                        if (!externalLink.isNullOrEmpty()) {
                            // external_link is used directly as the deep link
                            deepLinkToProcess = externalLink
                            Log.i("MainActivity", "✅ Using external_link directly as deep link: $deepLinkToProcess")
                        } else {
                            // Check if app was launched from a notification with send_type
                            val notificationDefinition = com.obrono.gcloudbackup.domain.model.NotificationType.fromNotificationData(
                                externalLink = null, // external_link already checked above
                                sendType = sendType
                            )
                            if (notificationDefinition != com.obrono.gcloudbackup.domain.model.NotificationType.UNKNOWN) {
                                // For promo notifications, fill in the notification ID
                                val deepLink = if (sendType == 5 && notificationDefinition.deepLink.contains("{notificationId}")) {
                                    // This branch looks up "id" before "notification_id". The URI
                                    // branch at 829 checks them in the opposite order.
                                    val notificationId = intent?.extras?.getString("id")
                                        ?: intent?.extras?.getString("notification_id")
                                        ?: System.currentTimeMillis().toString()
                                    notificationDefinition.deepLink.replace("{notificationId}", notificationId)
                                } else {
                                    notificationDefinition.deepLink
                                }
                                deepLinkToProcess = deepLink
                            }
                        }
                    }

                    // A notification with no usable link still sets isLaunchedFromNotification. No
                    // link is stored, and no NotificationItem is parsed on this path.
                    if (deepLinkToProcess.isNullOrEmpty()) {
                        // App was launched from notification but no valid deep link - just bring app to foreground
                        Log.i("MainActivity", "⚠️ App launched from FCM notification without valid deep link data")
                        Log.i("MainActivity", "   - external_link: $externalLink")
                        Log.i("MainActivity", "   - send_type: $sendType")
                        // Store that the app was launched from notification
                        isLaunchedFromNotification = true
                        Log.i("MainActivity", "isLaunchedFromNotification set to: $isLaunchedFromNotification")
                    } else {
                        // Log additional context for debugging and family plan detection
                        Log.i("MainActivity", "✅ App launched from FCM notification with deep link: $deepLinkToProcess")
                        Log.i("MainActivity", "✅ Deep link source: ${if (externalLink != null) "external_link($externalLink)" else "send_type($sendType)"}")

                        // Special logging for family plan notifications
                        if (deepLinkToProcess.contains("/open-family-plan")) {
                            Log.i("MainActivity", "👨‍👩‍👧‍👦 FAMILY PLAN DEEP LINK DETECTED")
                            Log.i("MainActivity", "👨‍👩‍👧‍👦 Will navigate to appropriate screen based on user role")
                        }

                        // Parse and store notification data from FCM intent
                        val notificationItem = parseNotificationItemFromIntent(getIntent())
                        notificationItem?.let {
                            NotificationSharedState.setSelectedNotification(it)
                            Log.d("MainActivity", "Stored NotificationItem in shared state: $it")
                        } ?: Log.w("MainActivity", "Failed to parse NotificationItem from FCM intent/extras")

                        if (!isFromNewIntent) {
                            // Cold start - store for delayed processing and mark specifically as FCM notification
                            Log.i("MainActivity", "✅ Cold start - storing FCM deep link for delayed processing")
                            isLaunchedFromNotification = true
                            notificationDeepLink = deepLinkToProcess
                        } else {
                            // App already running - process immediately via ViewModel
                            Log.i("MainActivity", "✅ App already running - processing FCM deep link immediately via ViewModel")
                            withContext(Dispatchers.Main) {
                                // The lambda captures a var, so Kotlin cannot smart-cast it. The
                                // isNullOrEmpty check above guarantees it is non-empty here.
                                deepLinkViewModel.handleDeepLink(deepLinkToProcess!!)
                            }
                        }
                        logHandleComplete()
                    }
                }
            }
        }

        // Extract the notification ID from the deep link URI or the extras
        val notificationId = intent?.data?.getQueryParameter("id")
            ?: intent?.getStringExtra("id")
            ?: intent?.getStringExtra("notification_id")
        // The URI query parameter "id" wins, then the "id" extra, then "notification_id". If none
        // is present, the field is reset to null.
        lastNotificationId = notificationId
        Log.d("MainActivity", "Extracted notificationId: $notificationId")
        Log.d("MainActivity", "🔗 Deep link stored for Home screen processing (flag NOT set yet)")
        Log.d("MainActivity", "=== handleInitialDeepLink END ===")
        Log.d("MainActivity", "Final state - isLaunchedFromNotification: $isLaunchedFromNotification")
        Log.d("MainActivity", "Final state - notificationDeepLink: $notificationDeepLink")
        Log.d("MainActivity", "Final state - lastNotificationId: $lastNotificationId")
    }
    private fun logHandleComplete() {
        Log.i("MainActivity", "✅ Deep link processed for FCM notification")
        Log.i("MainActivity", "✅ isLaunchedFromNotification: $isLaunchedFromNotification, pendingDeepLink: $pendingDeepLink")
    }

    /**
     * -1 is the "absent" value for photo_id, so an extra of exactly -1 is treated as missing.
     */
    private fun handleFullscreenViewerRequest(intent: Intent?) {
        Log.d("MainActivity", "🔍 handleFullscreenViewerRequest called with intent: $intent")
        val shouldOpenFullscreen = intent?.getBooleanExtra("open_fullscreen_viewer", false) ?: false
        Log.d("MainActivity", "🔍 shouldOpenFullscreen: $shouldOpenFullscreen")

        if (shouldOpenFullscreen) {
            val photoId = intent?.getLongExtra("photo_id", -1L) ?: -1L
            Log.i("MainActivity", "Handling fullscreen viewer request for photoId: $photoId")
            if (photoId != -1L) {
                CoroutineScope(Dispatchers.IO).launch {
                    Timber.d("MainActivity: Fullscreen viewer requested for photoId: $photoId")
                }
            } else {
                Log.w("MainActivity", "Missing or invalid photo ID for fullscreen viewer request")
            }

        }
    }
    /**
     * Parse NotificationItem from FCM intent data or extras
     */
    private fun parseNotificationItemFromIntent(intent: Intent?): com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem? {
        // No extras means no item, even when the data URI carries an id.
        if (intent == null) return null

        val extras = intent.extras ?: return null

        Log.d("MainActivity", "🎁 === PARSING NOTIFICATION ITEM FROM INTENT ===")
        Log.d("MainActivity", "🎁 Intent data URI: ${intent.data}")
        Log.d("MainActivity", "🎁 Available extras keys: ${extras.keySet().toList()}")

        return try {
            // Try to get notification ID from intent data URI first, then extras
            val data = intent.data
            // The URI query id comes first, then the two extras. The current time in milliseconds
            // is the last resort, so the id is never null.
            val notificationId = (data?.getQueryParameter("id") ?: extras.getString("id") ?: extras.getString("notification_id") ?: System.currentTimeMillis().toString())
            val title = extras.getString("title") ?: ""
            val message = extras.getString("message") ?: ""
            val timestampStr = extras.getString("timestamp")
            // The fallback is in seconds, not milliseconds. A missing or non-numeric timestamp
            // such as "abc" becomes the current epoch second.
            val timestamp = timestampStr?.toLongOrNull() ?: (System.currentTimeMillis() / 1000)
            val imageUrl = extras.getString("icon_url") ?: ""

            // Get send_type and map to NotificationType
            val sendTypeString = extras.getString("send_type")
            val sendType = sendTypeString?.toIntOrNull()

            Log.d("MainActivity", "🎁 Notification ID: $notificationId")
            Log.d("MainActivity", "🎁 Title: $title")
            Log.d("MainActivity", "🎁 Message: $message")
            Log.d("MainActivity", "🎁 Send Type: $sendType")

            val notificationType = try {
                com.obrono.gcloudbackup.presentation.notifications.model.NotificationType.fromValue(sendType)
            } catch (e: Exception) {
                // Any failure while mapping send_type, including an unknown or null value, falls
                // back to OFFER.
                com.obrono.gcloudbackup.presentation.notifications.model.NotificationType.OFFER // default
            }

            // Extract dynamic_offer if present
            val dynamicOfferJson = extras.getString("dynamic_offer")
            if (dynamicOfferJson != null) {
                Log.d("MainActivity", "🎁 Dynamic Offer JSON found: ${dynamicOfferJson.take(200)}...")
            }

            val dynamicOffer = dynamicOfferJson?.let { jsonString ->
                try {
                    // org.json's opt* getters return "", 0 or false for missing keys, so a partial
                    // offer still builds. Malformed JSON gives a null offer but keeps the rest of
                    // the item.
                    val jsonObject = org.json.JSONObject(jsonString)
                    com.obrono.gcloudbackup.presentation.notifications.model.DynamicOffer(
                        offerImage = jsonObject.optString("OfferImage"),
                        offerDescription = jsonObject.optString("OfferDescription"),
                        offerFooterNote = jsonObject.optString("OfferFooterNote"),
                        buttonText = jsonObject.optString("ButtonText"),
                        offerTitle = jsonObject.optString("OfferTitle"),
                        validityPeriod = jsonObject.optLong("ValidityPeriod"),
                        planProductID = jsonObject.optString("PlanProductID"),
                        showCountDownTimer = jsonObject.optBoolean("ShowCountDownTimer"),
                        action = jsonObject.optInt("action"),
                        actionUrl = jsonObject.optString("actionUrl")
                    ).also {
                        Log.d("MainActivity", "🎁 Parsed Dynamic Offer:")
                        Log.d("MainActivity", "🎁   - Title: ${it.offerTitle}")
                        Log.d("MainActivity", "🎁   - Description: ${it.offerDescription}")
                        Log.d("MainActivity", "🎁   - Button: ${it.buttonText}")
                        Log.d("MainActivity", "🎁   - Action URL: ${it.actionUrl}")
                        Log.d("MainActivity", "🎁   - Validity: ${it.validityPeriod}")
                        Log.d("MainActivity", "🎁   - Show Timer: ${it.showCountDownTimer}")
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "🎁 Failed to parse dynamic offer JSON", e)
                    null
                }
            }

            // Extract external_link and user_id if present
            val externalLink = extras.getString("external_link")
            val userIdString = extras.getString("user_id")
            // A non-numeric user_id becomes null rather than failing the parse.
            val userId = userIdString?.toIntOrNull()

            // Compute ExternalLinkType based on external link
            val externalLinkType = com.obrono.gcloudbackup.presentation.notifications.model.ExternalLinkType.fromUrl(externalLink)

            com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem(
                id = notificationId,
                title = title,
                message = message,
                timestamp = timestamp,
                isRead = false,
                iconUrl = imageUrl,
                notificationType = notificationType,
                dynamicOffer = dynamicOffer,
                externalLink = externalLink,
                userId = userId,
                externalLinkType = externalLinkType
            )
        } catch (e: Exception) {
            // Any other exception drops the whole item. Callers then log a warning and leave the
            // shared state unchanged.
            null
        }
    }

    /**
     * Backup work status check - minimal blocking operations
     */
    private fun checkBackupWorkStatus() {
        // Run the status check in a coroutine
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val workManager = WorkManager.getInstance(this@MainActivity)
                // This checks only the unique work named "user_initiated_backup". .get() waits for
                // the WorkManager query to finish.
                val workInfos = workManager.getWorkInfosForUniqueWork("user_initiated_backup").get()

                // Only RUNNING counts. ENQUEUED or BLOCKED work is reported as not running.
                val isWorkerRunning = workInfos.any { workInfo ->
                    workInfo.state == androidx.work.WorkInfo.State.RUNNING
                }

                if (isWorkerRunning) {
                    logHelper.d("MainActivity", "BackupWorker is currently running")
                    Timber.d("BackupWorker is running")
                } else {
                    logHelper.d("MainActivity", "BackupWorker is not running")
                    Timber.d("BackupWorker is not running")
                }
            } catch (e: Exception) {
                logHelper.e("MainActivity", "Error checking backup worker status", e)
                Timber.e(e, "Error checking backup worker status")
            }
        }
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE places no cap on the list. Since API 26 this call only reports the
        // caller's own services.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    private fun requestPermissionsIfNeeded() {
        val permissionsToRequest = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

        // With an empty list, because nothing is declared or everything is granted, the launcher
        // is never started.
        if (permissionsToRequest.isNotEmpty()) {
            Timber.d("Requesting permissions: ${permissionsToRequest.joinToString()}")
            permissionLauncher.launch(permissionsToRequest)
        } else {
            Timber.d("All permissions already granted")
        }
    }

    /**
     * Send a broadcast to force all ViewModels to re-check the service status.
     */
    private fun forceViewModelsToCheckService() {
        // Send broadcast to trigger ViewModels to re-check service status
        val intent = Intent("com.obrono.gcloudbackup.CHECK_SERVICE_STATUS")
        // This is a plain broadcast with only an action string. Any receiver registered for that
        // action receives it.
        sendBroadcast(intent)
        Timber.d("Broadcast sent to force ViewModels to check service status")
    }

    /**
     * Deletes any files left in the cache directory from the previous session.
     */
    private fun cleanupTempShareFiles() {
        // This runs on every onCreate, including recreation. Any top-level file in the chosen
        // cache directory is removed then, not just files left by a previous process.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The external cache is preferred, with the internal cache as fallback when
                // external storage is unavailable.
                val shareDir = (getExternalCacheDir() ?: cacheDir)
                val files = shareDir.listFiles()
                if (files.isNullOrEmpty()) {
                    Timber.d("MainActivity: No temp cache files to clean up on startup")
                    return@launch
                }
                var deleted = 0
                var failed = 0
                files.forEach { file ->
                    try {
                        // Only top-level regular files are deleted. Subdirectories and their
                        // contents are kept.
                        if (file.exists() && file.isFile) {
                            if (file.delete()) deleted++ else failed++
                        }
                    } catch (e: Exception) {
                        failed++
                        Timber.e(e, "Error cleaning up temp file: ${file.name}")
                    }
                }
                Timber.d("MainActivity: Temp cache cleanup on startup - $deleted deleted, $failed failed")
            } catch (e: Exception) {
                Timber.e(e, "MainActivity: Error during startup temp cache cleanup: ${e.message}")
            }
        }
    }

    private fun setupLogoutListener() {
        lifecycleScope.launch {
            // collect runs until lifecycleScope is cancelled at destroy.
            logoutEventBus.events.collect(LogoutEventCollector(this@MainActivity))
        }
    }
    
    internal fun showSessionExpiredNotification() {
        try {
            // Create notification channel
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            
            // Create a high-priority channel for session expired notifications
            val channelId = "session_expired_channel"
            // NotificationChannel requires API 26. Creating a channel that already exists with the
            // same id does not reset the user's settings for it.
            val channel = NotificationChannel(
                channelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Session notifications"
                enableVibration(true)
                setShowBadge(true)
            }
            
            notificationManager.createNotificationChannel(channel)
            
            // Create intent to open the app
            val intent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK replaces the whole existing task with a fresh
                // MainActivity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            
            // FLAG_IMMUTABLE is required for PendingIntents from API 31. Request code 0 with
            // UPDATE_CURRENT reuses and updates the same PendingIntent each time.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Build notification
            val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification_gcloud)
                .setContentTitle(getString(R.string.notification_auto_logout_title))
                .setContentText(getString(R.string.notification_auto_logout_message))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.notification_auto_logout_message))
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()
            
            // The fixed id 9999 means a repeated session-expired notice replaces the previous one
            // instead of stacking.
            notificationManager.notify(9999, notification)
            
            Timber.d("MainActivity: Session expired notification shown")
        } catch (e: Exception) {
            Timber.e(e, "MainActivity: Failed to show session expired notification")
        }
    }

    /**
     * Log detailed notification state for debugging purposes
     */
    private fun logNotificationState() {
        Log.d("MainActivity", "🔍 === Notification State Debug ===")
        Log.d("MainActivity", "🔍 isLaunchedFromNotification: $isLaunchedFromNotification")
        Log.d("MainActivity", "🔍 notificationDeepLink: $notificationDeepLink")
        Log.d("MainActivity", "🔍 pendingDeepLink: $pendingDeepLink")
        Log.d("MainActivity", "🔍 Current Intent: ${getIntent()}")
        Log.d("MainActivity", "🔍 Current Intent Data: ${intent?.data}")
        Log.d("MainActivity", "🔍 Current Intent Action: ${intent?.action}")
        Log.d("MainActivity", "🔍 Current Intent Extras: ${intent?.extras?.keySet()?.map { key -> "$key = ${getIntent().extras?.get(key)}" }}")
        Log.d("MainActivity", "🔍 ================================")
    }

    /**
     * Clean up any stuck backup states from MIUI process kills
     * Let existing smart backup system handle scheduling
     */
    private suspend fun cleanupStuckBackupStates() {
        try {
            Log.d("MainActivity", "🔧 MIUI FIX: Checking for stuck backup states")

            // Check if there are actually running backup workers
            val workInfos = WorkManager.getInstance(this).getWorkInfosByTag("chained_backup").get()
            // Queued work counts as active here, unlike checkBackupWorkStatus. This query goes by
            // the tag "chained_backup" rather than a unique work name.
            val hasActualRunningBackups = workInfos.any {
                it.state == androidx.work.WorkInfo.State.RUNNING ||
                it.state == androidx.work.WorkInfo.State.ENQUEUED
            }

            // Clean up only if service is active but no actual backups running
            if (BackupServiceManager.isServiceActive() && !hasActualRunningBackups) {
                Log.w("MainActivity", "⚠️ MIUI FIX: Found stuck backup flag - resetting")
                // The reset happens only when the service flag says active and no tagged work is
                // running or queued.
                backupServiceManager.forceResetServiceState()
                logHelper.w("MainActivity", "Reset stuck backup flag from MIUI process kill")
            }

            // Let existing backup system handle scheduling AFTER cleanup
            withContext(Dispatchers.Main) {
                // The schedule check runs after any reset, on the main thread. It is skipped if
                // the WorkManager query throws.
                hybridScheduler.validateAndFixSmartBackupSchedule()
            }

            Log.d("MainActivity", "✅ MIUI FIX: Backup state cleanup completed")

        } catch (e: Exception) {
            Log.e("MainActivity", "❌ MIUI FIX: Error during backup state cleanup", e)
            logHelper.e("MainActivity", "Failed to clean up backup states", e)
            // Don't fail app launch if cleanup fails
        }
    }

    /**
     * Initialize UMP consent management.
     * If ads are disabled (premium users), this does nothing.
     */
    private fun initializeConsent() {
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("MainActivity: Ads disabled, skipping consent initialization")
            return
        }

        Timber.d("MainActivity: Initializing UMP consent")
        // AdMob initialization and metaTrackingManager are enabled only inside this callback,
        // after consent is resolved.
        consentManager.initialize(this) {
            // Consent gathered or determined not needed
            Timber.d("MainActivity: Consent gathered or determined not needed")

            // Now initialize AdMob (after consent is handled)
            (application as? GCloudApp)?.initializeAdMobWithConsent()

            val metaTrackingAllowed = consentManager.isMetaTrackingAllowed(applicationContext)
            // Tracking stays disabled unless consent explicitly allows it.
            if (metaTrackingAllowed) {
                metaTrackingManager.enableAfterConsent(applicationContext)
            } else {
                Timber.d("MainActivity: consent does not permit Meta App Events, leaving it disabled")
            }
        }
    }

    /**
     * The app's content: navigation and its overlays.
     */
    @Composable
    private fun MainContent() {
        MainActivityContent(this)
    }
}
