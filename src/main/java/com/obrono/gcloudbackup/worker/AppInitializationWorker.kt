package com.obrono.gcloudbackup.worker

import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.ai.model.AIModelManager
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.migration.HybridMigrationManager
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * App Initialization Worker
 *
 * Initializes critical app components.
 *
 * Initialization Steps:
 * 1. Authentication validation
 * 2. Room database migrations (by opening a writable database)
 * 3. Flutter account migration (if needed)
 * 4. Smart backup schedule validation
 * 5. Hybrid backup migration
 * 6. AI model check/download
 * 7. Mark completion flag
 *
 * This worker:
 * - Tries to run in the foreground
 * - Returns retry while the user is not authenticated
 */
class AppInitializationWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val authRepository: AuthRepository,
    private val checkFlutterLoginUseCase: CheckFlutterLoginUseCase,
    private val hybridBackupScheduler: HybridBackupScheduler,
    private val hybridMigrationManager: HybridMigrationManager,
    private val aiModelManager: AIModelManager,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val appDatabase: AppDatabase,
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        const val TAG = "AppInitWorker"
        const val WORK_NAME = "app_initialization"
        /**
         * This ID identifies the ongoing initialization notification. Another notification posted
         * with the same ID would replace it.
         */
        const val NOTIFICATION_ID = 9001
        const val CHANNEL_ID = "app_init_channel"
    }

    override suspend fun doWork(): Result {
        Timber.tag(TAG).d("━━━━━━━━━━━━ APP INITIALIZATION START ━━━━━━━━━━━━")

        return try {
            // Run as foreground where possible
            // Note: May fail on Android 12+ if app is in background
            try {
                // ForegroundServiceStartNotAllowedException extends IllegalStateException, so it
                // must be caught first. Both cases are only logged, and every step still runs
                // without the foreground notification.
                setForeground(createForegroundInfo())
            } catch (e: ForegroundServiceStartNotAllowedException) {
                Timber.tag(TAG).w("Could not start foreground service (Android 12+ background restriction). Continuing in background mode.")
                // Continue execution without foreground
            } catch (e: IllegalStateException) {
                Timber.tag(TAG).w("Could not start foreground service: ${e.message}. Continuing in background mode.")
                // Continue execution without foreground
            }

            // ━━━ Step 1: Validate Authentication ━━━
            if (!validateAuthentication()) {
                Timber.tag(TAG).d("└─ ⏳ Not authenticated yet, will retry after sign-in")
                Timber.tag(TAG).d("━━━━━━━━━━━━ APP INITIALIZATION END (WAITING FOR AUTH) ━━━━━━━━━━━━")
                // Retry makes WorkManager reschedule this worker with backoff. Steps 2–7 never run
                // and the completion flag stays unset until a run finds a valid session.
                return Result.retry()
            }

            // ━━━ Step 2: Trigger Room Migrations ━━━
            triggerRoomMigrations()

            // ━━━ Step 3-5: Run App-Level Migrations ━━━
            runAppMigrations()

            // ━━━ Step 6: Check AI Models ━━━
            checkAIModels()

            // ━━━ Step 7: Mark Initialization Complete ━━━
            markInitializationComplete()

            Timber.tag(TAG).d("└─ ✅ All initialization steps completed successfully")
            Timber.tag(TAG).d("━━━━━━━━━━━━ APP INITIALIZATION END (SUCCESS) ━━━━━━━━━━━━")

            Result.success()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "└─ ❌ Initialization failed with exception")
            Timber.tag(TAG).d("━━━━━━━━━━━━ APP INITIALIZATION END (EXCEPTION) ━━━━━━━━━━━━")

            // Any exception rethrown by steps 2–5 ends here. The work stops for good, the
            // completion flag is not written, and the message is put in the output data under
            // "error".
            Result.failure(workDataOf("error" to (e.message ?: "Unknown error")))
        }
    }

    /**
     * Step 1: Validate Authentication
     */
    private suspend fun validateAuthentication(): Boolean {
        Timber.tag(TAG).d("┌─ Step 1: Validating authentication...")

        val token = authRepository.getAuthToken()
        // A null token and an empty token both count as signed out. isAuthenticated() is consulted
        // only once a token exists.
        if (token.isNullOrEmpty()) {
            Timber.tag(TAG).w("│  └─ ❌ No auth token found")
            return false
        }

        val isAuthenticated = authRepository.isAuthenticated()
        if (!isAuthenticated) {
            Timber.tag(TAG).w("│  └─ ❌ User not authenticated")
            return false
        }

        Timber.tag(TAG).d("│  └─ ✅ Authentication validated")
        return true
    }

    /**
     * Step 2: Trigger Room Migrations
     * Force Room to open database and run migrations (if any)
     */
    private suspend fun triggerRoomMigrations() {
        Timber.tag(TAG).d("├─ Step 2: Triggering Room migrations...")
        try {
            // Opening a writable database runs any pending migrations
            withContext(Dispatchers.IO) {
                // Reading writableDatabase forces Room to open the file, which runs pending
                // migrations. The value is discarded. The read runs on IO because opening and
                // migrating touch disk.
                appDatabase.openHelper.writableDatabase
            }
            Timber.tag(TAG).d("│  └─ ✅ Room migrations completed (if any)")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "│  └─ ❌ Room migration failed")
            // Rethrowing stops steps 3–7 from running against a database that failed to open.
            throw e // Fail worker
        }
    }

    /**
     * Steps 3-5: Run App-Level Migrations
     * Exceptions are propagated so the worker fails
     */
    private suspend fun runAppMigrations() {
        Timber.tag(TAG).d("├─ Step 3-5: Running app-level migrations...")

        // Step 3: Check Flutter Account Migration
        Timber.tag(TAG).d("│  ├─ Step 3: Flutter migration...")
        try {
            // True means an account migration was performed. False means none was needed. Both
            // outcomes continue to step 4.
            val flutterMigrated = checkFlutterLoginUseCase()
            if (flutterMigrated) {
                Timber.tag(TAG).i("│  │  └─ ✅ Flutter migration completed successfully")
            } else {
                Timber.tag(TAG).d("│  │  └─ ℹ️ No Flutter migration needed")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "│  │  └─ ❌ Flutter migration failed")
            throw e // Fail worker
        }

        // Small delay for DataStore sync
        withContext(Dispatchers.IO) {
            // Fixed one-second pause between step 3 and step 4. delay suspends without holding an
            // IO thread.
            delay(1000)
        }
        Timber.tag(TAG).d("│  │  └─ ⏱️ DataStore sync delay completed")

        // Step 4: Validate Smart Backup Schedule
        Timber.tag(TAG).d("│  ├─ Step 4: Smart backup schedule validation...")
        try {
            hybridBackupScheduler.validateAndFixSmartBackupSchedule()
            Timber.tag(TAG).d("│  │  └─ ✅ Smart backup schedule validated")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "│  │  └─ ❌ Backup schedule validation failed")
            throw e // Fail worker
        }

        // Step 5: Check Hybrid Migration
        Timber.tag(TAG).d("│  ├─ Step 5: Hybrid backup migration...")
        try {
            // The check keeps performMigration from running again on a later run once the hybrid
            // system reports as configured.
            val isMigrationNeeded = hybridMigrationManager.isMigrationNeeded()
            if (!isMigrationNeeded) {
                Timber.tag(TAG).d("│  │  └─ ℹ️ Hybrid system already configured")
            } else {
                Timber.tag(TAG).d("│  │  ├─ Performing hybrid migration...")
                hybridMigrationManager.performMigration()
                Timber.tag(TAG).d("│  │  └─ ✅ Hybrid migration completed")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "│  │  └─ ❌ Hybrid migration failed")
            throw e // Fail worker
        }

        Timber.tag(TAG).d("│  └─ ✅ All app migrations completed")
    }

    /**
     * Step 6: Check AI Models
     * Download models if previously completed, otherwise defer to ModelDownloadScreen
     */
    private suspend fun checkAIModels() {
        Timber.tag(TAG).d("├─ Step 6: Checking AI models...")

        // Unlike steps 2–5, nothing thrown here reaches doWork. A broken model check still leads
        // to success.
        try {
            // 1. Check if models are already downloaded
            if (aiModelManager.areModelsReady()) {
                Timber.tag(TAG).d("│  └─ ✅ AI models already downloaded")
                return
            }

            // 2. Check if user previously completed download (returning user)
            if (aiModelManager.hasCompletedModelDownload()) {
                Timber.tag(TAG).d("│  ├─ Models previously downloaded but not ready, downloading...")

                // Enqueue download work using AIModelManager
                aiModelManager.checkAndDownloadIfNeeded()

                // Schedule periodic model updates
                aiModelManager.schedulePeriodicModelUpdates()

                Timber.tag(TAG).d("│  └─ ✅ Model download enqueued and periodic updates scheduled")
            } else {
                // 3. First-time user - do nothing, ModelDownloadScreen will handle it
                Timber.tag(TAG).d("│  └─ ℹ️ First time user, skipping auto-download")
                Timber.tag(TAG).d("│     User will see ModelDownloadScreen after login")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "│  └─ ⚠️ AI model check failed, continuing anyway")
            Timber.tag(TAG).d("│     Backups will work without AI features")
            // Don't throw - AI models are optional
        }
    }

    /**
     * Step 7: Mark Initialization Complete
     */
    private suspend fun markInitializationComplete() {
        try {
            // Reached only after steps 1–6 returned normally. The two keys are written in order,
            // so a failure on the second can leave the flag set without a version.
            setPreferenceUseCase("app_initialization_complete", true)
            setPreferenceUseCase("app_initialization_version", 1)
            Timber.tag(TAG).d("├─ Step 7: Initialization marked complete (version 1)")
        } catch (e: Exception) {
            // The worker still returns success, so a successful run does not guarantee the flag
            // exists.
            Timber.tag(TAG).e(e, "├─ ⚠️ Failed to set completion flag")
            // Don't throw - failure here is only logged
        }
    }

    /**
     * Create Foreground Notification
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val notificationManager = appContext.getSystemService(NotificationManager::class.java)!!

        // Creating a channel with an existing ID does not duplicate it, so this runs on every
        // attempt. IMPORTANCE_LOW keeps the notification silent.
        val channel = NotificationChannel(
            CHANNEL_ID,
            appContext.getString(R.string.notification_init_title),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = appContext.getString(R.string.notification_init_message)
            setShowBadge(false)
        }
        notificationManager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(appContext, CHANNEL_ID)
            .setContentTitle(appContext.getString(R.string.app_name))
            .setContentText(appContext.getString(R.string.notification_init_message))
            .setSmallIcon(R.drawable.ic_notification_gcloud)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // The data-sync type passed here has to match the foreground service type the app
        // declares, or setForeground throws and is handled above.
        return ForegroundInfo(
            NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }
}

/**
 * Version of the initialization state; a stored version below this one requires initialization again.
 */
private const val CURRENT_INIT_VERSION = 1

/**
 * Checks whether app initialization is needed: it is when initialization was never completed
 * or when it was completed for an older version.
 */
suspend fun isInitializationNeeded(
    getPreferenceUseCase: GetPreferenceUseCase,
): Boolean {
    // Defaults make a fresh install read as not completed at version 0, so it always needs
    // initialization.
    val isCompleted = getPreferenceUseCase.invoke("app_initialization_complete", false).first()
    val currentVersion = getPreferenceUseCase.invoke("app_initialization_version", 0).first()

    // A completed flag with a stored version of 0 still returns true, since 0 <
    // CURRENT_INIT_VERSION.
    return !isCompleted || currentVersion < CURRENT_INIT_VERSION
}
