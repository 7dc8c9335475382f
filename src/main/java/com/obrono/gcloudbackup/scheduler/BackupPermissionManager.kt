package com.obrono.gcloudbackup.scheduler

import android.content.Context
import android.os.Build
import androidx.core.content.PackageManagerCompat
import androidx.core.content.UnusedAppRestrictionsConstants
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AlarmPermissionHelper
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import com.obrono.gcloudbackup.util.NotificationPermissionHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * Centralized permission and readiness management service.
 */
@Singleton
class BackupPermissionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    // Composition: Inject the DataStore and Use Cases
    private val dataStore: DataStore<Preferences>,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {

    companion object {
        private const val TAG = "BackupPermissionManager"
        
        // DataStore keys
        private val KEY_FIRST_RUN_COMPLETED = booleanPreferencesKey("first_run_completed")
        private val KEY_BATTERY_OPT_DIALOG_SHOWN = booleanPreferencesKey("battery_opt_dialog_shown")
        private val KEY_EXACT_ALARM_DIALOG_SHOWN = booleanPreferencesKey("exact_alarm_dialog_shown")
        private val KEY_HIBERNATION_DIALOG_SHOWN = booleanPreferencesKey("hibernation_dialog_shown")
        private val KEY_BATTERY_OPT_DONT_ASK_AGAIN = booleanPreferencesKey("battery_opt_dont_ask_again")
        private val KEY_EXACT_ALARM_DONT_ASK_AGAIN = booleanPreferencesKey("exact_alarm_dont_ask_again")
        private val KEY_HIBERNATION_DONT_ASK_AGAIN = booleanPreferencesKey("hibernation_dont_ask_again")
        private val KEY_LAST_PERMISSION_CHECK_TIME = longPreferencesKey("last_permission_check_time")
        private val KEY_INITIAL_WORKMANAGER_SCHEDULED = booleanPreferencesKey("initial_workmanager_scheduled")
    }

    // ================== UNIFIED PERMISSION STATE ==================

    /**
     * Unified data class representing all permission and readiness states.
     */
    data class PermissionState(
        val hasExactAlarmPermission: Boolean,
        val hasBatteryOptimization: Boolean,
        val hasHibernationPrevention: Boolean,
        // First-run and dialog state
        val isFirstRun: Boolean,
        val batteryOptDialogShown: Boolean,
        val exactAlarmDialogShown: Boolean,
        val hibernationDialogShown: Boolean,
        val batteryOptDontAskAgain: Boolean,
        val exactAlarmDontAskAgain: Boolean,
        val hibernationDontAskAgain: Boolean,
        // Computed readiness flags
        val allDialogsProcessed: Boolean,
        val canScheduleWorkManager: Boolean
    )

    // ================== PERMISSION STATE MANAGEMENT ==================

    /**
     * Single source of truth for all permission and readiness state.
     */
    suspend fun getPermissionState(): PermissionState {
        /**
         * One snapshot of stored flags. Missing keys read as false, so a fresh install reports
         * first run with no dialog shown and no don't-ask-again set.
         */
        val preferences = dataStore.data.first()
        
        // Get current state from DataStore
        val isFirstRun = !(preferences[KEY_FIRST_RUN_COMPLETED] ?: false)
        val batteryOptDialogShown = preferences[KEY_BATTERY_OPT_DIALOG_SHOWN] ?: false
        val exactAlarmDialogShown = preferences[KEY_EXACT_ALARM_DIALOG_SHOWN] ?: false
        val hibernationDialogShown = preferences[KEY_HIBERNATION_DIALOG_SHOWN] ?: false
        val batteryOptDontAskAgain = preferences[KEY_BATTERY_OPT_DONT_ASK_AGAIN] ?: false
        val exactAlarmDontAskAgain = preferences[KEY_EXACT_ALARM_DONT_ASK_AGAIN] ?: false
        val hibernationDontAskAgain = preferences[KEY_HIBERNATION_DONT_ASK_AGAIN] ?: false
        
        // Get system permission status using reliable helpers
        val hasExactAlarmPermission = AlarmPermissionHelper.canScheduleExactAlarmsReliable(context)
        /**
         * System states are queried on every call and never stored, so a grant made in settings
         * shows up on the next call.
         */
        val hasBatteryOptimization = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
        /**
         * Read here but not carried into PermissionState; notification permission does not affect
         * readiness.
         */
        val hasNotificationPermission = NotificationPermissionHelper.hasNotificationPermissionReliable(context)
        /**
         * Blocks until the hibernation status future completes.
         */
        val hasHibernationPrevention = checkHibernationStatus()
        
        // Calculate dialog processing requirements
        val allDialogsProcessed = if (isFirstRun) {
            (batteryOptDialogShown || batteryOptDontAskAgain || hasBatteryOptimization) &&
            (exactAlarmDialogShown || exactAlarmDontAskAgain || hasExactAlarmPermission) &&
            (hibernationDialogShown || hibernationDontAskAgain || hasHibernationPrevention)
        } else {
            true // Not first run, no dialogs needed
        }
        
        // WorkManager can be scheduled if all dialogs processed OR not first run
        val canScheduleWorkManager = allDialogsProcessed || !isFirstRun
        
        /**
         * canScheduleWorkManager always equals allDialogsProcessed, since off first run both are
         * true. On first run each of the three gates passes once its dialog was shown, it was
         * declined for good, or its permission is already held. Example: battery dialog shown,
         * exact alarm granted, hibernation neither prevented nor asked gives false for both flags.
         */
        return PermissionState(
            hasExactAlarmPermission = hasExactAlarmPermission,
            hasBatteryOptimization = hasBatteryOptimization,
            hasHibernationPrevention = hasHibernationPrevention,
            isFirstRun = isFirstRun,
            batteryOptDialogShown = batteryOptDialogShown,
            exactAlarmDialogShown = exactAlarmDialogShown,
            hibernationDialogShown = hibernationDialogShown,
            batteryOptDontAskAgain = batteryOptDontAskAgain,
            exactAlarmDontAskAgain = exactAlarmDontAskAgain,
            hibernationDontAskAgain = hibernationDontAskAgain,
            allDialogsProcessed = allDialogsProcessed,
            canScheduleWorkManager = canScheduleWorkManager
        )
    }

    // ================== PERMISSION CHECKING ==================

    /**
     * Checks if battery optimization dialog should be shown.
     */
    suspend fun shouldShowBatteryOptDialog(): Boolean {
        val state = getPermissionState()
        // The dialog-shown flag is not consulted, so the dialog is offered again on every call
        // until the exemption is granted or declined for good.
        return !state.hasBatteryOptimization && !state.batteryOptDontAskAgain
    }

    /**
     * Checks if exact alarm dialog should be shown.
     * Enhanced to consider battery optimization effectiveness and capability verification.
     */
    suspend fun shouldShowExactAlarmDialog(): Boolean {
        val state = getPermissionState()
        
        // With the exemption held, the dialog is suppressed whenever capability verifies. Example:
        // on SDK 30 with the exemption, verification returns true and no dialog is shown even
        // without exact alarm permission.
        if (state.hasBatteryOptimization) {
            val hasReliableCapability = verifyAlarmSchedulingCapability()
            
            if (hasReliableCapability) {
                Timber.d("$TAG: Skipping exact alarm dialog - battery optimization provides capability")
                return false
            } else {
                // Verification failed, which only happens on SDK 31+ without exact alarm
                // permission; the usual don't-ask-again rule decides.
                return !state.hasExactAlarmPermission && !state.exactAlarmDontAskAgain
            }
        }
        
        return !state.hasExactAlarmPermission && !state.exactAlarmDontAskAgain
    }

    /**
     * CENTRAL CAPABILITY CHECK - Single source of truth for alarm scheduling capability.
     */
    private suspend fun verifyAlarmSchedulingCapability(): Boolean {
        // Check exact alarm permission (Android 12+)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On SDK 31+ the result is exactly the exact-alarm check; below 31 there is nothing to
            // verify and true is returned.
            if (!AlarmPermissionHelper.canScheduleExactAlarmsReliable(context)) {
                return false // Missing exact alarm permission on Android 12+
            }
        }
        
        return true
    }

    /**
     * Checks if the battery optimization exemption is missing.
     */
    suspend fun isBatteryOptimizationMissing(): Boolean {
        val state = getPermissionState()
        return !state.hasBatteryOptimization
    }

    /**
     * Check if exact alarm permission is missing (Android 12+).
     */
    suspend fun isExactAlarmPermissionMissing(): Boolean {
        val state = getPermissionState()
        return !state.hasExactAlarmPermission
    }

    /**
     * Simplified check for app hibernation status using AndroidX Core library.
     * 
     * Below Android 11 the check is skipped and hibernation prevention is assumed,
     * so the onboarding flow is not blocked.
     */
    private suspend fun checkHibernationStatus(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val statusFuture = PackageManagerCompat.getUnusedAppRestrictionsStatus(context)
                // get() blocks the calling thread until the status resolves; anything it throws is
                // caught below and reported as not prevented.
                val status = statusFuture.get()
                // Status codes as returned by PackageManagerCompat.getUnusedAppRestrictionsStatus()
                return when (status) {
                    // Hibernation restrictions are disabled - treat as prevented
                    UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE -> {
                        Timber.d("$TAG: App hibernation restrictions disabled by user (status: $status)")
                        true
                    }
                    UnusedAppRestrictionsConstants.DISABLED -> {
                        Timber.d("$TAG: App hibernation disabled by user (status: $status)")
                        true
                    }
                    // Hibernation restrictions may be enabled - treat as not prevented
                    UnusedAppRestrictionsConstants.API_30_BACKPORT, UnusedAppRestrictionsConstants.API_30, UnusedAppRestrictionsConstants.API_31 -> {
                        Timber.d("$TAG: App hibernation may be active, user action needed (status: $status)")
                        false
                    }
                    // Error case - assume not prevented
                    UnusedAppRestrictionsConstants.ERROR -> {
                        Timber.w("$TAG: Error checking hibernation status")
                        false
                    }
                    else -> {
                        Timber.d("$TAG: Unknown hibernation status: $status, assuming active")
                        false
                    }
                }
            } else {
                // Below R this always returns true, so on such devices the hibernation gate in
                // allDialogsProcessed always passes and shouldShowHibernationDialog always returns
                // false.
                Timber.d("$TAG: Android 10 detected - skipping hibernation check due to known API issues")
                return true // Assume hibernation prevention is effectively disabled
            }
        } catch (e: Exception) {
            // Any failure reports hibernation as not prevented, so the dialog can still be
            // offered.
            Timber.e(e, "$TAG: Error checking hibernation status")
            false
        }
    }

    /**
     * Checks if hibernation prevention is missing.
     */
    suspend fun isHibernationPreventionMissing(): Boolean {
        val state = getPermissionState()
        return !state.hasHibernationPrevention
    }

    /**
     * Checks if hibernation dialog should be shown.
     */
    suspend fun shouldShowHibernationDialog(): Boolean {
        val state = getPermissionState()
        // As with battery optimization, only a grant or don't-ask-again stops the dialog; having
        // shown it once does not.
        return !state.hasHibernationPrevention && !state.hibernationDontAskAgain
    }

    // ================== DIALOG STATE MANAGEMENT ==================

    /**
     * Marks battery optimization dialog as shown with optional "don't ask again".
     */
    suspend fun markBatteryOptDialogShown(dontAskAgain: Boolean = false) {
        // One transaction writes both flags. Passing false never clears an earlier
        // don't-ask-again, and no method here resets it.
        dataStore.edit { preferences ->
            preferences[KEY_BATTERY_OPT_DIALOG_SHOWN] = true
            if (dontAskAgain) {
                preferences[KEY_BATTERY_OPT_DONT_ASK_AGAIN] = true
            }
        }
        Timber.d("$TAG: Battery optimization dialog marked as shown, dontAskAgain=$dontAskAgain")
    }

    /**
     * Marks exact alarm dialog as shown with optional "don't ask again".
     */
    suspend fun markExactAlarmDialogShown(dontAskAgain: Boolean = false) {
        // Same rule as battery optimization: don't-ask-again can only be set, never cleared, here.
        dataStore.edit { preferences ->
            preferences[KEY_EXACT_ALARM_DIALOG_SHOWN] = true
            if (dontAskAgain) {
                preferences[KEY_EXACT_ALARM_DONT_ASK_AGAIN] = true
            }
        }
        Timber.d("$TAG: Exact alarm dialog marked as shown, dontAskAgain=$dontAskAgain")
    }

    /**
     * Marks hibernation dialog as shown with optional "don't ask again".
     */
    suspend fun markHibernationDialogShown(dontAskAgain: Boolean = false) {
        // Same rule as battery optimization: don't-ask-again can only be set, never cleared, here.
        dataStore.edit { preferences ->
            preferences[KEY_HIBERNATION_DIALOG_SHOWN] = true
            if (dontAskAgain) {
                preferences[KEY_HIBERNATION_DONT_ASK_AGAIN] = true
            }
        }
        Timber.d("$TAG: Hibernation dialog marked as shown, dontAskAgain=$dontAskAgain")
    }

    /**
     * Marks first-run as completed.
     */
    suspend fun markFirstRunCompleted() {
        // Once set, every dialog gate counts as passed regardless of permissions, and
        // canScheduleWorkManager stays true. No method here clears it.
        dataStore.edit { preferences ->
            preferences[KEY_FIRST_RUN_COMPLETED] = true
        }
        Timber.d("$TAG: First run marked as completed")
    }

    // ================== WORKMANAGER STATE MANAGEMENT ==================

    /**
     * Checks if initial WorkManager configuration has been scheduled.
     */
    suspend fun isInitialWorkManagerScheduled(): Boolean {
        val preferences = dataStore.data.first()
        // An absent key reads as false, so a fresh install reports not yet scheduled.
        return preferences[KEY_INITIAL_WORKMANAGER_SCHEDULED] ?: false
    }

    /**
     * Marks initial WorkManager configuration as scheduled.
     */
    suspend fun markInitialWorkManagerScheduled() {
        dataStore.edit { preferences ->
            preferences[KEY_INITIAL_WORKMANAGER_SCHEDULED] = true
        }
        Timber.d("$TAG: Initial WorkManager marked as scheduled")
    }

    /**
     * Resets WorkManager scheduled state.
     */
    suspend fun resetWorkManagerScheduledFlag() {
        // Writes false instead of removing the key; isInitialWorkManagerScheduled reads both the
        // same way.
        dataStore.edit { preferences ->
            preferences[KEY_INITIAL_WORKMANAGER_SCHEDULED] = false
        }
        Timber.d("$TAG: WorkManager scheduled flag reset")
    }

    // ================== UTILITY METHODS ==================

    /**
     * Logs current permission status for debugging.
     * ENHANCED: Includes runtime detection, reliable permission checks, and comprehensive state info.
     */
    suspend fun logPermissionStatus() {
        // Performs a full fresh read, including the blocking hibernation check.
        val state = getPermissionState()
        // The basic checks exist only to compare with the reliable ones in the log; they feed no
        // state.
        val basicExactAlarmCheck = AlarmPermissionHelper.canScheduleExactAlarms(context)
        val basicNotificationCheck = NotificationPermissionHelper.hasNotificationPermission(context)
        val reliableNotificationCheck = NotificationPermissionHelper.hasNotificationPermissionReliable(context)
        
        Timber.d("""
            $TAG: ===== ENHANCED PERMISSION STATUS =====
            RUNTIME ENVIRONMENT:
            - Android SDK Version: ${android.os.Build.VERSION.SDK_INT}
            - App Package: ${context.packageName}
            
            PERMISSION STATE:
            - First Run: ${state.isFirstRun}
            - Has Exact Alarm Permission (Reliable): ${state.hasExactAlarmPermission}
            - Has Battery Optimization Exemption: ${state.hasBatteryOptimization}
            - Has Hibernation Prevention: ${state.hasHibernationPrevention}
            - Has Notification Permission (Reliable): $reliableNotificationCheck
            
            DIALOG TRACKING:
            - Battery Opt Dialog Shown: ${state.batteryOptDialogShown}
            - Exact Alarm Dialog Shown: ${state.exactAlarmDialogShown}
            - Hibernation Dialog Shown: ${state.hibernationDialogShown}
            - Battery Opt Don't Ask Again: ${state.batteryOptDontAskAgain}
            - Exact Alarm Don't Ask Again: ${state.exactAlarmDontAskAgain}
            - Hibernation Don't Ask Again: ${state.hibernationDontAskAgain}
            
            SYSTEM STATE:
            - All Dialogs Processed: ${state.allDialogsProcessed}
            - Can Schedule WorkManager: ${state.canScheduleWorkManager}
            
            DEBUGGING COMPARISON:
            - Basic Exact Alarm Check: $basicExactAlarmCheck vs Reliable: ${state.hasExactAlarmPermission}
            - Basic Notification Check: $basicNotificationCheck vs Reliable: $reliableNotificationCheck
            ========================================
        """.trimIndent())
    }

    /**
     * Flow-based permission state for reactive UI updates.
     */
    fun canScheduleWorkManagerFlow(): Flow<Boolean> {
        // Emits only when stored preferences change. The live permission checks run inside map, so
        // a grant made in system settings without a preference write produces no new value until
        // some key is edited.
        return dataStore.data.map { preferences ->
            val isFirstRun = !(preferences[KEY_FIRST_RUN_COMPLETED] ?: false)
            val batteryOptDialogShown = preferences[KEY_BATTERY_OPT_DIALOG_SHOWN] ?: false
            val exactAlarmDialogShown = preferences[KEY_EXACT_ALARM_DIALOG_SHOWN] ?: false
            val hibernationDialogShown = preferences[KEY_HIBERNATION_DIALOG_SHOWN] ?: false
            val batteryOptDontAskAgain = preferences[KEY_BATTERY_OPT_DONT_ASK_AGAIN] ?: false
            val exactAlarmDontAskAgain = preferences[KEY_EXACT_ALARM_DONT_ASK_AGAIN] ?: false
            val hibernationDontAskAgain = preferences[KEY_HIBERNATION_DONT_ASK_AGAIN] ?: false
            
            // Get current permission states
            val hasExactAlarmPermission = AlarmPermissionHelper.canScheduleExactAlarmsReliable(context)
            val hasBatteryOptimization = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
            
            // Computed inline rather than through checkHibernationStatus and with no logging; an
            // exception or any status other than 1 or 2 yields false.
            val hasHibernationPrevention = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val statusFuture = PackageManagerCompat.getUnusedAppRestrictionsStatus(context)
                    // get() blocks the thread running the map until the status resolves.
                    val status = statusFuture.get()
                    when (status) {
                        UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE, UnusedAppRestrictionsConstants.DISABLED -> true
                        else -> false
                    }
                } else {
                    true // Below Android 11 hibernation prevention is assumed
                }
            } catch (e: Exception) {
                false
            }
            
            // Calculate readiness from dialog state and permissions
            val allDialogsProcessed = if (isFirstRun) {
                (batteryOptDialogShown || batteryOptDontAskAgain || hasBatteryOptimization) &&
                (exactAlarmDialogShown || exactAlarmDontAskAgain || hasExactAlarmPermission) &&
                (hibernationDialogShown || hibernationDontAskAgain || hasHibernationPrevention)
            } else {
                true // Not first run, no dialogs needed
            }
            
            // WorkManager can be scheduled if all dialogs processed OR not first run
            allDialogsProcessed || !isFirstRun
        }
    }
}
