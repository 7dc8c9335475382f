/*
 * Decides whether and how to prompt for an app update by combining a force-update flag from
 * FirebaseService with Play Core's update info, and drives Play's in-app update flow. Both check
 * methods go through performUpdateCheck, which stamps the last-check time in DataStore, asks
 * Firebase, then Play, and maps the answers to an UpdateCheckResult. The automatic path then hides
 * flexible, non-forced offers for 24 hours after recordFlexibleUpdateDismissal. Callers gate
 * automatic checks with shouldCheckForUpdates, launch Play's flow with startUpdate, and finish a
 * downloaded flexible update with isUpdateReadyToInstall and completeFlexibleUpdate. Both
 * timestamps live in the injected DataStore, so they survive restarts.
 */
package com.obrono.gcloudbackup.domain.usecase.update

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.domain.model.UpdateCheckResult
import com.obrono.gcloudbackup.domain.model.UpdateErrorType
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * The class holds no mutable fields; all state between calls is the two DataStore timestamps.
 */
@Singleton
class UpdateManager @Inject constructor(
    private val appUpdateManager: AppUpdateManager,
    @ApplicationContext private val context: Context,
    private val dataStore: DataStore<Preferences>,
    private val firebaseService: FirebaseService
) {
    
    companion object {
        private const val TAG = "UpdateManager"
        /**
         * One day is 86,400,000 ms, compared with >= in shouldCheckForUpdates.
         */
        private val UPDATE_CHECK_INTERVAL = TimeUnit.DAYS.toMillis(1) // Check daily

        // DataStore keys
        private const val LAST_UPDATE_CHECK_TIME = "last_update_check_time"
        /**
         * Stored values are found by this string, so renaming it makes the stored dismissal time
         * read as absent.
         */
        private const val LAST_FLEXIBLE_UPDATE_DISMISS_TIME = "last_flexible_update_dismiss_time"
        private val FLEXIBLE_UPDATE_DISMISS_COOLDOWN = TimeUnit.HOURS.toMillis(24) // 24 hours

        /**
         * Passed to startUpdateFlowForResult; the activity's result handling must match 1001 to
         * see the update outcome.
         */
        const val REQUEST_CODE_UPDATE = 1001
    }

    private val lastUpdateCheckTimeKey = longPreferencesKey(LAST_UPDATE_CHECK_TIME)
    private val lastFlexibleUpdateDismissTimeKey = longPreferencesKey(LAST_FLEXIBLE_UPDATE_DISMISS_TIME)
    
    /**
     * Check if we should check for updates (based on time interval)
     */
    suspend fun shouldCheckForUpdates(): Boolean {
        // first() takes one snapshot of the preferences instead of collecting the flow.
        val preferences = dataStore.data.first()
        // With no stored value the difference is the whole epoch time, so the first check ever
        // returns true.
        val lastCheckTime = preferences[lastUpdateCheckTimeKey] ?: 0L
        val currentTime = System.currentTimeMillis()
        
        // Example: last check at T and now T+23h gives false; at exactly T+24h it gives true. If
        // the clock moves backwards the difference is negative and this stays false.
        return (currentTime - lastCheckTime) >= UPDATE_CHECK_INTERVAL
    }

    /**
     * Record that user dismissed flexible update dialog
     */
    suspend fun recordFlexibleUpdateDismissal() {
        val currentTime = System.currentTimeMillis()
        // edit suspends until the new value is written, so a following
        // wasFlexibleUpdateRecentlyDismissed sees it.
        dataStore.edit { preferences ->
            preferences[lastFlexibleUpdateDismissTimeKey] = currentTime
        }
        Timber.d("UpdateManager: Recorded flexible update dismissal at $currentTime")
    }

    /**
     * Check if user recently dismissed flexible update dialog
     */
    suspend fun wasFlexibleUpdateRecentlyDismissed(): Boolean {
        val preferences = dataStore.data.first()
        // An absent value becomes 0, which makes the elapsed time huge and the result false.
        val lastDismissTime = preferences[lastFlexibleUpdateDismissTimeKey] ?: 0L
        val currentTime = System.currentTimeMillis()
        val timeSinceLastDismiss = currentTime - lastDismissTime

        // Example: dismissed 10h ago gives 36,000,000 < 86,400,000, so true; at exactly 24h the
        // strict < gives false.
        val wasRecentlyDismissed = timeSinceLastDismiss < FLEXIBLE_UPDATE_DISMISS_COOLDOWN

        if (wasRecentlyDismissed) {
            // For the 10h example this is 86,400,000 − 36,000,000 ms, logged as 840 minutes.
            val hoursRemaining = TimeUnit.MILLISECONDS.toMinutes(FLEXIBLE_UPDATE_DISMISS_COOLDOWN - timeSinceLastDismiss)
            Timber.d("UpdateManager: Flexible update was dismissed ${TimeUnit.MILLISECONDS.toMinutes(timeSinceLastDismiss)} minutes ago. Will show again in $hoursRemaining minutes.")
        }

        return wasRecentlyDismissed
    }
    
    /**
     * Check for updates and return the result
     * Respects the dismissal cooldown to avoid over-prompting users
     */
    suspend fun checkForUpdates(): UpdateCheckResult {
        Timber.d("UpdateManager: Checking for updates")

        // The last-check time is written inside this call even when the result is later
        // suppressed.
        val result = performUpdateCheck()

        // If it's a flexible update, check if user recently dismissed it
        if (result is UpdateCheckResult.UpdateAvailable && !result.isImmediate && !result.firebaseForced) {
            if (wasFlexibleUpdateRecentlyDismissed()) {
                Timber.d("UpdateManager: Flexible update available but user dismissed it recently. Suppressing update dialog.")
                // The stored dismissal time is left as it is, so the suppression ends by itself
                // once 24 hours have passed.
                return UpdateCheckResult.UpdateDismissedRecently
            }
        }

        return result
    }
    
    /**
     * Manual update check - bypasses the dismissal cooldown
     */
    suspend fun checkForUpdatesManual(): UpdateCheckResult {
        Timber.d("Manual update check initiated")
        // No cooldown filter here, but performUpdateCheck still updates the last-check time, which
        // pushes back the next automatic check.
        return performUpdateCheck()
    }

    private suspend fun performUpdateCheck(): UpdateCheckResult {
        // The DataStore write is inside the try, so a failed write also becomes an UpdateError.
        try {
            // Update last check time
            dataStore.edit { preferences ->
                preferences[lastUpdateCheckTimeKey] = System.currentTimeMillis()
            }
            
            // getCurrentVersionCode returns a fixed number; Firebase receives it and it appears in
            // the force-update logs.
            val currentVersionCode = getCurrentVersionCode()
            Timber.d("UpdateManager: Checking Firebase Remote Config for force update")

            // Step 1: Check Firebase Remote Config for force update requirement
            val firebaseUpdateInfo = firebaseService.getUpdateInfo(currentVersionCode)

            // Step 2: Check Play Store for available updates
            val playStoreUpdateInfo = appUpdateManager.appUpdateInfo.await()
            
            // Branch order matters: a downloaded update wins over an available one, and Play
            // availability is tested before the Firebase flag, so a forced update with nothing on
            // Play falls through to NoUpdate.
            return when {
                // Check if update is already downloaded
                playStoreUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                    Timber.d("UpdateManager: Update already downloaded and ready to install")
                    UpdateCheckResult.UpdateReady
                }
                
                // Check if update is available from Play Store
                playStoreUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                    // Determine update type: Firebase forced update takes priority
                    val isImmediate = firebaseUpdateInfo.isForceUpdateRequired || playStoreUpdateInfo.updatePriority() >= 4
                    val sourceInfo = when {
                        firebaseUpdateInfo.isForceUpdateRequired -> "Firebase Force Update"
                        playStoreUpdateInfo.updatePriority() >= 4 -> "Play Store Priority ${playStoreUpdateInfo.updatePriority()}"
                        else -> "Play Store Priority ${playStoreUpdateInfo.updatePriority()}"
                    }
                    Timber.d("UpdateManager: Update available - Version: ${playStoreUpdateInfo.availableVersionCode()}, Source: $sourceInfo, Type: ${if (isImmediate) "IMMEDIATE" else "FLEXIBLE"}")

                    // Log if this is a Firebase-forced update
                    if (firebaseUpdateInfo.isForceUpdateRequired) {
                        Timber.i("UpdateManager: \uD83D\uDD25 FIREBASE FORCE UPDATE TRIGGERED - Minimum version: ${firebaseUpdateInfo.minimumVersionCode}, Current: $currentVersionCode")
                    }

                    // The type is IMMEDIATE when Firebase forces it or Play priority is 4 or more.
                    // Example: priority 3 without force gives FLEXIBLE; priority 3 with force
                    // gives IMMEDIATE with firebaseForced true. The Firebase custom message is
                    // passed along either way.
                    UpdateCheckResult.UpdateAvailable(
                        updateType = if (isImmediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                        versionCode = playStoreUpdateInfo.availableVersionCode(),
                        isImmediate = isImmediate,
                        firebaseForced = firebaseUpdateInfo.isForceUpdateRequired,
                        customMessage = firebaseUpdateInfo.customMessage
                    )
                }

                // Firebase requires update but Play Store doesn't have a newer version available
                firebaseUpdateInfo.isForceUpdateRequired -> {
                    // Without a newer Play build nothing can be installed, so the forced
                    // requirement is only logged.
                    Timber.w("UpdateManager: Firebase requires update but Play Store doesn't have newer version available")
                    Timber.w("UpdateManager: Current: $currentVersionCode, Firebase Min: ${firebaseUpdateInfo.minimumVersionCode}")
                    UpdateCheckResult.NoUpdate
                }

                else -> {
                    Timber.d("UpdateManager: No update available")
                    UpdateCheckResult.NoUpdate
                }
            }
            
        } catch (e: Exception) {
            Timber.e(e, "UpdateManager: Error checking for updates")
            // Sorted by a case-insensitive substring of the message: "Network unavailable" gives
            // NetworkError, and a message containing "play" gives PlayStoreNotAvailable. "network"
            // is tested first, so a message with both words counts as a network error. A null
            // message gives Unknown.
            return UpdateCheckResult.UpdateError(
                error = when {
                    e.message?.contains("network", ignoreCase = true) == true -> UpdateErrorType.NetworkError
                    e.message?.contains("play", ignoreCase = true) == true -> UpdateErrorType.PlayStoreNotAvailable
                    else -> UpdateErrorType.Unknown
                }
            )
        }
    }
    
    /**
     * Start update flow for the given update type
     */
    suspend fun startUpdate(activity: Activity, updateType: Int): Boolean {
        return try {
            // Fetches its own AppUpdateInfo instead of reusing the one from the check, so the flow
            // reflects current availability.
            val appUpdateInfo = appUpdateManager.appUpdateInfo.await()
            
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // updateType should be an AppUpdateType constant, such as
                // UpdateAvailable.updateType.
                val appUpdateOptions = AppUpdateOptions.newBuilder(updateType).build()
                
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    appUpdateOptions,
                    REQUEST_CODE_UPDATE
                )
                
                Timber.d("Update flow started for type: ${if (updateType == AppUpdateType.IMMEDIATE) "IMMEDIATE" else "FLEXIBLE"}")
                // true means only that the flow was launched; whether the user accepted arrives
                // later as an activity result with REQUEST_CODE_UPDATE.
                true
            } else {
                Timber.w("No update available when trying to start update flow")
                false
            }
        } catch (e: Exception) {
            Timber.e(e, "Error starting update flow")
            false
        }
    }
    
    /**
     * Complete flexible update installation
     */
    fun completeFlexibleUpdate() {
        try {
            // Meant for when isUpdateReadyToInstall is true; any exception is logged and
            // swallowed, so the caller gets no signal of failure.
            appUpdateManager.completeUpdate()
            Timber.d("Completing flexible update - app will restart")
        } catch (e: Exception) {
            Timber.e(e, "Error completing flexible update")
        }
    }
    
    /**
     * Check if update is ready to install
     */
    suspend fun isUpdateReadyToInstall(): Boolean {
        return try {
            val appUpdateInfo = appUpdateManager.appUpdateInfo.await()
            // Errors count as not ready, so a failed query never leads to completeFlexibleUpdate
            // being called from this result.
            appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED
        } catch (e: Exception) {
            Timber.e(e, "Error checking if update is ready to install")
            false
        }
    }
    
    /**
     * Get current version name
     */
    fun getCurrentVersionName(): String {
        // Returns a fixed literal rather than reading the package info.
        return "12.2.3"
    }

    /**
     * Get current version code
     */
    fun getCurrentVersionCode(): Int {
        // Fixed literal; it is the value compared against Firebase's minimum version in
        // performUpdateCheck.
        return 1112
    }
}
