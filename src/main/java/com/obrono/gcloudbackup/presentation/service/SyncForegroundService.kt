package com.obrono.gcloudbackup.presentation.service

import android.app.ActivityManager
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.SyncEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Lightweight foreground service that runs the metadata sync while WorkManager is not in control
 *
 * This service handles foreground/background state changes and keeps the sync
 * notification up to date.
 *
 * Key behaviors:
 * - On start: Run the metadata sync and show a notification
 * - When app comes to foreground: Hand control back to WorkManager and stop self
 * - When system kills service: Attempt to restart sync if conditions are met
 * - Always stops itself when foreground control is transferred back to WorkManager
 */
@AndroidEntryPoint(Service::class)
class SyncForegroundService : Hilt_SyncForegroundService() {

    @Inject
    lateinit var syncEventBus: SyncEventBus

    @Inject
    lateinit var serviceTimeMonitor: ServiceTimeMonitor

    @Inject
    lateinit var workManagerHelper: WorkManagerHelper

    @Inject
    lateinit var getUserFilesUseCase: GetUserFilesUseCase

    @Inject
    lateinit var fileRepository: FileRepository

    @Inject
    lateinit var getPreferenceUseCase: GetPreferenceUseCase

    @Inject
    lateinit var setPreferenceUseCase: SetPreferenceUseCase

    /**
     * SupervisorJob keeps a failed child, such as a preference write, from cancelling the sync
     * job. The whole scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val notificationManager by lazy {
        // Lazy because property initializers run while the service is constructed, before its
        // Context is attached; getSystemService is only usable from onCreate onward.
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    private var syncJob: Job? = null

    private val CHANNEL_ID = "sync_foreground_service_channel"
    private val NOTIFICATION_ID = 200

    // Timing and state management
    private var syncStartTime: Long = 0L
    private var syncStartElapsedMs: Long = 0

    // Notification management
    private var lastNotificationTime = 0L
    /**
     * Updates inside this window are discarded, not deferred; see updateNotification.
     */
    private val MIN_NOTIFICATION_INTERVAL = 500L // Minimum 500ms between notification updates
    @Volatile
    private var currentNotificationMessage: String = ""
    @Volatile
    private var notifyPostCount: Int = 0

    // Flags to prevent duplicate operations
    @Volatile
    private var isStopping = false

    // Bounded restart mechanism for metadata sync
    private val MAX_RESTART_ATTEMPTS = 3
    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private val MIN_SYNC_INTERVAL_MS = 5 * 60 * 1000L // 5min minimum between syncs
    private val PREF_SYNC_RESTART_COUNT = "metadata_sync_restart_count"
    private val PREF_LAST_SYNC_SUCCESS = "last_metadata_sync_success_time"
    private var restartCount = 0

    private var isAppInForeground = false

