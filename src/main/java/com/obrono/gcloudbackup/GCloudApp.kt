/*
 * Starts up the application process and exposes hooks that activities and WorkManager call into
 * later. Hilt injects the fields inside super.onCreate(). After that, onCreate installs crash
 * handling, starts Firebase and the companion G9Application start-up, and then fires a run of
 * independent start-up jobs. Some of these jobs run inline on the main thread; the rest are
 * launched as IO coroutines, several after staggered delays. The companion holds a per-process
 * first-launch flag that other code either reads or consumes. Consent, ad setup, memory trimming
 * and termination are handled by the public methods and overrides further down.
 */
package com.obrono.gcloudbackup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obrono.gcloudbackup.ai.model.AIModelManager
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.ConsentManager
import com.obrono.gcloudbackup.application.MetaTrackingManager
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.repository.FileRepositoryImpl
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.ResetThisRunPreferencesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.managers.store_purchase_manager.PurchaseWorkManager
import com.obrono.gcloudbackup.migration.HybridMigrationManager
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import com.obrono.gcloudbackup.util.AlarmPermissionNotificationHelper
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.FileLoggingTree
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.WorkManagerHelper
import com.obrono.gcloudbackup.worker.AppInitializationWorker
import com.obrono.gcloudbackup.worker.isInitializationNeeded
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@HiltAndroidApp(Application::class)
class GCloudApp : Hilt_GCloudApp(), Configuration.Provider {

    /**
     * Handed to WorkManager through workManagerConfiguration, so workers are created by Hilt with
     * their own dependencies injected.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * Returns a flow per key with a default value. onCreate takes one value from it with first(),
     * both for the app language and for the initialization version.
     */
    @Inject
    lateinit var getPreferenceUseCase: GetPreferenceUseCase

    /**
     * This repository and userInfoCacheRepository are also copied into static AdsConfig fields
     * during onCreate, so AdsConfig uses the same instances.
     */
    @Inject
    lateinit var userDataRepository: UserDataRepository

    @Inject
    lateinit var userInfoCacheRepository: UserInfoCacheRepository

    @Inject
    lateinit var adMobManager: AdMobManager

    @Inject
    lateinit var consentManager: ConsentManager

    @Inject
    lateinit var metaTrackingManager: MetaTrackingManager

    /**
     * Planted into Timber partway through onCreate, so log calls made before that point do not
     * reach it.
     */
    @Inject
    lateinit var fileLoggingTree: FileLoggingTree

    @Inject
    lateinit var logHelper: LogHelper

    @Inject
    lateinit var aiModelManager: AIModelManager

    @Inject
    lateinit var hybridMigrationManager: HybridMigrationManager

    @Inject
    lateinit var checkFlutterLoginUseCase: com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase

    @Inject
    lateinit var resetThisRunPreferencesUseCase: ResetThisRunPreferencesUseCase

    @Inject
    lateinit var networkConnectivityManager: NetworkConnectivityManager

    /**
     * Only used for start-up diagnostics. When it is a FileRepositoryImpl, its private userFileDao
     * field is read by reflection.
     */
    @Inject
    lateinit var fileRepository: FileRepository

    @Inject
    lateinit var deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase

    /**
     * Works with purchaseWorkManager in the start-up retry: this repository supplies the retryable
     * purchases, and purchaseWorkManager reports and enqueues work keyed by purchase token.
     */
    @Inject
    lateinit var pendingPurchaseRepository: PendingPurchaseRepository

    @Inject
    lateinit var purchaseWorkManager: PurchaseWorkManager

    /**
     * Started in onCreate and stopped in cleanupOnAppTermination. It is also asked to clear backup
     * notifications three seconds after start-up and again at termination.
     */
    @Inject
    lateinit var notificationWatchdog: com.obrono.gcloudbackup.util.NotificationWatchdog

    /**
     * Queried once at start-up, so notifications are cleared only when no user, smart or scheduled
     * backup reports that it is running.
     */
    @Inject
    lateinit var hybridBackupScheduler: HybridBackupScheduler

    @Inject
    lateinit var workManagerHelper: WorkManagerHelper

    // Alarm permission notification components - lazy initialization
    val notificationHelper: AlarmPermissionNotificationHelper by lazy {
        // Created on first access rather than in onCreate, with the Application as its context,
        // and then reused for the rest of the process lifetime.
        AlarmPermissionNotificationHelper(this)
    }

    /**
     * Reading this property also initializes notificationHelper, because that helper is passed to
     * the constructor; both stay single shared instances.
     */
    val alarmManagerHelper: AlarmManagerHelper by lazy {
        AlarmManagerHelper(this, notificationHelper)
    }

