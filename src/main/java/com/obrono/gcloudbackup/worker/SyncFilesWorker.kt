/*
 * Runs one sync pass as a WorkManager job. doWork first tries to make itself a foreground
 * data-sync job, then reads the job id, sync phase and upload count from its input data. It then
 * either ends early, when a final phase reports zero uploads or a backup is active, or collects
 * the file-list flow on the IO dispatcher through StateCollector. While that flow runs, a
 * coroutine in workerScope polls connectivity once a second and publishes NETWORK_LOST at most
 * once per session. syncAlbumChanges fetches server album changes, keeps those newer than the
 * latest local change, applies them per album in date-ordered runs of one action and then stores
 * them. The throttle timestamp and the network flag are fields shared between doWork's code and
 * the polling coroutine.
 */
package com.obrono.gcloudbackup.worker

import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Environment

import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumAction
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.domain.model.SyncEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.SyncEventBus

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Worker that synchronizes files and album changes.
 * Displays a persistent foreground notification while sync is in progress.
 */
@HiltWorker
class SyncFilesWorker @AssistedInject constructor(
    internal val getUserFilesUseCase: GetUserFilesUseCase,
    internal val albumsUseCase: AlbumsUseCase,
    internal val syncEventBus: SyncEventBus,
    internal val backupServiceManager: BackupServiceManager,
    internal val jobTracker: BackupJobTracker,
    @Suppress("unused")
    private val getPreferenceUseCase: GetPreferenceUseCase,
    @Suppress("unused")
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userDataRepository: UserDataRepository,
    internal val networkConnectivityManager: NetworkConnectivityManager,
    internal val fileRepository: FileRepository,
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Obtained once from the assisted context. Only createNotificationChannel and
     * clearNotification use it; posting goes through setForeground.
     */
    private val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * createNotificationChannel and the builder in createForegroundInfo must use the same id, or
     * the foreground notification is posted to a channel that was never created.
     */
    private val CHANNEL_ID = "sync_files_channel"
    /**
     * Every ForegroundInfo carries this id, so each update replaces the one notification instead
     * of adding another, and clearNotification cancels it by this id.
     */
    private val NOTIFICATION_ID = 100

    // Throttle notification updates
    private var lastNotificationTime = 0L
    /**
     * Example in throttledUpdateNotification: with the last post at 10_000 ms, a call at 10_300 is
     * dropped (300 < 500) and a call at 10_500 posts. lastNotificationTime starts at 0, so the
     * first call of a run always posts.
     */
    private val MIN_NOTIFICATION_INTERVAL = 500L // 500ms between updates

    private var syncStartElapsedMs: Long = 0L

    @Volatile
    private var notifyPostCount: Int = 0

    // Network monitoring for pause/resume
    private var networkMonitorJob: Job? = null

    // Set once the connection drops during a sync session
    @Volatile
    private var networkLostDuringSync = false


    // Scope for network monitoring
    private val workerScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Nothing in this class reads it; it is public so other code can refer to this work by one
     * name.
     */
    companion object {
        const val WORK_NAME = "sync_files_work"
    }

    /**
     * Provides foreground information for expedited work.
     * Called when the system needs to show a foreground service notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        // Create notification channel if needed
        createNotificationChannel()

        // doWork also calls this method directly, so the channel is created twice per run;
        // creating a channel with an existing id does not add a second channel.
        val notificationText = applicationContext.getString(R.string.notification_syncing_files_ellipsis)
        return createForegroundInfo(notificationText)
    }

    /**
     * Returns success on both skip paths and after the file flow completes, returns failure on any
     * other exception, and rethrows cancellation. The foreground attempt comes first so the work
     * is promoted before any network or database calls.
     */
    override suspend fun doWork(): Result {
        Timber.d("SyncFilesWorker: Starting sync")

        // Ensure notification channel exists
        createNotificationChannel()

        // Start foreground service to allow the work to continue
        // setForeground() can throw when the app may not start a foreground service
        try {
            // If promotion fails, the exception is only logged and the work goes on as ordinary
            // background work, which the system may stop.
            val foregroundInfo = getForegroundInfo()
            setForeground(foregroundInfo)
            // Reached only after setForeground returns, so it marks notifications that were
            // actually posted, not attempts.
            logNotifPost()
            Timber.d("SyncFilesWorker: Foreground service started successfully")
        } catch (e: ForegroundServiceStartNotAllowedException) {
            Timber.w("SyncFilesWorker: Could not start foreground service (Android 12+ background restriction). " +
                    "Sync will continue but may be interrupted by system.")
        } catch (e: IllegalStateException) {
            // Handle other cases where foreground cannot be started
            Timber.w("SyncFilesWorker: Could not start foreground service: ${e.message}. Continuing in background mode.")
        }

        // These keys must match the ones the enqueuing side uses. A missing job_id turns off every
        // tracker call below. A missing sync_phase becomes "", which maps to INITIAL_SYNC and
        // never equals "final".
        val jobId = getInputData().getString("job_id")
        val syncPhase = getInputData().getString("sync_phase") ?: ""
        val filesUploaded = getInputData().getInt("files_uploaded", -1) // -1 when not provided: sync always runs

        // Update job phase
        if (jobId != null) {
            // Any value other than "final", including "" and unknown strings, is tracked as
            // INITIAL_SYNC.
            val phase = when (syncPhase) {
                "initial" -> com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.INITIAL_SYNC
                "final" -> com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.FINAL_SYNC
                else -> com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.INITIAL_SYNC
            }
            jobTracker.updatePhase(jobId, phase, applicationContext.getString(R.string.notification_syncing_files_ellipsis))
        }

        // CONDITIONAL FINAL SYNC: Skip if no files were uploaded during backup
        if (syncPhase == "final" && filesUploaded == 0) {
            // Only an explicit 0 skips. For example, phase "final" with files_uploaded absent
            // gives -1 and the sync runs; phase "initial" with 0 uploads also runs.
            Timber.d("SyncFilesWorker: Skipping final sync - no files were uploaded by backup (conditional final sync optimization)")

            // Mark job as completed since no sync needed
            if (jobId != null) {
                // Marks success with a count of 0. This path ends before network monitoring
                // starts, so no polling coroutine exists to stop.
                jobTracker.completeJob(jobId, true, "Backup completed: All files up to date", 0)
            }

            // Broadcast completion for final sync skipped
            syncEventBus.publish(SyncEvent.StateChanged(state = com.obrono.gcloudbackup.domain.model.SyncState.COMPLETED))

            // This return comes before logSystemInformation and the backup check, so the skip and
            // its COMPLETED event happen even while a backup is active.
            return Result.success()
        }

        // Any exception inside is caught there, so the diagnostic dump cannot end the sync.
        logSystemInformation()

        // Skip sync if backup is running to avoid conflicts
        if (backupServiceManager.isBackupActive()) {
            // Checked before startNetworkMonitoring, so this skip leaves no polling coroutine.
            // Success means WorkManager does not retry this run.
            Timber.d("SyncFilesWorker: Skipping sync - backup is currently running")

            return Result.success()
        }

        // Start network state monitoring
        startNetworkMonitoring()

        // The try/catch is an expression, and its Result becomes the value of withContext and of
        // doWork. The collect and anything StateCollector calls run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                // The file list sync; on success it syncs the albums and album changes and
                // advances or completes the tracked job
                getUserFilesUseCase().collect(
                    StateCollector(this, this@SyncFilesWorker, Ref.IntRef(), Ref.IntRef(), jobId, syncPhase, System.currentTimeMillis())
                )
                // Reached only when the flow completes normally. The two IntRef counters are
                // created per doWork call, so each run starts from 0.
                Result.success()
            } catch (e: CancellationException) {
                // Must stay ahead of the Exception catch: kotlinx CancellationException is itself
                // an Exception, and without this rethrow a cancelled run would be reported as a
                // failure.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "SyncFilesWorker: Sync failed")
                // Any other exception that reaches here, including ones from syncAlbumChanges if
                // StateCollector lets them through, ends the run as failed rather than retried.
                Result.failure()
            } finally {
                // The finally block runs on success, failure and cancellation, so the polling
                // coroutine in workerScope is cancelled on every exit from the collect.
                stopNetworkMonitoring()
                // Cancels by NOTIFICATION_ID; cancelling when nothing is shown does nothing.
                clearNotification()
            }
        }
    }

    /**
     * Creates the notification channel for sync notifications.
     * Called at the start of sync work to ensure notification can be displayed.
     */
    private fun createNotificationChannel() {
        // With IMPORTANCE_LOW the notification appears without sound. The name comes from
        // resources; the description below does not.
        val channel = NotificationChannel(
            CHANNEL_ID,
            applicationContext.getString(R.string.notification_file_sync),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            // Shown in the system's channel settings.
            description = "Shows sync progress"
        }
        // Runs on every getForegroundInfo and doWork call. Repeating it with the same id updates
        // the existing channel's name and description.
        notificationManager.createNotificationChannel(channel)
    }

    private fun createForegroundInfo(progress: String): ForegroundInfo {
        // Ongoing, so the user cannot swipe it away while work runs. The progress bar is
        // indeterminate; only the content text changes between updates.
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(applicationContext.getString(R.string.notification_syncing_files))
            .setContentText(progress)
            .setSmallIcon(R.drawable.ic_notification_sync_0)
            .setProgress(0, 0, true) // Indeterminate progress
            .setOngoing(true)
            .build()

        // Android 14+ requires a foreground service type
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34 and above require a foreground service type, and the platform expects this
            // type to be among those declared for the service in the manifest.
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            // Earlier versions take no type argument.
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Updates the notification with throttling to improve performance.
     * Only updates if enough time has passed since the last update.
     */
    internal suspend fun throttledUpdateNotification(progress: String) {
        // Uses wall-clock time. If the clock moves backwards, now - lastNotificationTime is
        // negative and updates are skipped until the gap reaches 500 ms again.
        val now = System.currentTimeMillis()
        if (now - lastNotificationTime >= MIN_NOTIFICATION_INTERVAL) {
            // Set before posting, so an update whose setForeground call fails still counts toward
            // the throttle window.
            lastNotificationTime = now
            updateNotification(progress)
        } else {
            // Dropped text is not queued; the notification keeps the older text until a later call
            // gets through.
            Timber.d("SyncFilesWorker: Skipping notification update due to throttling")
        }
    }

    /**
     * Updates the notification to show current sync progress.
     * Note: Network errors are handled separately through event bus, not notifications.
     */
    private suspend fun updateNotification(progress: String) {
        // Each update builds a fresh ForegroundInfo and calls setForeground again with the same
        // id, replacing the contents of the one notification.
        try {
            val foregroundInfo = createForegroundInfo(progress)
            setForeground(foregroundInfo)
            // Not reached when setForeground throws, so the hook only runs for posts that
            // succeeded.
            logNotifPost()
        } catch (e: ForegroundServiceStartNotAllowedException) {
            // Update failures are only logged; the sync keeps running with the previous
            // notification text.
            Timber.w("SyncFilesWorker: setForeground not allowed during update: ${e.message}")
        } catch (e: IllegalStateException) {
            Timber.w("SyncFilesWorker: setForeground failed during update: ${e.message}")
        }
    }

    /**
     * Starts polling network connectivity and publishes a NETWORK_LOST event when the connection drops.
     */
    private fun startNetworkMonitoring() {
        // Reset state for new sync session
        networkLostDuringSync = false

        // Reassigning networkMonitorJob does not cancel an earlier job. Each doWork calls this at
        // most once and stops the job in its finally block.
        Timber.d("SyncFilesWorker: Starting network monitoring (polling mode)")

        // Launched in workerScope, not in the doWork coroutine, so it is not cancelled when
        // withContext ends. stopNetworkMonitoring must cancel it. SupervisorJob keeps a failure
        // here from cancelling other workerScope children.
        networkMonitorJob = workerScope.launch {
            try {
                // Check network periodically instead of using events
                while (isActive) {
                    // Polled once per second while the coroutine is active; only the boolean
                    // result is used.
                    val isConnected = networkConnectivityManager.isCurrentlyConnected()
                    Timber.d("NETWORK_DEBUG: SyncFilesWorker polling network state: isConnected=$isConnected")

                    if (!isConnected) {
                        // The flag limits the event to one per session. For example, five
                        // disconnected polls in a row, or two separate outages, publish
                        // NETWORK_LOST once.
                        if (!networkLostDuringSync) {
                            // First time detecting network loss
                            networkLostDuringSync = true
                            Timber.w("NETWORK_DEBUG: Network connection lost during sync (detected via polling) - publishing NETWORK_LOST")
                            // Nothing is published when the connection returns.
                            syncEventBus.publish(SyncEvent.StateChanged(state = SyncState.NETWORK_LOST))
                        }
                    }
                    // Note: We don't reset networkLostDuringSync when network returns
                    // It will be reset at the start of next sync session

                    // Check every second
                    delay(1000)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation from stopNetworkMonitoring usually surfaces at delay and is
                // absorbed here, ending the coroutine quietly.
                Timber.d("SyncFilesWorker: Network monitoring cancelled")
            } catch (e: Exception) {
                // Any other error ends polling for the rest of the session; the sync itself
                // continues.
                Timber.e(e, "SyncFilesWorker: Error in network monitoring")
            }
        }
    }

    /**
     * Stops network monitoring.
     */
    internal fun stopNetworkMonitoring() {
        // Cancellation is cooperative: the loop stops at its next delay or isActive check. A
        // second call finds null and does nothing.
        networkMonitorJob?.cancel()
        networkMonitorJob = null
        Timber.d("SyncFilesWorker: Stopped network monitoring")
    }

    /**
     * Clears the notification.
     */
    internal fun clearNotification() {
        try {
            // Removes the notification by id.
            notificationManager.cancel(NOTIFICATION_ID)
            Timber.d("SyncFilesWorker: ✅ Notification cleared successfully")
        } catch (e: Exception) {
            Timber.e(e, "SyncFilesWorker: Error clearing notification")
        }
    }

    /**
     * Logs comprehensive system information for debugging sync job issues
     */
    private fun logSystemInformation() {
        // A single try covers all steps, so an exception in one section skips the later sections,
        // but it never reaches doWork.
        try {
            Timber.i("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
            Timber.i("\u2551                    SYNC JOB SYSTEM INFORMATION                   \u2551")
            Timber.i("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")

            // Device Information
            Timber.i("📱 DEVICE & OS:")
            Timber.i("   Android Version: ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})")
            Timber.i("   Device: ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}")
            Timber.i("   Brand: ${android.os.Build.BRAND}")
            Timber.i("   Product: ${android.os.Build.PRODUCT}")
            Timber.i("   Hardware: ${android.os.Build.HARDWARE}")

            // Memory Information
            val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            // getMemoryInfo fills this object in place; its fields are empty until the next line
            // runs.
            val memInfo = android.app.ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)

            Timber.i("💾 MEMORY STATUS:")
            Timber.i("   Available RAM: ${formatBytes(memInfo.availMem)}")
            Timber.i("   Total RAM: ${formatBytes(memInfo.totalMem)}")
            // The system sets lowMemory when availMem falls below threshold, which is printed
            // next.
            Timber.i("   Memory Pressure: ${if (memInfo.lowMemory) "HIGH ⚠️" else "Normal ✅"}")
            Timber.i("   Threshold: ${formatBytes(memInfo.threshold)}")

            // Battery Information
            val batteryManager = applicationContext.getSystemService(Context.BATTERY_SERVICE) as? android.os.BatteryManager
            if (batteryManager != null) {
                // A negative value means the capacity is unavailable, which the >= 0 check routes
                // to "Unknown". Example: 85 gives Excellent, 80 gives Good (the test is strictly
                // greater), 21 gives Fair and 20 gives Low.
                val batteryLevel = batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
                Timber.i("🔋 BATTERY STATUS:")
                if (batteryLevel >= 0) {
                    Timber.i("   Battery Level: $batteryLevel%")
                    if (batteryLevel > 80) Timber.i("   Status: Excellent ✅")
                    else if (batteryLevel > 50) Timber.i("   Status: Good ✅")
                    else if (batteryLevel > 20) Timber.i("   Status: Fair ⚠️")
                    else Timber.i("   Status: Low ⚠️")
                } else {
                    Timber.i("   Battery Level: Unknown")
                }
            }

            // Storage Information
            val internalStorage = Environment.getDataDirectory()
            // Null when shared storage is not available; the external lines are then left out.
            val externalStorage = applicationContext.getExternalFilesDir(null)

            Timber.i("💿 STORAGE STATUS:")
            Timber.i("   Internal Free: ${formatBytes(internalStorage.freeSpace)}")
            Timber.i("   Internal Total: ${formatBytes(internalStorage.totalSpace)}")

            externalStorage?.let {
                Timber.i("   External Free: ${formatBytes(it.freeSpace)}")
                Timber.i("   External Total: ${formatBytes(it.totalSpace)}")
            }

            // Network Information
            val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
            if (connectivityManager != null) {
                // Null when there is no default network, which is logged as no active network.
                val network = connectivityManager.activeNetwork

                Timber.i("🌐 NETWORK STATUS:")
                if (network != null) {
                    val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                    networkCapabilities?.let { caps ->
                        when {
                            // The first matching transport wins, so a network reporting both WiFi
                            // and cellular is logged as WiFi.
                            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ->
                                Timber.i("   Connection: WiFi ✅")
                            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ->
                                Timber.i("   Connection: Mobile Data 📱")
                            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) ->
                                Timber.i("   Connection: Ethernet 🔌")
                            else -> Timber.i("   Connection: Other")
                        }
                        Timber.i("   Internet Access: ${if (caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)) "Available ✅" else "Unavailable ❌"}")
                    }
                } else {
                    Timber.i("   Connection: No active network ❌")
                }
            }

            // App Process Information
            val processId = android.os.Process.myPid()
            val userId = android.os.Process.myUid()

            Timber.i("⚙️ PROCESS INFO:")
            Timber.i("   Process ID: $processId")
            Timber.i("   User ID: $userId")

            // App Version
            try {
                val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
                Timber.i("📦 APP VERSION:")
                Timber.i("   Version: ${packageInfo.versionName} (${packageInfo.versionCode})")
                Timber.i("   Package: ${applicationContext.packageName}")
            } catch (e: Exception) {
                // This has its own catch, so a lookup failure still lets the closing line print.
                Timber.w("   Failed to get app version: ${e.message}")
            }

            Timber.i("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        } catch (e: Exception) {
            Timber.e(e, "SyncFilesWorker: Failed to log system information")
        }
    }

    /**
     * Formats bytes into human-readable format
     */
    private fun formatBytes(bytes: Long): String {
        // Thresholds use powers of 1024. Example: 1023 gives "1023 B", 1024 gives "1.0 KB", 1536
        // gives "1.5 KB" and 3221225472 gives "3.00 GB". format uses the default locale, so the
        // decimal separator may be a comma. Negative input falls into the bytes case.
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
            bytes < 1024 * 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
            else -> "%.2f GB".format(bytes / (1024.0 * 1024.0 * 1024.0))
        }
    }

    /**
     * Synchronize album changes from the server
     */
    internal suspend fun syncAlbumChanges() {
        try {
            Timber.d("SyncAlbumChanges: Starting album changes synchronization")

            // Get the latest local change timestamp for incremental sync
            val lastChangeTimestamp = albumsUseCase.getLatestLocalChangeTimestamp()

            Timber.d("SyncAlbumChanges: Latest local change timestamp: $lastChangeTimestamp")

            // Update notification to show album sync
            throttledUpdateNotification(applicationContext.getString(R.string.notification_syncing_album_changes))

            // Sync album changes from server
            var albumChanges = emptyList<AlbumChangeEntity>()

            // If several Success results arrive, the last one wins. On Error, albumChanges keeps
            // whatever was assigned before (empty if no Success came), and processing continues
            // with that list.
            albumsUseCase.syncAlbumChanges()
                .collect { result ->
                    when (result) {
                        is RequestState.Success -> {
                            albumChanges = result.data
                            Timber.d("SyncAlbumChanges: Fetched ${albumChanges.size} album changes")
                        }
                        is RequestState.Error -> {
                            Timber.e("SyncAlbumChanges: Failed to sync album changes: ${result.message}")
                            return@collect
                        }
                        else -> {}
                    }
                }

            // Filter changes to only include those after the last local change timestamp
            val newChanges = albumChanges.filter { change ->
                change.createDate > lastChangeTimestamp
            }

            // The comparison is strict. Example: with a cutoff of 1000, changes dated 999, 1000
            // and 1001 leave only 1001.
            Timber.d("SyncAlbumChanges: Filtered to ${newChanges.size} new changes (after timestamp $lastChangeTimestamp)")

            if (newChanges.isEmpty()) {
                // Returns before the insert, so nothing is stored when no change is newer than the
                // cutoff.
                Timber.d("SyncAlbumChanges: No new changes to process")
                return
            }

            // Process changes by album and action to avoid redundant sync calls
            val changesByAlbum = newChanges.groupBy { it.albumId }

            // groupBy keeps albums in the order their first change appears in newChanges.
            Timber.d("SyncAlbumChanges: Processing changes for ${changesByAlbum.size} albums")

            // Changes are stored only after every album is processed. An exception that escapes
            // processAlbumChange stops the remaining albums and skips the insert for this whole
            // batch.
            changesByAlbum.forEach { (albumId, changes) ->
                Timber.d("SyncAlbumChanges: Processing ${changes.size} changes for album $albumId")

                // Group consecutive changes with the same action, in date order
                val changesByAction = runsByAction(changes.sortedBy { it.createDate })

                // Runs are applied in date order, so adding and then removing the same file leaves
                // it removed. For example, actions ADD, ADD, REMOVE, ADD become three runs; a
                // plain groupBy would merge both ADD runs and lose that order.
                changesByAction.forEach { (actionValue, actionChanges) ->
                    val action = AlbumAction.fromValue(actionValue)
                    // fromValue returns null for values with no AlbumAction. Those changes are
                    // only logged here but are still stored by the insert below.
                    if (action != null) {
                        // Foreign-key-like errors are absorbed inside; any other error is rethrown
                        // from there and reaches the catch below.
                        processAlbumChange(albumId, action, actionChanges)
                    } else {
                        Timber.w("SyncAlbumChanges: Unknown action value: $actionValue")
                    }
                }
            }

            // Save all changes to local database
            albumsUseCase.insertAlbumChangesLocal(newChanges)

            Timber.d("SyncAlbumChanges: Saved ${newChanges.size} changes to local database")
            Timber.d("SyncAlbumChanges: Album synchronization completed successfully")

        } catch (e: Exception) {
            Timber.e(e, "SyncAlbumChanges: Failed to sync album changes")
            // A CancellationException is also an Exception, so it passes through here too and is
            // rethrown, keeping cancellation working.
            throw e // Re-throw to the caller
        }
    }

    /**
     * Process a specific album change
     */
    private suspend fun processAlbumChange(albumId: Long, action: AlbumAction, changes: List<AlbumChangeEntity>) {
        // The catch at the end decides whether an error is skipped or rethrown, based on its
        // message text.
        try {
            Timber.d("ProcessAlbumChange: Processing ${action.name} for album $albumId (${changes.size} changes)")

            when (action) {
                AlbumAction.CREATED -> {
                    // Check if album already exists before creating
                    val existingAlbum = albumsUseCase.getAlbumById(albumId)

                    // An album that already exists locally ends processing for this whole CREATED
                    // run; nothing is fetched.
                    if (existingAlbum != null) {
                        Timber.d("ProcessAlbumChange: Album $albumId already exists locally, skipping individual sync")
                        return
                    }

                    // Album was created - fetch its metadata
                    Timber.d("ProcessAlbumChange: Album $albumId was created, syncing metadata")
                    // The result is only logged, and an Error result does not throw, so one failed
                    // album does not stop the others.
                    albumsUseCase.syncSingleAlbum(albumId)
                        .collect { result ->
                            when (result) {
                                is RequestState.Success -> {
                                    val album = result.data
                                    if (album != null) {
                                        Timber.d("ProcessAlbumChange: Successfully synced metadata for album $albumId")
                                    } else {
                                        Timber.w("ProcessAlbumChange: Album $albumId not found during sync")
                                    }
                                }
                                is RequestState.Error -> {
                                    Timber.w("ProcessAlbumChange: Failed to sync album $albumId: ${result.message}")
                                }
                                else -> {}
                            }
                        }
                }

                AlbumAction.MODIFIED -> {
                    // Album metadata was updated - fetch updated metadata
                    Timber.d("ProcessAlbumChange: Album $albumId was modified, syncing metadata")
                    // Handled the same way as CREATED but without the existence check, so the
                    // album is always fetched again.
                    albumsUseCase.syncSingleAlbum(albumId)
                        .collect { result ->
                            when (result) {
                                is RequestState.Success -> {
                                    val album = result.data
                                    if (album != null) {
                                        Timber.d("ProcessAlbumChange: Successfully updated metadata for album $albumId")
                                    } else {
                                        Timber.w("ProcessAlbumChange: Album $albumId not found during update")
                                    }
                                }
                                is RequestState.Error -> {
                                    Timber.w("ProcessAlbumChange: Failed to update album $albumId: ${result.message}")
                                }
                                else -> {}
                            }
                        }
                }

                AlbumAction.ITEM_ADDED -> {
                    // Files were added to the album
                    val fileIds = changes.flatMap { it.fileIds ?: emptyList() }.distinct()
                    Timber.d("ProcessAlbumChange: Adding ${fileIds.size} items to album $albumId")

                    // With no ids, neither the insert nor the count refresh happens.
                    if (fileIds.isNotEmpty()) {
                        // Create album-item relationships in batch
                        val currentTime = System.currentTimeMillis()
                        // Every item in the batch gets the same local addedDate, not the server
                        // change's createDate.
                        val albumItems = fileIds.map { fileId ->
                            AlbumItemEntity(
                                albumId = albumId,
                                fileId = fileId,
                                addedDate = currentTime
                            )
                        }

                        // Insert all items in single batch operation
                        albumsUseCase.insertAlbumItemsLocal(albumItems)

                        // Counts are refreshed after the insert, so they include the new items.
                        Timber.d("ProcessAlbumChange: Successfully added ${albumItems.size} items to album $albumId")

                        // Update album counts
                        albumsUseCase.refreshAlbumCountsLocal(albumId)
                    }
                }

                AlbumAction.ITEM_REMOVED -> {
                    // Files were removed from the album
                    val fileIds = changes.flatMap { it.fileIds ?: emptyList() }.distinct()
                    Timber.d("ProcessAlbumChange: Removing ${fileIds.size} items from album $albumId")

                    if (fileIds.isNotEmpty()) {
                        // Remove all items in single batch operation
                        albumsUseCase.removeAlbumItemsLocal(albumId, fileIds)

                        // Counts are refreshed only after a removal, as with additions.
                        Timber.d("ProcessAlbumChange: Successfully removed ${fileIds.size} items from album $albumId")

                        // Update album counts
                        albumsUseCase.refreshAlbumCountsLocal(albumId)
                    }
                }

                AlbumAction.DELETED -> {
                    // Album was deleted - remove from local storage
                    Timber.d("ProcessAlbumChange: Deleting album $albumId")
                    // Only local data is removed; nothing is fetched from the server for this
                    // action.
                    albumsUseCase.deleteAlbumLocal(albumId)
                    Timber.d("ProcessAlbumChange: Successfully deleted album $albumId")
                }

                // Both sharing actions refetch the album the same way MODIFIED does; the action
                // name is used only in logs.
                AlbumAction.SHARED, AlbumAction.UNSHARED -> {
                    // Album sharing status changed - re-sync the album
                    Timber.d("ProcessAlbumChange: Album $albumId sharing status changed to ${action.name}")
                    albumsUseCase.syncSingleAlbum(albumId)
                        .collect { result ->
                            when (result) {
                                is RequestState.Success -> {
                                    val album = result.data
                                    if (album != null) {
                                        Timber.d("ProcessAlbumChange: Successfully updated sharing status for album $albumId")
                                    } else {
                                        Timber.w("ProcessAlbumChange: Album $albumId not found during sharing update")
                                    }
                                }
                                is RequestState.Error -> {
                                    Timber.w("ProcessAlbumChange: Failed to update sharing status for album $albumId: ${result.message}")
                                }
                                else -> {}
                            }
                        }
                }
            }

        } catch (e: Exception) {
            // Check if it's a foreign key constraint error
            val isFkError = e.message?.contains("FOREIGN KEY", ignoreCase = true) == true ||
                           e.message?.contains("constraint", ignoreCase = true) == true ||
                           e.cause?.message?.contains("FOREIGN KEY", ignoreCase = true) == true

            // Any message containing "constraint", in any case, also counts, so a
            // unique-constraint error is skipped too. A skipped run's changes are still stored by
            // syncAlbumChanges, since nothing is rethrown.
            if (isFkError) {
                // Files in the album don't exist locally yet; not fatal
                Timber.w(e, "ProcessAlbumChange: Album $albumId references files not yet synced - skipping for now (will be synced after files are available)")
            } else {
                // Unknown error - re-throw to the caller
                Timber.e(e, "ProcessAlbumChange: Failed to process ${action.name} for album $albumId")
                // Rethrown to syncAlbumChanges, which logs it again and rethrows it.
                throw e
            }
        }
    }

    // Splits changes into consecutive runs of the same action, keeping their order
    private fun runsByAction(changes: List<AlbumChangeEntity>): List<Pair<Int, List<AlbumChangeEntity>>> {
        // Only the last run is compared, so actions that recur later start a new run. Example:
        // actions 1, 1, 2, 1 give runs [1×2], [2×1], [1×1]. Empty input gives an empty list.
        val runs = mutableListOf<Pair<Int, MutableList<AlbumChangeEntity>>>()
        for (change in changes) {
            if (runs.isNotEmpty() && runs.last().first == change.action) runs.last().second.add(change)
            else runs.add(change.action to mutableListOf(change))
        }
        // The mutable lists are returned as read-only List values without copying.
        return runs
    }

    // No-op hook called after each foreground notification post
    private fun logNotifPost() {
    }
}