    companion object {
        private const val TAG = "SyncForegroundService"
        private const val ACTION_START_SYNC = "com.obrono.gcloudbackup.START_SYNC"
        private const val ACTION_STOP_SYNC = "com.obrono.gcloudbackup.STOP_SYNC"
        private const val ACTION_APP_FOREGROUND = "com.obrono.gcloudbackup.APP_FOREGROUND"

        /**
         * Start the sync process
         */
        fun startSync(context: Context) {
            val intent = Intent(context, SyncForegroundService::class.java).apply {
                action = ACTION_START_SYNC
            }
            // The service must call startForeground shortly after this; that is why
            // promoteToForegroundOrStop runs first in onStartCommand.
            context.startForegroundService(intent)
        }

        /**
         * Stop the sync process and service
         */
        fun stopSync(context: Context) {
            val intent = Intent(context, SyncForegroundService::class.java).apply {
                action = ACTION_STOP_SYNC
            }
            try {
                // startService from the background throws IllegalStateException on API 26+. The
                // command is then dropped, and a running sync continues until its own stop.
                context.startService(intent)
            } catch (e: IllegalStateException) {
                // This can happen if the app is in background and service limitations apply
                // Log the error but don't crash the app
                Timber.w("SyncForegroundService: Could not send stop command (app in background): ${e.message}")
            }
        }

        /**
         * Notify the service that app has come to foreground
         */
        fun notifyAppForeground(context: Context) {
            val intent = Intent(context, SyncForegroundService::class.java).apply {
                action = ACTION_APP_FOREGROUND
            }
            try {
                context.startService(intent)
            } catch (e: IllegalStateException) {
                // This can happen if the app is in background and service limitations apply
                Timber.w("SyncForegroundService: Could not notify app foreground (app in background state): ${e.message}")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("$TAG: onCreate()")
        createNotificationChannel()

        // Paired with onServiceStop in onDestroy under the same API check, so the monitor sees
        // matching start and stop calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val serviceTypes = 1 // This service uses DATA_SYNC type
            serviceTimeMonitor.onServiceStart(TAG, serviceTypes)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("$TAG: onStartCommand() - intent: ${intent?.action}, flags: $flags")

        // A null intent arrives only when the system recreates this START_STICKY service. It must
        // still reach the foreground before the async restart check runs.
        if (intent == null) {
            // Service was restarted by system after being killed
            // This is where we handle restarting the sync process
            if (!promoteToForegroundOrStop()) {
                return START_NOT_STICKY
            }
            Timber.w("$TAG: Service restarted with null intent after system kill")
            serviceScope.launch {
                if (shouldRestartSync()) {
                    Timber.d("$TAG: Restarting sync after system kill")
                    startSync(isRestart = true)
                } else {
                    Timber.d("$TAG: Skipping sync restart - conditions not met")
                    stopSelf()
                }
            }
            // START_STICKY is returned before shouldRestartSync finishes; if the check fails, the
            // coroutine calls stopSelf instead.
            return START_STICKY
        }

        when (intent.action) {
            ACTION_START_SYNC -> {
                if (!promoteToForegroundOrStop()) {
                    return START_NOT_STICKY
                }
                // The notification already exists from the promotion above; startSync then starts
                // the collection, or returns if one is active.
                startSync()
                return START_STICKY
            }

            ACTION_STOP_SYNC -> stopSync()

            ACTION_APP_FOREGROUND -> handleAppForeground()

            else -> {
                Timber.w("$TAG: Unknown action: ${intent.action}")
                stopSelf()
            }
        }

        // Stop, foreground and unknown commands are not sticky, so the system will not recreate
        // the service for them.
        return START_NOT_STICKY // Don't restart automatically
    }

    /**
     * Promotes service to foreground to prevent timeout exceptions on Android 12+
     * Explicitly declares DATA_SYNC service type
     * Returns false if service cannot promote to foreground (e.g., background restrictions)
     */
    private fun promoteToForegroundOrStop(): Boolean {
        // Below API 31 nothing is promoted here; startSync calls startForeground on that path.
        // This check also keeps ForegroundServiceStartNotAllowedException, an API 31 class, from
        // being touched on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }

        // Create notification immediately to avoid timeout
        currentNotificationMessage = getString(R.string.notification_initializing_sync)
        val notification = createNotification(currentNotificationMessage)

        try {
            // Promote to foreground immediately with explicit DATA_SYNC service type
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            Timber.d("$TAG: Started foreground immediately to prevent timeout exception")
            return true
        } catch (e: ForegroundServiceStartNotAllowedException) {
            // Background restriction: OS disallows starting foreground service in background state
            Timber.w("$TAG: Cannot promote to foreground (background restriction): ${e.message}")
            // The failed promotion stops the service, and the false result makes onStartCommand
            // return START_NOT_STICKY so the system does not recreate it.
            stopSelf()
            return false
        } catch (e: IllegalStateException) {
            // Other state-related issues
            Timber.w("$TAG: Cannot promote to foreground: ${e.message}")
            stopSelf()
            return false
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        Timber.d("$TAG: onDestroy()")
        // Set first so the sync job's finally block, running on cancellation, skips its own
        // stopSelf.
        isStopping = true
        syncJob?.cancel()
        serviceScope.cancel()
        clearNotification()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            serviceTimeMonitor.onServiceStop(TAG)
        }

        super.onDestroy()
    }

    /**
     * The system calls this when the foreground time limit is reached. The service must stop
     * promptly, so the sync is cancelled and stopSelf follows at once.
     */
    override fun onTimeout(startId: Int) {
        Timber.w("$TAG: 6-hour timeout reached for dataSync service")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            serviceTimeMonitor.showTimeoutNotification()
        }

        syncJob?.cancel()
        stopSelf()
        super.onTimeout(startId)
    }

    /**
     * Start the metadata sync process in the foreground
     */
    private fun startSync(isRestart: Boolean = false) {
        // A second ACTION_START_SYNC while a sync runs only re-promotes the notification; it never
        // starts a second collection or bumps the restart count.
        if (syncJob?.isActive == true) {
            Timber.d("$TAG: Sync already running, skipping")
            return
        }

        // restartCount was just loaded from the persisted value in shouldRestartSync, so the count
        // carries across process kills. Example: persisted 2 becomes 3 here and is saved; on the
        // next kill 3 >= MAX_RESTART_ATTEMPTS skips the restart.
        if (isRestart) {
            restartCount++
            serviceScope.launch {
                setPreferenceUseCase(PREF_SYNC_RESTART_COUNT, restartCount)
            }
            Timber.d("$TAG: Sync restart #$restartCount")
        }

        // Log service start information for debugging
        logServiceStartInfo(isRestart)

        Timber.d("$TAG: Starting metadata sync (restart: $isRestart)")

        syncStartTime = System.currentTimeMillis()

        // Show initial notification immediately
        currentNotificationMessage = "Starting sync..."
        val notification = createNotification(currentNotificationMessage)

        // Update notification if already foreground (promoted in onStartCommand)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Service already promoted to foreground in onStartCommand, just update notification
            updateNotification(currentNotificationMessage)
        } else {
            // Fallback for API < 31: promote to foreground here
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        }

        syncJob = serviceScope.launch {
            try {
                Timber.d("$TAG: Starting metadata sync flow collection")

                // Track sync progress for notifications
                var totalFiles = 0
                var syncedFiles = 0
                // Captured here so elapsed measures from startSync. Example: a start at 1,000,000
                // and Success at 1,045,000 report 45,000 ms.
                val startTime = syncStartTime

                syncEventBus.publish(SyncEvent.StateChanged(SyncState.SYNCING))

                getUserFilesUseCase.invoke().collect { state ->
                    // Check if service is being cancelled
                    if (!isActive) {
                        Timber.d("$TAG: Service was cancelled during sync")
                        stopSelf()
                        return@collect
                    }

                    // Check if app has come to foreground - if so, hand over to WorkManager and stop
                    if (isAppInForeground) {
                        Timber.d("$TAG: App is in foreground, handing control back to WorkManager")
                        handControlBackToWorkManager()
                        return@collect
                    }

                    Timber.d("$TAG: Received state: $state")
                    when (state) {
                        is RequestState.Loading -> {
                            Timber.d("$TAG: Loading metadata...")
                            // Show notification without progress bar
                            val message = getString(R.string.notification_loading_metadata)
                            updateNotification(message)

                            syncEventBus.publish(SyncEvent.StateChanged(SyncState.SYNCING))
                        }

                        is RequestState.Success -> {
                            // Get the actual total count of files in database instead of just synced data count
                            totalFiles = fileRepository.countAllPhotos()
                            // syncedFiles mirrors the database total, so Completed carries that
                            // total as its synced count and 0 as its second value.
                            syncedFiles = totalFiles

                            Timber.d("$TAG: Successfully synced metadata, total files in database: $totalFiles")

                            // Show completion notification
                            val message = getString(R.string.notification_successfully_synced, LocaleFormatterUtil.formatSimpleNumber(totalFiles))
                            updateNotification(message)

                            val elapsed = System.currentTimeMillis() - startTime
                            syncEventBus.publish(SyncEvent.Completed(syncedFiles, 0, elapsed))
                            syncEventBus.publish(SyncEvent.StateChanged(SyncState.COMPLETED))

                            // Save successful sync time and reset restart count
                            saveLastSyncTime()
                            // Only a Success resets the count. Error, Idle and exceptions leave
                            // it, so repeated failed restarts still reach the cap.
                            restartCount = 0
                            setPreferenceUseCase(PREF_SYNC_RESTART_COUNT, 0)

                            // Stop service after a short delay
                            delay(2000)
                            stopSelf()
                        }

                        is RequestState.Error -> {
                            Timber.e("$TAG: Error syncing metadata: ${state.message}")
                            // Show error notification
                            val message = getString(R.string.notification_sync_failed, state.message ?: "")
                            updateNotification(message)

                            syncEventBus.publish(SyncEvent.Error(state.message))
                            syncEventBus.publish(SyncEvent.StateChanged(SyncState.ERROR))

                            // Stop service after a short delay
                            delay(2000)
                            stopSelf()
                        }

                        // Idle stops the service without saving the success time or resetting the
                        // restart count.
                        RequestState.Idle -> {
                            Timber.d("$TAG: Idle state received - stopping service")
                            // Handle idle state as completion
                            syncEventBus.publish(SyncEvent.StateChanged(SyncState.IDLE))
                            stopSelf()
                        }
                    }
                }

                // If we reach here, the flow completed without explicit state change - stop service
                Timber.d("$TAG: Metadata sync flow completed - stopping service")
                // Reached only when the flow completes normally; every branch above also calls
                // stopSelf.
                stopSelf()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Metadata sync failed with exception")
                // Show error notification
                updateNotification("Metadata sync failed: ${e.message}")

                syncEventBus.publish(SyncEvent.Error(e.message ?: "Unknown error", e))
                syncEventBus.publish(SyncEvent.StateChanged(SyncState.ERROR))

                // Stop service after showing error
                delay(2000)
                stopSelf()
            } finally {
                if (!isStopping) {
                    Timber.d("$TAG: Ensuring service stops in finally block")
                    stopSelf()
                }
            }
        }
    }

