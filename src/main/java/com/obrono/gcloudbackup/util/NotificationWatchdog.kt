package com.obrono.gcloudbackup.util

import android.app.NotificationManager
import android.content.Context
import android.service.notification.StatusBarNotification
import androidx.work.WorkInfo
import androidx.work.WorkManager
import javax.inject.Inject
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Watchdog that monitors and clears orphaned notifications
 * 
 * It works by:
 * 1. Running a background watchdog to detect orphaned notifications
 * 2. Automatically clearing notifications when no workers are running
 * 3. Acting as a safety net for all cancellation scenarios
 */
@Singleton
class NotificationWatchdog @Inject constructor(
    private val context: Context,
    private val workManager: WorkManager,
    private val backupServiceManager: BackupServiceManager
) {
    companion object {
        private const val TAG = "NotificationWatchdog"
        private const val CHECK_INTERVAL_MS = 30_000L // Check every 30 seconds
        private const val ORPHAN_THRESHOLD_MS = 60_000L // Consider orphaned after 1 minute
        private const val STARTUP_DELAY_MS = 5_000L // Wait 5s before the first check
        
        // Notification IDs
        private const val BACKUP_WORKER_NOTIFICATION_ID = 1
        private const val SYNC_WORKER_NOTIFICATION_ID = 100
        private const val BACKUP_STOPPED_NOTIFICATION_ID = 2
    }

    private var isRunning = false
    private var watchdogJob: Job? = null
    private val watchdogScope = CoroutineScope(Dispatchers.IO)
    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    // Track suspicious notifications
    private val suspiciousNotifications: MutableMap<Int, Long> = ConcurrentHashMap()

    /**
     * Start the watchdog
     */
    fun start() {
        // Repeated calls are ignored so that only one loop ever runs.
        if (isRunning) {
            Timber.d("$TAG: Watchdog already running")
            return
        }

        isRunning = true
        Timber.d("$TAG: Starting notification watchdog")

        watchdogJob = watchdogScope.launch {
            // Initial delay before the first check
            delay(STARTUP_DELAY_MS)

            // stop() clears the flag and cancels this job, so the loop ends at its next delay.
            while (isRunning) {
                // Catching here keeps one failed check from ending the loop.
                try {
                    checkForOrphanedNotifications()
                } catch (e: Exception) {
                    Timber.e(e, "$TAG: Error during watchdog check")
                }
                
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * Stop the watchdog
     */
    fun stop() {
        Timber.d("$TAG: Stopping notification watchdog")
        isRunning = false
        watchdogJob?.cancel()
        watchdogJob = null
    }

    /**
     * Check for orphaned notifications that have no corresponding running worker
     */
    private suspend fun checkForOrphanedNotifications() {
        try {
            // This returns only notifications posted by this app.
            val activeNotifications = notificationManager.activeNotifications
            val currentTime = System.currentTimeMillis()

            // Check if any backup workers are actually running
            val hasRunningWorkers = isAnyBackupWorkRunning()

            if (!hasRunningWorkers) {
                // No workers running - check for suspicious notifications
                for (sbn in activeNotifications) {
                    // IDs 1 and 100 match regardless of their text. Tracking is keyed by ID alone,
                    // so different notifications that reuse an ID share one timer.
                    val notificationId = sbn.id
                    val notification = sbn.notification
                    val title = notification.extras?.getString(android.app.Notification.EXTRA_TITLE) ?: ""
                    val text = notification.extras?.getString(android.app.Notification.EXTRA_TEXT) ?: ""

                    // Check if this is a backup-related notification
                    val isBackupNotification = 
                        notificationId == BACKUP_WORKER_NOTIFICATION_ID ||
                        notificationId == SYNC_WORKER_NOTIFICATION_ID ||
                        title.contains("Backup", ignoreCase = true) ||
                        title.contains("Syncing", ignoreCase = true) ||
                        title.contains("Uploading", ignoreCase = true) ||
                        text.contains("backup", ignoreCase = true) ||
                        text.contains("syncing", ignoreCase = true) ||
                        text.contains("uploading", ignoreCase = true)

                    if (isBackupNotification) {
                        // Track how long this notification has been suspicious
                        val firstSeen = suspiciousNotifications[notificationId]
                        if (firstSeen == null) {
                            suspiciousNotifications[notificationId] = currentTime
                            Timber.w("$TAG: Found suspicious notification - ID: $notificationId, Title: '$title'")
                        } else {
                            // An ID is cancelled only after it is seen on at least two idle
                            // checks. It is first seen at 0s, is still waiting at 30s, and is
                            // cancelled at about 60s. That takes roughly three idle checks in a
                            // row, since each interval also includes the time the check itself
                            // takes.
                            val orphanedDuration = currentTime - firstSeen

                            if (orphanedDuration >= ORPHAN_THRESHOLD_MS) {
                                // This notification has been orphaned for too long
                                Timber.w("$TAG: Clearing orphaned notification - ID: $notificationId, Title: '$title', Orphaned for: ${orphanedDuration / 1000}s")
                                
                                notificationManager.cancel(notificationId)
                                suspiciousNotifications.remove(notificationId)

                                // Log notification details for debugging
                                logNotificationDetails(sbn)
                            } else {
                                // For example, 30s elapsed gives "Waiting 30s".
                                Timber.d("$TAG: Notification potentially orphaned - ID: $notificationId, Waiting ${(ORPHAN_THRESHOLD_MS - orphanedDuration) / 1000}s before clearing")
                            }
                        }
                    }
                }
            } else {
                // Workers are running - clear suspicious tracking
                if (suspiciousNotifications.isNotEmpty()) {
                    Timber.d("$TAG: Backup is active, clearing suspicious notification tracking")
                    // Any running work resets every timer, so the 60s threshold counts only
                    // uninterrupted idle time.
                    suspiciousNotifications.clear()
                }
            }

            // Clean up very old entries (older than 2 minutes)
            val veryOldThreshold = currentTime - (ORPHAN_THRESHOLD_MS * 2)
            // filter returns a new map, so removing keys from suspiciousNotifications on the next
            // line does not disturb the iteration. Entries older than 120s (2 × 60s) usually
            // belong to notifications that went away before being cancelled, and the loop above
            // never removes those.
            val veryOldIds = suspiciousNotifications.filter { it.value < veryOldThreshold }.keys
            veryOldIds.forEach { suspiciousNotifications.remove(it) }

        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking for orphaned notifications")
        }
    }

    /**
     * Check if any backup-related work is actually running
     */
    private suspend fun isAnyBackupWorkRunning(): Boolean {
        try {
            // Check backup service
            if (backupServiceManager.isBackupActive()) {
                return true
            }

            // Check user-initiated backup work
            val userInitiatedWork = workManager.getWorkInfosForUniqueWork("user_initiated_backup").get()
            // get() blocks until WorkManager answers, which is acceptable because the loop runs on
            // Dispatchers.IO. Only RUNNING counts, so enqueued or blocked work leaves
            // notifications eligible for clearing. These unique names must match the ones used
            // when the work is enqueued.
            if (userInitiatedWork.any { it.state == WorkInfo.State.RUNNING }) {
                return true
            }

            // Check smart backup work
            val smartBackupWork = workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get()
            if (smartBackupWork.any { it.state == WorkInfo.State.RUNNING }) {
                return true
            }

            // Check scheduled backup work
            val scheduledWork = workManager.getWorkInfosForUniqueWork("scheduled_backup_execution").get()
            if (scheduledWork.any { it.state == WorkInfo.State.RUNNING }) {
                return true
            }

            // Check sync files work
            val syncWork = workManager.getWorkInfosForUniqueWork("sync_files_work").get()
            if (syncWork.any { it.state == WorkInfo.State.RUNNING }) {
                return true
            }

            // Check chained backup work
            val chainedWork = workManager.getWorkInfosByTag("chained_backup").get()
            if (chainedWork.any { it.state == WorkInfo.State.RUNNING }) {
                return true
            }

            return false
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking if backup is running")
            // Reporting true on error means this round neither tracks nor cancels anything, and
            // any existing timers are reset. A failed lookup therefore never leads to a
            // cancellation.
            return true // Assume running to be safe
        }
    }

    /**
     * Log detailed information about a notification for debugging
     */
    private fun logNotificationDetails(sbn: StatusBarNotification) {
        try {
            val notification = sbn.notification
            Timber.d("""
                $TAG: Orphaned Notification Details:
                - ID: ${sbn.id}
                - Package: ${sbn.packageName}
                - Post Time: ${sbn.postTime}
                - Title: ${notification.extras?.getString(android.app.Notification.EXTRA_TITLE)}
                - Text: ${notification.extras?.getString(android.app.Notification.EXTRA_TEXT)}
                - SubText: ${notification.extras?.getString(android.app.Notification.EXTRA_SUB_TEXT)}
                - Is Ongoing: ${(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT) != 0}
                - Is Foreground: ${(notification.flags and android.app.Notification.FLAG_FOREGROUND_SERVICE) != 0}
            """.trimIndent())
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error logging notification details")
        }
    }

    /**
     * Force clear all backup notifications immediately
     */
    fun forceClearAllBackupNotifications() {
        Timber.d("$TAG: Force clearing all backup notifications")
        
        try {
            // Clear known notification IDs
            notificationManager.cancel(BACKUP_WORKER_NOTIFICATION_ID)
            notificationManager.cancel(SYNC_WORKER_NOTIFICATION_ID)
            // ID 2 is cleared only here, because the periodic check matches IDs 1 and 100 but not
            // 2.
            notificationManager.cancel(BACKUP_STOPPED_NOTIFICATION_ID)

            // Clear any active notifications that look like backup notifications
            val activeNotifications = notificationManager.activeNotifications
            for (sbn in activeNotifications) {
                val notification = sbn.notification
                val title = notification.extras?.getString(android.app.Notification.EXTRA_TITLE) ?: ""
                val text = notification.extras?.getString(android.app.Notification.EXTRA_TEXT) ?: ""

                // Here a title containing only "Uploading" does not match, unlike in the periodic
                // check. IDs 1, 100 and 2 are cancelled above regardless of their text.
                val isBackupNotification = 
                    title.contains("Backup", ignoreCase = true) ||
                    title.contains("Syncing", ignoreCase = true) ||
                    text.contains("backup", ignoreCase = true) ||
                    text.contains("syncing", ignoreCase = true) ||
                    text.contains("uploading", ignoreCase = true)

                if (isBackupNotification) {
                    notificationManager.cancel(sbn.id)
                    Timber.d("$TAG: Cleared notification - ID: ${sbn.id}, Title: $title")
                }
            }

            // Clear suspicious tracking
            suspiciousNotifications.clear()
            
            Timber.d("$TAG: ✅ All backup notifications cleared")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error force clearing notifications")
        }
    }
}