    // Whether this is the first launch of the app process (not returning from background)
    companion object {
        @Volatile
        private var processFirstLaunch = true

        /**
         * Check if this is the first launch of the app process and mark it as consumed.
         * This ensures the flag is only true once per process lifetime, even with activity recreations.
         * Returns true only on the first call after process start.
         */
        fun consumeProcessFirstLaunch(): Boolean {
            // Shares the flag with isProcessFirstLaunch, so once this call clears it, every
            // non-consuming reader in the process also sees false.
            if (processFirstLaunch) {
                processFirstLaunch = false
                Timber.d("GCloudApp: Process first launch consumed (app started from terminated state)")
                return true
            }
            return false
        }

        /**
         * Check if this is the first launch of the app process WITHOUT consuming the flag.
         * Use this for checks that should not mark the launch as consumed.
         */
        fun isProcessFirstLaunch(): Boolean {
            // Read-only check. logDatabaseStateAtStartup includes this value, so its output
            // depends on whether an activity consumed the flag during the one-second delay before
            // that log runs.
            return processFirstLaunch
        }
    }

    override fun onCreate() {
        // Must come first: the Hilt base class injects the fields here, and nearly every step
        // below dereferences them.
        super.onCreate()

        // 🚨 CRITICAL: Install global crash handler FIRST - before any other initialization
        // This catches and logs any crashes that occur during app startup
        com.obrono.gcloudbackup.util.GlobalCrashHandler(logHelper, this).initialize()
        // Runs right after the crash handler is set up but before Timber.plant(fileLoggingTree),
        // so this line is not written by the file tree.
        Timber.d("GCloudApp: onCreate() - Process started from terminated state, processFirstLaunch = $processFirstLaunch")

        // Initialize Firebase
        FirebaseApp.initializeApp(this)

        // Installs a global crash handler that filters out
        // ForegroundServiceDidNotStartInTimeException crashes on Android 12+.
        installForegroundServiceTimeoutFilter()

        // Explicitly initialize Firebase Analytics to ensure it's ready
        Firebase.analytics

        // Initialize centralized error handling
        ErrorHandler.initialize(this)

        // The older "intelli" generation's start-up (its own Application, G9Application), run on this one
        com.obrono.intelli.entities.G9Application.startWith(this)

        // Initialize locale to match last saved preference
        GlobalScope.launch(Dispatchers.IO) {
            // Runs on GlobalScope, so it is tied to no component. Any error from reading, syncing
            // or applying the language is logged here and never aborts onCreate.
            try {
                Timber.tag("LanguageChange").d("GCloudApp: Reading saved language preference...")

                // Suspends until the language preference emits its first value. An empty string is
                // the default and is logged as System Default.
                val savedLanguage = getPreferenceUseCase("settings_app_language", "").first()

                Timber.tag("LanguageChange").d("GCloudApp: Found saved language: ${savedLanguage.ifEmpty { "System Default" }}")

                // Also sync to SharedPreferences
                try {
                    // Mirrors the value into the gcloud_user_preferences SharedPreferences file
                    // under the same key. A failure here is logged, and the locale is still
                    // applied below.
                    val sharedPrefs = applicationContext.getSharedPreferences("gcloud_user_preferences", Context.MODE_PRIVATE)
                    sharedPrefs.edit()
                        .putString("settings_app_language", savedLanguage)
                        .apply()
                    Timber.tag("LanguageChange").d("GCloudApp: Synced language to SharedPreferences")
                } catch (e: Exception) {
                    Timber.tag("LanguageChange").e(e, "GCloudApp: Failed to sync to SharedPreferences")
                }

                // Apply locale change on main thread
                withContext(Dispatchers.Main) {
                    // Switches to the main thread before applying. An empty language is passed
                    // through unchanged; only the label argument becomes System Default.
                    SavedLocaleApplier(this@GCloudApp, savedLanguage, savedLanguage.ifEmpty { "System Default" }).run()
                }
            } catch (e: Exception) {
                Timber.tag("LanguageChange").e(e, "GCloudApp: Failed to initialize locale")
            }
        }

        // Initialize AdsConfig with repositories
        AdsConfig.userDataRepository = userDataRepository
        // Both AdsConfig fields are assigned synchronously, right after injection and before any
        // activity is created, so ad code reading AdsConfig finds them already set.
        AdsConfig.userInfoCacheRepository = userInfoCacheRepository

        // onCreate does not wait for this sync, so early screens may read wifi_only or
        // low_battery_guard before the sync has written them.
        GlobalScope.launch(Dispatchers.IO) {
            // Sync wifi_only and low_battery_guard preferences from Web SettingsJson
            com.obrono.gcloudbackup.domain.usecase.preferences.SyncUserSettingsUseCase(userDataRepository, getPreferenceUseCase).invoke()
        }

        // Settings and defaults are applied asynchronously and no fetch is started here. Until
        // values are fetched and activated, reads return the defaults below, and fetched results
        // are reused for at least 3600 seconds between fetch requests.
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600 // 1 hour
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The version default is a String and the path limit is a Long, so readers need the
        // matching getter type for each key.
        remoteConfig.setDefaultsAsync(
            mapOf(
                "latest_app_version_android" to "1",
                "backup_max_path_chars" to 252L
            )
        )

        // Plant FileLoggingTree for file logging
        Timber.plant(fileLoggingTree)
        // From this point on, log calls also reach the file tree.
        logHelper.i("GCloudApp", "Application starting - Timber file logging initialized")

        // Cleanup any remaining temp files on app start
        try {
            // Runs synchronously on the main thread before onCreate continues. A failure is logged
            // and start-up carries on.
            deleteLocalFilesOnlyUseCase.cleanupTempFilesOnAppStart()
            Timber.d("GCloudApp: Temp file cleanup completed on app start")
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error during app start temp file cleanup")
        }

        // Initialize network connectivity monitoring
        Timber.d("GCloudApp: Initializing network connectivity manager")

        // Just log the initial status
        if (::networkConnectivityManager.isInitialized) {
            // The guard only checks that Hilt assigned the field. The status is logged here; this
            // call does not start or restart monitoring.
            val initialStatus = networkConnectivityManager.getDetailedConnectivityStatus()
            Timber.d("GCloudApp: Initial network status: $initialStatus")
        }

        // Enqueue FCM token update work
        try {
            // A thrown exception while scheduling is logged and does not stop the remaining
            // start-up steps.
            workManagerHelper.startFcmTokenUpdate()
            Timber.d("GCloudApp: FCM token update work scheduled successfully")
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error scheduling FCM token update work")
        }

        // Reset THIS_RUN scoped preferences on app start
        try {
            // The surrounding try only catches errors from creating or launching the scope.
            // Failures inside the coroutine go to the CoroutineExceptionHandler, which logs the
            // same message.
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Timber.e(e, "GCloudApp: Error resetting THIS_RUN preferences") }).launch {
                resetThisRunPreferencesUseCase()
                Timber.d("GCloudApp: THIS_RUN preferences reset successfully")
            }
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error resetting THIS_RUN preferences")
        }

        // Enqueue app initialization worker if initialization is needed
        try {
            // Uses the same error routing as the reset above: the handler logs failures from
            // either the preference read or the enqueue.
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Timber.e(e, "GCloudApp: Error enqueueing initialization worker") }).launch {
                // isInitializationNeeded decides from stored preferences. When it returns false,
                // the stored app_initialization_version (default 0) is logged instead.
                if (isInitializationNeeded(getPreferenceUseCase)) {
                    Timber.d("GCloudApp: Enqueueing app initialization worker")
                    // Runs expedited when quota allows. If the app is out of expedited quota, the
                    // request runs as ordinary work instead of being rejected.
                    val initRequest = OneTimeWorkRequest.Builder(AppInitializationWorker::class.java)
                        .setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build()

                    // Uses the unique name app_initialization with KEEP. If a request under that
                    // name is still enqueued or running, this new one is dropped, so repeated
                    // launches do not stack initialization workers.
                    WorkManager.getInstance(this@GCloudApp).enqueueUniqueWork(
                        "app_initialization",
                        ExistingWorkPolicy.KEEP,
                        initRequest
                    )
                    Timber.d("GCloudApp: Initialization worker enqueued successfully")
                } else {
                    val currentVersion = getPreferenceUseCase("app_initialization_version", 0).first()
                    Timber.d("GCloudApp: Initialization already complete (version $currentVersion)")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error enqueueing initialization worker")
        }

        // Log database state at startup
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Waits one second before reading counts. This scope has no exception handler, so
                // this inner try/catch is its only error handling.
                delay(1000)
                logDatabaseStateAtStartup()
            } catch (e: Exception) {
                Timber.e(e, "GCloudApp: Error logging database state at startup")
            }
        }

        // Start notification watchdog
        try {
            // Started synchronously here. The orphaned-notification step below calls this same
            // watchdog's clearing method after its own three-second delay.
            notificationWatchdog.start()
            Timber.d("GCloudApp: Notification watchdog started")
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error starting notification watchdog")
        }

        // Clear any orphaned notifications on app startup (after a delay)
        try {
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Timber.e(e, "GCloudApp: Error clearing orphaned notifications") }).launch {
                // Start-up delays are each measured from their own launch in onCreate: database
                // log at 1 s, purchase retry at 2 s, and this notification check at 3 s.
                delay(3000)
                // Check if any backups are actually running before clearing
                val backupStatus = hybridBackupScheduler.getBackupStatus()
                // All three running flags must be false. If any backup reports running, its
                // notifications are left in place.
                if (!backupStatus.isUserBackupRunning &&
                    !backupStatus.isSmartBackupRunning &&
                    !backupStatus.isScheduledBackupRunning
                ) {
                    notificationWatchdog.forceClearAllBackupNotifications()
                    Timber.d("GCloudApp: Cleared any orphaned notifications on startup")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error clearing orphaned notifications")
        }

        // Retry pending purchases on app startup
        try {
            // The outer try only covers launching the coroutine. The inner try/catch around the
            // body logs any failure in the lookup or in enqueueing.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    delay(2000)

                    // Asks the repository for the purchases it treats as retryable with maxRetries
                    // = 10; the filtering itself happens inside the repository.
                    val retryablePurchases = pendingPurchaseRepository.getRetryablePurchases(maxRetries = 10)

                    if (retryablePurchases.isNotEmpty()) {
                        Timber.i("GCloudApp: Found ${retryablePurchases.size} pending purchases to retry")

                        // Purchases are checked and enqueued one after another inside this single
                        // coroutine. An exception on one purchase ends the loop for the rest and
                        // is caught by the inner catch.
                        retryablePurchases.forEach { pendingPurchase ->
                            // Check if work already exists for this purchase
                            val workState = purchaseWorkManager.getPurchaseWorkStatus(pendingPurchase.purchaseToken)

                            // Because && binds tighter than ||, work is enqueued when there is no
                            // record (null) or when the state is anything but ENQUEUED or RUNNING.
                            // For example, a token whose last work SUCCEEDED, FAILED or was
                            // CANCELLED is submitted again, while a RUNNING one is skipped.
                            if (workState == null || workState != androidx.work.WorkInfo.State.ENQUEUED &&
                                workState != androidx.work.WorkInfo.State.RUNNING) {

                                Timber.d("GCloudApp: Enqueueing retry for purchase token: ${pendingPurchase.purchaseToken} (existing state: $workState)")
                                purchaseWorkManager.enqueuePurchaseSubmission(
                                    pendingPurchase.purchaseToken,
                                    pendingPurchase.retryCount
                                )
                            } else {
                                Timber.d("GCloudApp: Work already scheduled for purchase token: ${pendingPurchase.purchaseToken} (state: $workState), skipping")
                            }
                        }

                        Timber.i("GCloudApp: All pending purchases processed")
                    } else {
                        Timber.d("GCloudApp: No pending purchases to retry")
                    }
                } catch (e: Exception) {
                    Timber.e(e, "GCloudApp: Error retrying pending purchases")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error initializing pending purchase retry")
        }

        Timber.d("GCloudApp: Application initialized (AI model download deferred until after login)")
    }

    /**
     * Install a process-wide uncaught exception handler that suppresses
     * ForegroundServiceDidNotStartInTimeException on Android 12+ and
     * delegates every other exception to the previous default handler.
     */
    private fun installForegroundServiceTimeoutFilter() {
        // Captured once, at install time, after GlobalCrashHandler.initialize has run. Whatever
        // default handler is in place at that moment becomes the delegate for every exception this
        // filter lets through.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Below API 31 (S) this check is skipped and every throwable is delegated. At API
                // 31 and above, the match is by simple class name as a string, so any class with
                // that simple name is filtered and the code needs no reference to the class
                // itself.
                val isFgsTimeout = throwable.javaClass.simpleName ==
                    "ForegroundServiceDidNotStartInTimeException"
                if (isFgsTimeout) {
                    Timber.e(throwable, "GCloudApp: Filtered ForegroundServiceDidNotStartInTimeException - process will be killed by OS")
                    // Returning here skips the delegate, so the earlier handler never sees this
                    // exception.
                    return@setDefaultUncaughtExceptionHandler
                }
            }
            // Not our exception — delegate to the original handler
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Log database state at app startup for diagnostics
     */
    private suspend fun logDatabaseStateAtStartup() {
        try {
            // Counts are logged only when the injected repository is the concrete
            // FileRepositoryImpl. Any other implementation skips the counts but still reaches the
            // WorkManager and battery diagnostics below.
            val repository = fileRepository as? FileRepositoryImpl
            if (repository != null) {
                // Access the private DAO field through reflection
                val daoField = repository::class.java.getDeclaredField("userFileDao")
                daoField.isAccessible = true
                val dao = daoField.get(repository) as? UserFileDao

                if (dao != null) {
                    val totalCount = dao.getTotalFileCount()
                    val uploadedCount = dao.getUploadedFileCount()
                    val pendingCount = dao.getPendingFilesCount()
                    val emptyLocalPathCount = dao.getFilesWithEmptyLocalPath()

                    val calculatedTotal = uploadedCount + pendingCount
                    // Worked example: total 120, uploaded 100 and pending 5 give a calculated
                    // total of 105 and a discrepancy of 15.
                    val discrepancy = totalCount - calculatedTotal

                    Timber.d("""📊 DATABASE STATE [APP_STARTUP]:
                        |  Total files: $totalCount
                        |  Uploaded: $uploadedCount
                        |  Pending: $pendingCount
                        |  Empty localPath: $emptyLocalPathCount
                        |  Calculated (uploaded + pending): $calculatedTotal
                        |  Discrepancy: $discrepancy
                        |  Process first launch: ${isProcessFirstLaunch()}
                    """.trimMargin())

                    // Uses the absolute value, so a negative discrepancy (uploaded plus pending
                    // above the total) also warns once it passes 10. A discrepancy of 15 warns;
                    // one of 10 does not.
                    if (Math.abs(discrepancy) > 10) {
                        Timber.w("🚨 DATABASE DISCREPANCY: Found $discrepancy files that are neither uploaded nor pending!")
                    }
                }
            }

            // 🔍 DIAGNOSTIC: Log WorkManager state for debugging backup job issues
            logWorkManagerDiagnostics()

            // 🔍 DIAGNOSTIC: Log battery optimization status (critical for Samsung devices)
            logBatteryOptimizationStatus()
        } catch (e: Exception) {
            Timber.e(e, "Failed to log database state at startup")
        }
    }

    /**
     * Log WorkManager diagnostics for debugging smart backup scheduler issues
     */
    private fun logWorkManagerDiagnostics() {
        try {
            Timber.i("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
            Timber.i("║              WORKMANAGER DIAGNOSTICS [APP_STARTUP]               ║")
            Timber.i("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")

            // Reached from the IO coroutine, so the blocking Future.get calls below never run on
            // the main thread.
            val workManager = WorkManager.getInstance(this)

            // Query smart backup work with timeout protection
            val workInfos = try {
                // Each query blocks for at most three seconds. A timeout or any other error yields
                // an empty list, so the no-periodic-work warning below also prints when the query
                // itself failed.
                workManager.getWorkInfosForUniqueWork("smart_backup_periodic")
                    .get(3, java.util.concurrent.TimeUnit.SECONDS)
            } catch (e: Exception) {
                Timber.w("WorkManager: Timeout/error querying smart backup work: ${e.message}")
                emptyList()
            }

            // Query all smart backup related work
            val allSmartBackupWork = try {
                // Same three-second limit and empty-list fallback as above, this time for every
                // job carrying the smart_backup tag.
                workManager.getWorkInfosByTag("smart_backup")
                    .get(3, java.util.concurrent.TimeUnit.SECONDS)
            } catch (e: Exception) {
                Timber.w("WorkManager: Timeout/error querying tagged work: ${e.message}")
                emptyList()
            }

            Timber.i("📋 SMART BACKUP PERIODIC WORK:")
            if (workInfos.isEmpty()) {
                Timber.w("   ⚠️ NO PERIODIC WORK FOUND - Database may have been cleared!")
                Timber.w("   This can happen due to Samsung battery optimization or app force-stop")
            } else {
                workInfos.forEach { workInfo ->
                    val stopReasonText = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        try {
                            // WorkInfo.stopReason is only read on API 31 and above. Codes without
                            // a case are printed as CODE_ followed by the number, and a thrown
                            // error becomes its message text.
                            when (workInfo.stopReason) {
                                -512 -> "UNKNOWN"
                                -256 -> "NOT_STOPPED"
                                1 -> "CANCELLED_BY_APP"
                                2 -> "PREEMPT"
                                3 -> "TIMEOUT"
                                4 -> "DEVICE_STATE"
                                5 -> "BATTERY_NOT_LOW"
                                6 -> "CHARGING"
                                7 -> "CONNECTIVITY"
                                8 -> "DEVICE_IDLE"
                                9 -> "STORAGE_NOT_LOW"
                                10 -> "QUOTA_EXCEEDED"
                                11 -> "BACKGROUND_RESTRICTION"
                                12 -> "APP_STANDBY"
                                13 -> "USER"
                                14 -> "SYSTEM_PROCESSING"
                                15 -> "APP_LAUNCH_TIME_CHANGED"
                                else -> "CODE_${workInfo.stopReason}"
                            }
                        } catch (e: Exception) { "ERROR: ${e.message}" }
                    } else "N/A (API < 31)"

                    Timber.i("   Work ID: ${workInfo.id}")
                    Timber.i("   State: ${workInfo.state}")
                    Timber.i("   Tags: ${workInfo.tags}")
                    Timber.i("   Run Attempt: ${workInfo.runAttemptCount}")
                    Timber.i("   Stop Reason: $stopReasonText")
                }
            }

            Timber.i("📋 ALL TAGGED 'smart_backup' WORK:")
            if (allSmartBackupWork.isEmpty()) {
                Timber.w("   ⚠️ NO TAGGED WORK FOUND")
            } else {
                Timber.i("   Total tagged jobs: ${allSmartBackupWork.size}")
                // Groups the tagged jobs by WorkInfo.State and logs one count per state present;
                // states with no jobs are not listed.
                allSmartBackupWork.groupBy { it.state }.forEach { (state, jobs) ->
                    Timber.i("   - $state: ${jobs.size}")
                }
            }

            // Check WorkManager database file
            try {
                // Looks up WorkManager's own database file by name in the app's database
                // directory. The size uses integer division, so 1536 bytes logs as 1KB and
                // anything under 1024 bytes as 0KB.
                val dbFile = getDatabasePath("androidx.work.workdb")
                if (dbFile.exists()) {
                    val dbSizeKB = dbFile.length() / 1024
                    Timber.i("📁 WORKMANAGER DATABASE:")
                    Timber.i("   Path: ${dbFile.absolutePath}")
                    Timber.i("   Size: ${dbSizeKB}KB")
                    // Formatted with US locale rules in the device's default time zone.
                    Timber.i("   Last Modified: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(dbFile.lastModified()))}")
                } else {
                    Timber.w("📁 WORKMANAGER DATABASE: ⚠️ NOT FOUND - This is abnormal!")
                }
            } catch (e: Exception) {
                Timber.e(e, "Error checking WorkManager database file")
            }

            Timber.i("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        } catch (e: Exception) {
            Timber.e(e, "Failed to log WorkManager diagnostics")
        }
    }

    /**
     * Log battery optimization status for Samsung/aggressive battery saver devices
     */
    private fun logBatteryOptimizationStatus() {
        try {
            Timber.i("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
            Timber.i("║           BATTERY OPTIMIZATION DIAGNOSTICS [APP_STARTUP]          ║")
            Timber.i("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")

            val powerManager = getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
            val packageName = packageName
            // True only when this package is exempt from battery optimizations; false triggers the
            // warnings below.
            val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName)

            Timber.i("🔋 BATTERY OPTIMIZATION STATUS:")
            Timber.i("   Package: $packageName")
            Timber.i("   Ignoring Battery Optimizations: $isIgnoringBatteryOptimizations")

            if (!isIgnoringBatteryOptimizations) {
                Timber.w("   ⚠️ App is NOT exempt from battery optimization!")
                Timber.w("   This may cause WorkManager jobs to be cancelled on Samsung devices")
                Timber.w("   User should: Settings → Apps → GCloud Backup → Battery → Unrestricted")
            } else {
                Timber.i("   ✅ App is exempt from battery optimization")
            }

            // Log device manufacturer for Samsung-specific warning
            val manufacturer = android.os.Build.MANUFACTURER
            val model = android.os.Build.MODEL
            val apiLevel = android.os.Build.VERSION.SDK_INT

            Timber.i("📱 DEVICE INFO:")
            Timber.i("   Manufacturer: $manufacturer")
            Timber.i("   Model: $model")
            Timber.i("   Android API: $apiLevel")

            // Special warning for Samsung devices
            if (manufacturer.equals("samsung", ignoreCase = true)) {
                // Reached only when Build.MANUFACTURER equals the literal in the condition,
                // ignoring case. The extra error lines print only when the exemption is also
                // missing.
                Timber.w("⚠️ SAMSUNG DEVICE DETECTED - Known for aggressive background app killing")
                Timber.w("   Recommended settings:")
                Timber.w("   1. Settings → Apps → GCloud Backup → Battery → Unrestricted")
                Timber.w("   2. Settings → Device care → Battery → Background usage limits")
                Timber.w("      - Disable 'Put unused apps to sleep'")
                Timber.w("      - Add app to 'Apps that won't be put to sleep'")
                Timber.w("   3. Lock app in Recent apps (long-press → Lock)")

                if (!isIgnoringBatteryOptimizations) {
                    Timber.e("   🚨 CRITICAL: Battery optimization NOT disabled on Samsung device!")
                    Timber.e("   This is likely causing WorkManager jobs to fail!")
                }
            }

            // Check if app is in standby bucket
            try {
                val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as android.app.usage.UsageStatsManager
                // Reports this app's own standby bucket. If the service or property is
                // unavailable, the inner catch logs at debug level and the closing line still
                // prints.
                val bucket = usageStatsManager.appStandbyBucket
                val bucketName = when (bucket) {
                    android.app.usage.UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "ACTIVE"
                    android.app.usage.UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "WORKING_SET"
                    android.app.usage.UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "FREQUENT"
                    android.app.usage.UsageStatsManager.STANDBY_BUCKET_RARE -> "RARE"
                    android.app.usage.UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> "RESTRICTED"
                    else -> "UNKNOWN ($bucket)"
                }
                Timber.i("📊 APP STANDBY BUCKET: $bucketName")

                // Bucket constants grow with restriction (RARE is 40, RESTRICTED is 45), so this
                // comparison covers RARE, RESTRICTED and any higher value, but not ACTIVE,
                // WORKING_SET or FREQUENT.
                if (bucket >= android.app.usage.UsageStatsManager.STANDBY_BUCKET_RARE) {
                    Timber.w("   ⚠️ App is in $bucketName bucket - background jobs may be limited!")
                }
            } catch (e: Exception) {
                Timber.d("   Could not determine standby bucket: ${e.message}")
            }

            Timber.i("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        } catch (e: Exception) {
            Timber.e(e, "Failed to log battery optimization status")
        }
    }

    /**
     * Called from MainActivity after user grants consent
     */
    fun initializeAdMobWithConsent() {
        // Returns early only if injection never happened. Otherwise adMobManager.initialize
        // receives the Application as its context.
        if (!::adMobManager.isInitialized) {
            Timber.e("GCloudApp: AdMobManager not initialized via Hilt")
            return
        }

        Timber.d("GCloudApp: Initializing AdMob after consent")
        adMobManager.initialize(this)
    }

    /**
     * Initialize UMP (User Messaging Platform) consent flow
     * Must be called from an Activity before showing any ads
     * @param activity The activity to use for consent form
     * @param onConsentGathered Callback when consent flow completes
     */
    fun initializeConsentFlow(
        activity: Activity,
        onConsentGathered: () -> Unit
    ) {
        // Same guard as initializeAdMobWithConsent: nothing is shown and no callback runs if the
        // consent manager was never injected.
        if (!::consentManager.isInitialized){
            Timber.e("GCloudApp: ConsentManager not initialized via Hilt")
            return
        }

        Timber.d("GCloudApp: Initializing UMP consent flow")
        // When consentManager invokes this completion lambda, tracking is decided first and the
        // caller's callback runs second, so onConsentGathered sees the tracking state already
        // applied.
        consentManager.initialize(activity) {
            enableMetaTrackingIfConsented()
            onConsentGathered()
        }
    }

    private fun enableMetaTrackingIfConsented() {
        // Enables tracking only when the stored consent permits it. Otherwise metaTrackingManager
        // is left untouched, so this path never turns tracking off.
        if (consentManager.isMetaTrackingAllowed(applicationContext)) {
            metaTrackingManager.enableAfterConsent(applicationContext)
        } else {
            Timber.d("GCloudApp: consent does not permit Meta App Events, leaving it disabled")
        }
    }

    /**
     * Check if AdMob has been initialized AND consent is available
     * @return true if AdMob can be used to load ads
     */
    fun isAdMobInitialized(): Boolean {
        // The isInitialized check short-circuits, so canRequestAds is consulted only after
        // injection. The result reflects consent at the moment of the call.
        return ::adMobManager.isInitialized && consentManager.canRequestAds()
    }


    /**
     * Handle configuration changes to properly manage network connectivity monitoring
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        // Calls the superclass first, so registered component callbacks are notified before this
        // method runs its own checks.
        super.onConfigurationChanged(newConfig)

        // Check if this is just a UI mode change (like system theme change)
        val uiModeChanged = (newConfig.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) != 0

        if (uiModeChanged) {
            Timber.d("GCloudApp: Configuration changed - UI mode changed")

            // Log current network status after configuration change
            if (::networkConnectivityManager.isInitialized) {
                val currentStatus = networkConnectivityManager.getDetailedConnectivityStatus()
                Timber.d("GCloudApp: Network status after config change: $currentStatus")

                // Check if monitoring is still active
                if (!networkConnectivityManager.isMonitoringActive()) {
                    // The restart runs in a fire-and-forget IO coroutine with no exception
                    // handler, and onConfigurationChanged returns without waiting for it.
                    Timber.d("GCloudApp: Restarting network monitoring after config change")
                    // Use coroutine to restart monitoring
                    CoroutineScope(Dispatchers.IO).launch {
                        networkConnectivityManager.restartMonitoring()
                    }
                }
            }
        }
    }

    /**
     * WorkManager reads this getter when it initializes, so workers come from the Hilt factory.
     * WorkManager's own logging is limited to INFO and above, and each read builds a new
     * Configuration.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()

    /**
     * Called when the device's memory is low (backgrounding, visibility changes, etc.).
     * Progressively trims in-memory caches to avoid OOM kills.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // RUNNING_LOW (10) and RUNNING_CRITICAL (15) only trim the cache. UI_HIDDEN, BACKGROUND,
        // MODERATE and COMPLETE evict it fully. Other levels, such as RUNNING_MODERATE, match no
        // branch and only log the cache stats.
        when (level) {
            TRIM_MEMORY_RUNNING_LOW,
            TRIM_MEMORY_RUNNING_CRITICAL -> {
                Timber.w("GCloudApp: Memory pressure detected (level=$level), trimming caches")
                com.obrono.gcloudbackup.presentation.home.components.ThumbnailUrlCache.onLowMemory()
            }

            TRIM_MEMORY_UI_HIDDEN,
            TRIM_MEMORY_BACKGROUND,
            TRIM_MEMORY_MODERATE,
            TRIM_MEMORY_COMPLETE -> {
                Timber.w("GCloudApp: App backgrounded with memory pressure (level=$level), clearing caches")
                com.obrono.gcloudbackup.presentation.home.components.ThumbnailUrlCache.evictAll()

                // Clear notifications when app is terminating
                // TRIM_MEMORY_COMPLETE (level 80) indicates system is about to kill the app
                if (level == TRIM_MEMORY_COMPLETE) {
                    Timber.w("GCloudApp: App being terminated (TRIM_MEMORY_COMPLETE), clearing notifications")
                    cleanupOnAppTermination()
                }
            }
        }
        // Logged for every level, including those that matched no branch.
        Timber.d("GCloudApp: ${com.obrono.gcloudbackup.presentation.home.components.ThumbnailUrlCache.getCacheStats()}")
    }

    /**
     * Called when the application is terminating.
     * This is only called on emulators and should NOT be relied upon for real devices.
     * Real devices should rely on onTrimMemory() and activity lifecycle callbacks.
     */
    override fun onTerminate() {
        // Notifications are cleared before super.onTerminate() is called.
        Timber.d("GCloudApp: onTerminate() called - cleaning up")

        // Clear all notifications when app is terminating
        cleanupOnAppTermination()

        super.onTerminate()
    }

    /**
     * Cleanup resources and clear notifications when app is terminating
     */
    private fun cleanupOnAppTermination() {
        try {
            // Stop notification watchdog
            if (::notificationWatchdog.isInitialized) {
                // Stopping comes before clearing, and both share the outer try. If stop throws,
                // the clear and the direct cancels are skipped and the outer catch logs the error.
                notificationWatchdog.stop()
                Timber.d("GCloudApp: Stopped notification watchdog")
            }

            // Force clear all backup-related notifications
            if (::notificationWatchdog.isInitialized) {
                notificationWatchdog.forceClearAllBackupNotifications()
                Timber.d("GCloudApp: Cleared all backup notifications on termination")
            }

            // Additional safety: Direct notification manager clearing
            try {
                // The direct cancels for IDs 1, 100 and 2 have their own try, so a failure here
                // still lets the completion line log.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                notificationManager.cancel(1)
                notificationManager.cancel(100)
                notificationManager.cancel(2)
                Timber.d("GCloudApp: Directly cleared known notification IDs")
            } catch (e: Exception) {
                Timber.e(e, "GCloudApp: Error directly clearing notifications")
            }

            Timber.w("GCloudApp: App termination cleanup completed")
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Error during app termination cleanup")
        }
    }
}