    /**
     * Handle app coming to foreground - stop our service and let WorkManager take over
     */
    private fun handleAppForeground() {
        Timber.d("$TAG: App came to foreground")
        isAppInForeground = true

        // If we're running, we'll stop and let WorkManager continue
        if (syncJob?.isActive == true) {
            Timber.d("$TAG: Sync is running, will hand control back to WorkManager")
            // Don't stop immediately - the sync flow hands control back to WorkManager
            // when it detects isAppInForeground = true
        } else {
            // No sync running, can stop immediately
            Timber.d("$TAG: No sync running, stopping service")
            stopSelf()
        }
    }

    /**
     * Hand control back to WorkManager and stop this service
     */
    private fun handControlBackToWorkManager() {
        Timber.d("$TAG: Handing control back to WorkManager")

        // Cancel current sync job
        syncJob?.cancel()

        // Let WorkManager continue the sync
        workManagerHelper.startSync()

        // Always stop service when foreground control is transferred back
        stopSelf()
    }

    /**
     * Stop the sync process
     */
    private fun stopSync() {
        Timber.d("$TAG: Stopping sync")
        // Set before cancelling, so the finally block in the sync job does not issue another
        // stopSelf.
        isStopping = true
        syncJob?.cancel()
        stopSelf()
    }

