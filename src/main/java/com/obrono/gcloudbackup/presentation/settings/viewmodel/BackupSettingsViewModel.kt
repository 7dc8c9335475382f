/*
 * Backs the backup settings screen by holding the Wi-Fi-only and charging-only toggles in a
 * StateFlow, which is loaded from preferences once when the ViewModel is built. Each toggle change
 * runs in viewModelScope in a fixed order: save the preference, update the state, then, only when
 * the constraint is switched on, check the live device condition and stop a running backup if it
 * is not met. Last, it reschedules backup work so smart backup picks up the new constraints. The
 * device checks, the stopping and the rescheduling catch and log their own exceptions, so a toggle
 * never throws to the UI.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.BackupServiceManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Uses the Application context for system services, the sticky battery broadcast and WorkManager,
 * so none of these are tied to a screen's lifetime.
 */
class BackupSettingsViewModel @Inject constructor(
    private val application: Application,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val hybridBackupScheduler: HybridBackupScheduler,
    private val backupServiceManager: BackupServiceManager
) : ViewModel() {

    /**
     * Holds BackupSettingsState defaults until loadPreferences finishes, so the UI can briefly see
     * those defaults.
     */
    private val _state = MutableStateFlow(BackupSettingsState())
    val state: StateFlow<BackupSettingsState> = _state.asStateFlow()

    init {
        loadPreferences()
    }

    private fun loadPreferences() {
        viewModelScope.launch {
            // Load backup settings
            val wifiOnlyFlow = getPreferenceUseCase("wifi_only_backup", true)
            val chargingOnlyFlow = getPreferenceUseCase("charging_only_backup", false)
            // first() reads only the current stored value, so later preference changes are not
            // observed here.
            val wifiOnly = wifiOnlyFlow.first()
            val chargingOnly = chargingOnlyFlow.first()

            // Builds a new state object rather than copying, so any other BackupSettingsState
            // fields go back to their defaults.
            _state.value = BackupSettingsState(
                wifiOnlyBackup = wifiOnly,
                chargingOnlyBackup = chargingOnly
            )
        }
    }

    fun onWifiOnlyChanged(enabled: Boolean) {
        viewModelScope.launch {
            Timber.d("BackupSettingsViewModel: WiFi-only backup changed to: $enabled")
            setPreferenceUseCase("wifi_only_backup", enabled)
            _state.value = _state.value.copy(wifiOnlyBackup = enabled)

            // Stop backup immediately if WiFi-only is enabled but WiFi is not connected
            if (enabled) {
                // Turning the constraint off skips this check, because a relaxed constraint can
                // never require stopping a backup.
                val isWifiConnected = isWiFiConnected()
                stopBackupIfConstraintNotMet("WiFi", isWifiConnected)
            }

            // Update WorkManager jobs immediately with new constraints
            updateWorkManagerJobsWithNewConstraints("WiFi-only constraint changed")
        }
    }

    fun onChargingOnlyChanged(enabled: Boolean) {
        viewModelScope.launch {
            Timber.d("BackupSettingsViewModel: Charging-only backup changed to: $enabled")
            setPreferenceUseCase("charging_only_backup", enabled)
            _state.value = _state.value.copy(chargingOnlyBackup = enabled)

            // Stop backup immediately if Charging-only is enabled but device is not charging
            if (enabled) {
                // Same pattern as the Wi-Fi toggle: the live check only matters when the
                // constraint has just been switched on.
                val isCharging = isDeviceCharging()
                stopBackupIfConstraintNotMet("Charging", isCharging)
            }

            // Update WorkManager jobs immediately with new constraints
            updateWorkManagerJobsWithNewConstraints("Charging-only constraint changed")
        }
    }

    /**
     * Update WorkManager jobs with new constraints (supports both scheduled and smart backup)
     */
    private suspend fun updateWorkManagerJobsWithNewConstraints(reason: String) {
        try {
            Timber.d("BackupSettingsViewModel: Updating WorkManager jobs - $reason")

            // The defaults mean that with nothing stored, smart backup counts as on and scheduled
            // backup as off, so the smart branch runs.
            val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
            val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()

            // The first true branch wins. With smart=true and scheduled=true, only smart work is
            // recreated, and the scheduled branch is never reached.
            when {
                smartBackupEnabled -> {
                    // Recreate SmartBackupWorker with new constraints
                    Timber.d("BackupSettingsViewModel: Smart backup enabled - recreating periodic jobs with new constraints")
                    // Cancels before scheduling so the periodic work with the old constraints does
                    // not stay alongside the new work.
                    hybridBackupScheduler.cancelAllBackupsWithVerification()
                    hybridBackupScheduler.scheduleSmartBackup(enabled = true)
                }

                scheduledBackupEnabled -> {
                    // AlarmManager jobs use the new constraints on their next execution; nothing to recreate
                    Timber.d("BackupSettingsViewModel: Scheduled backup enabled - AlarmManager jobs will use new constraints on next execution")
                }

                else -> {
                    Timber.d("BackupSettingsViewModel: No backup mode enabled - no jobs to update")
                }
            }

            // Also logged after the else branch, since reaching here only means nothing threw.
            Timber.d("BackupSettingsViewModel: ✅ WorkManager jobs updated successfully")
        } catch (e: Exception) {
            // Only logs the failure. The preference and state changes made by the caller stay in
            // place.
            Timber.e(e, "BackupSettingsViewModel: ❌ Failed to update WorkManager jobs: ${e.message}")
        }
    }

    /**
     * Stop backup immediately if the corresponding constraint is enabled but not met
     */
    private suspend fun stopBackupIfConstraintNotMet(constraintType: String, isConstraintMet: Boolean) {
        try {
            Timber.d("BackupSettingsViewModel: Checking if backup needs to be stopped due to $constraintType constraint change")

            val isBackupRunning = backupServiceManager.isAnyBackupRunning()

            Timber.d("BackupSettingsViewModel: Backup running status: $isBackupRunning, Constraint met: $isConstraintMet")

            // There are three outcomes. A running backup with an unmet constraint is stopped, no
            // running backup means nothing to do, and a running backup whose constraint is met
            // continues.
            if (isBackupRunning && !isConstraintMet) {
                Timber.d("BackupSettingsViewModel: ⚠️ $constraintType constraint enabled but not met - stopping running backup")

                // Stop the backup using the proper service manager
                backupServiceManager.stopBackupService(application, "BackupSettingsViewModel - $constraintType constraint not met")

                // Also cancel any running chained workers for complete cleanup
                try {
                    val workManager = WorkManager.getInstance(application)
                    // get() waits for the WorkManager query result on the calling thread before
                    // the loop runs.
                    val workInfos = workManager.getWorkInfosByTag("chained_backup").get()
                    // Only RUNNING or ENQUEUED work is cancelled. Finished, failed or already
                    // cancelled entries are left as they are.
                    workInfos.forEach { workInfo ->
                        if (workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED) {
                            Timber.d("BackupSettingsViewModel: Cancelling chained backup work: ${workInfo.id}")
                            workManager.cancelWorkById(workInfo.id)
                        }
                    }
                } catch (workError: Exception) {
                    // This inner catch keeps a WorkManager error from reaching the outer catch, so
                    // the service stop above still counts and the success log still runs.
                    Timber.e(workError, "BackupSettingsViewModel: Error cancelling chained backup workers")
                }

                Timber.d("BackupSettingsViewModel: ✅ Backup stopped due to $constraintType constraint violation")
            } else if (!isBackupRunning) {
                Timber.d("BackupSettingsViewModel: No backup running - $constraintType constraint will be enforced on next backup")
            } else {
                Timber.d("BackupSettingsViewModel: $constraintType constraint enabled and currently met - backup can continue")
            }
        } catch (e: Exception) {
            Timber.e(e, "BackupSettingsViewModel: Failed to check/stop backup for $constraintType constraint: ${e.message}")
        }
    }

    /**
     * Check if device currently has WiFi connectivity
     */
    private fun isWiFiConnected(): Boolean {
        return try {
            // Use ConnectivityManager to check actual WiFi state
            val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network, such as with no connection at all, counts as not on Wi-Fi.
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork == null) {
                false
            } else {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities == null) {
                    false
                } else {
                    // Only the active network is checked. If Wi-Fi is connected but the active
                    // network is cellular, this returns false.
                    val isWiFi = networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                    Timber.d("BackupSettingsViewModel: WiFi connectivity check: ${if (isWiFi) "✅ CONNECTED" else "❌ NOT CONNECTED"}")
                    isWiFi
                }
            }
        } catch (e: Exception) {
            // An error counts as not connected. With a backup running and Wi-Fi-only just enabled,
            // that leads to stopping it.
            Timber.e(e, "BackupSettingsViewModel: Error checking WiFi connectivity")
            false
        }
    }

    /**
     * Check if device is currently charging
     */
    private fun isDeviceCharging(): Boolean {
        return try {
            // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything, so nothing needs unregistering.
            val batteryStatus = application.registerReceiver(null, IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED))
            if (batteryStatus == null) {
                Timber.d("BackupSettingsViewModel: Battery status not available")
                false
            } else {
                // A missing extra gives -1, which matches neither charging status.
                val status = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1)
                val isCharging = status == android.os.BatteryManager.BATTERY_STATUS_CHARGING ||
                                status == android.os.BatteryManager.BATTERY_STATUS_FULL

                // A missing extra gives 0, which matches none of the plug types, so it counts as
                // unplugged.
                val plugged = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0)
                val isPlugged = plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                               plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB ||
                               plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS

                // Either signal is enough. For example, status DISCHARGING with plugged USB gives
                // true through isPlugged, and status FULL with plugged 0 gives true through
                // isCharging.
                val finalResult = isCharging || isPlugged
                Timber.d("BackupSettingsViewModel: Charging status check: ${if (finalResult) "✅ CHARGING" else "❌ NOT CHARGING"}")
                finalResult
            }
        } catch (e: Exception) {
            Timber.e(e, "BackupSettingsViewModel: Error checking charging status")
            // An error counts as not charging, which stops a running backup when charging-only has
            // just been enabled.
            false
        }
    }
}