    /**
     * Create notification channel for Android O+
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Sync Foreground Service",
            NotificationManager.IMPORTANCE_LOW // Low importance to minimize user disruption
        ).apply {
            description = "Shows sync progress"
            setShowBadge(false)
        }

        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Create notification for the foreground service
     */
    private fun createNotification(message: String): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notification_gcloud_backup))
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification_sync_0)
            .setProgress(0, 0, true) // Indeterminate progress
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    /**
     * Update the notification with current status
     * Throttled to prevent excessive notification updates
     */
    private fun updateNotification(message: String) {
        currentNotificationMessage = message
        val currentTime = System.currentTimeMillis()

        // Only update notification if enough time has passed since last update
        if (currentTime - lastNotificationTime >= MIN_NOTIFICATION_INTERVAL) {
            val notification = createNotification(message)
            notificationManager.notify(NOTIFICATION_ID, notification)
            lastNotificationTime = currentTime
        }
    }

    /**
     * Clear the notification when service is stopping
     */
    private fun clearNotification() {
        try {
            notificationManager.cancel(NOTIFICATION_ID)
            Timber.d("$TAG: Notification cleared successfully")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error clearing notification")
        }
    }

    /**
     * Check if conditions are met to restart sync after system kill
     */
    private suspend fun shouldRestartSync(): Boolean {
        return try {
            val currentRestartCount = getPreferenceUseCase(PREF_SYNC_RESTART_COUNT, 0).first()
            // At the cap, the count is reset to 0 instead of kept, so this kill gets no restart
            // but a later kill may start a new run of up to 3 restarts.
            if (currentRestartCount >= MAX_RESTART_ATTEMPTS) {
                Timber.w("$TAG: Max restart attempts ($MAX_RESTART_ATTEMPTS) reached, not restarting")
                // Reset count for future attempts
                setPreferenceUseCase(PREF_SYNC_RESTART_COUNT, 0)
                return false
            }

            // With the default 0L (never synced) the difference equals the current epoch millis,
            // far above 300,000 ms, so a missing record never blocks a restart.
            val lastSyncTime = getPreferenceUseCase(PREF_LAST_SYNC_SUCCESS, 0L).first()
            val timeSinceLastSync = System.currentTimeMillis() - lastSyncTime
            if (timeSinceLastSync < MIN_SYNC_INTERVAL_MS) {
                Timber.d("$TAG: Last sync was ${timeSinceLastSync/1000}s ago, minimum interval is ${MIN_SYNC_INTERVAL_MS/1000}s")
                return false
            }

            // The displayed attempt is the persisted count plus one, because the increment happens
            // later in startSync.
            Timber.d("$TAG: Restart conditions met - attempt ${currentRestartCount + 1}/$MAX_RESTART_ATTEMPTS")
            // Continue counting from the persisted value after a process restart
            restartCount = currentRestartCount
            true
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking restart conditions")
            false
        }
    }

    /**
     * Save the time of successful sync completion
     */
    private suspend fun saveLastSyncTime() {
        try {
            val currentTime = System.currentTimeMillis()
            setPreferenceUseCase(PREF_LAST_SYNC_SUCCESS, currentTime)
            Timber.d("$TAG: Saved last sync time: $currentTime")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to save last sync time")
        }
    }

    /**
     * Log device resources and service state when sync starts
     * Useful for understanding system behavior during foreground service execution
     */
    private fun logServiceStartInfo(isRestart: Boolean) {
        try {
            val deviceModel = Build.MODEL
            val osVersion = Build.VERSION.RELEASE
            val apiLevel = Build.VERSION.SDK_INT

            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            // availMem is in bytes; two divisions by 1024 give whole MB, e.g. 2,147,483,648 bytes
            // becomes 2048.
            val availableMemory = memInfo.availMem / 1024 / 1024
            val lowMemory = memInfo.lowMemory

            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            val networkType = when {
                networkInfo?.isConnected == true -> when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> "WiFi"
                    ConnectivityManager.TYPE_MOBILE -> "Mobile"
                    else -> "Other"
                }
                else -> "Disconnected"
            }

            Timber.i("========== SyncForegroundService System Info ==========")
            Timber.i("$TAG: Service starting sync (restart: $isRestart)")
            Timber.i("$TAG: Device: $deviceModel, Android: $osVersion (API $apiLevel)")
            Timber.i("$TAG: Available Memory: ${availableMemory}MB, Low Memory: $lowMemory")
            Timber.i("$TAG: Network: $networkType")
            Timber.i("$TAG: Restart Count: $restartCount")
            Timber.i("========================================================")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to log service start info")
        }
    }
}
