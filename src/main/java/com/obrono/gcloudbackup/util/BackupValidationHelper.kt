package com.obrono.gcloudbackup.util

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.power.AdaptiveThrottler
import com.obrono.gcloudbackup.power.BatteryMonitor
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Centralized helper for backup validation (WiFi, Battery, Capacity)
 */
@Singleton
class BackupValidationHelper @Inject constructor(
    private val context: Context,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val batteryMonitor: BatteryMonitor,
    private val adaptiveThrottler: AdaptiveThrottler,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val userFileDao: UserFileDao
) {

    private val gson = Gson()

    /**
     * Checks run in order: network, then the Wi-Fi preference, then battery. The first failure is
     * returned, and null means backup may start. Any exception also yields null, so a failing
     * check never blocks backup.
     */
    suspend fun validateBackupConditions(bypassWifiCheck: Boolean = false): ErrorInfo? {
        try {
            // 1. Check network connectivity (any connection is fine)
            if (!networkConnectivityManager.isCurrentlyConnected()) {
                Timber.w("BackupValidationHelper: No internet connection available")
                return ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = context.getString(R.string.no_internet_connection_available),
                    errorCode = 2014,
                    showManageDevices = true
                )
            }

            // 2. Check WiFi connection if "WiFi Only" is enabled (skipped when bypassWifiCheck is set)
            if (!bypassWifiCheck) {
                // The preference defaults to true, so with no stored value a Wi-Fi connection is
                // required.
                val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()

                if (wifiOnly) {
                    // This is an exact match on the string "wifi". Any other connection type value
                    // fails it and blocks backup while Wi-Fi only is on.
                    if (networkConnectivityManager.connectionType != "wifi") {
                        Timber.w("BackupValidationHelper: WiFi-only backup enabled but not on WiFi (current: ${networkConnectivityManager.connectionType})")
                        return ErrorInfo(
                            type = ErrorType.NETWORK_ERROR,
                            message = context.getString(R.string.backup_wifi_required),
                            errorCode = 2015,
                            showManageDevices = false
                        )
                    }
                }
            }

            // 3. Check battery state
            // Initialize batteryMonitor to ensure it's ready
            batteryMonitor.initialize()
            // This reads one snapshot of the state after initialize(). Later battery changes are
            // not seen by this call.
            val batteryState = batteryMonitor.batteryState.value

            // Block backup only below 15% (15% exactly is allowed)
            if (batteryState.level < 15) {
                // Charging state is only logged and does not affect the decision. For example, 14%
                // while charging is still blocked.
                Timber.w("BackupValidationHelper: Battery too low for backup (< 15%) - level: ${batteryState.level}%, charging: ${batteryState.isCharging}, WorkManager constraint will block workers")
                return ErrorInfo(
                    type = ErrorType.LOW_BATTERY,
                    message = context.getString(R.string.backup_battery_critical),
                    errorCode = 2016,
                    showManageDevices = true
                )
            }

            // All conditions passed
            return null

        } catch (e: Exception) {
            Timber.e(e, "BackupValidationHelper: Error checking backup conditions")
            return null // On error, allow backup to start
        }
    }

    /**
     * Check if used space plus pending uploads would exceed the plan capacity
     * Returns ErrorInfo if capacity exceeded, null if OK
     */
    private suspend fun checkCapacityExceeded(): ErrorInfo? {
        // Every failure path returns null and allows backup: empty cache, unparsable JSON, no plan
        // limit, or any exception.
        try {
            // Get cached user data from preferences
            val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
            // An empty string is the preference default, meaning no user data has been cached.
            if (userDataJson.isEmpty()) {
                Timber.d("BackupValidationHelper: No user data available, skipping capacity check")
                return null
            }

            val userData = try {
                gson.fromJson(userDataJson, FullUserInfoResponse.Data.User::class.java)
            } catch (e: JsonSyntaxException) {
                Timber.e(e, "BackupValidationHelper: Error parsing user data JSON")
                // Only JSON syntax errors are caught here. Other exceptions reach the outer catch,
                // which also returns null.
                return null
            }

            // A missing capacity becomes 0, which the check below treats as having no limit.
            val planLimit = userData.totalCapacity ?: 0L

            // Use cached values instead of API calls
            val consumedQuota = userData.usedSpace ?: 0L

            if (planLimit <= 0L) {
                Timber.d("BackupValidationHelper: No plan limit set, skipping capacity check")
                return null
            }

            val pendingUploadSize = userFileDao.getTotalPendingSize()

            // For example, plan 100, used 90 and pending 15 give 105 > 100, so backup is blocked.
            // A total exactly equal to the plan passes.
            val totalRequired = consumedQuota + pendingUploadSize

            Timber.d("BackupValidationHelper: Capacity check - Plan: $planLimit, Used: $consumedQuota, Pending: $pendingUploadSize, Total: $totalRequired")

            // Check if we're exceeding the plan limit - if so, require upgrade
            if (totalRequired > planLimit) {
                Timber.w("BackupValidationHelper: Capacity exceeded - User needs to upgrade plan")
                return ErrorInfo(
                    type = ErrorType.QUOTA_EXCEEDED,
                    message = context.getString(R.string.quota_exceeded_upgrade),
                    errorCode = 1000,
                    showDeviceInfo = true,
                    showManageDevices = false
                )
            }

            // All good
            return null

        } catch (e: Exception) {
            Timber.e(e, "BackupValidationHelper: Error checking capacity")
            // On error, allow backup to start (don't block user)
            return null
        }
    }

    /**
     * Check if the error is a capacity/validation error that should block backup
     * (not a temporary technical false positive)
     */
    fun isValidationError(error: ErrorInfo): Boolean {
        // Codes 2014 and 2015 are the network codes produced by validateBackupConditions. Any
        // other NETWORK_ERROR code is treated as non-blocking.
        return when (error.type) {
            ErrorType.QUOTA_EXCEEDED -> true

            ErrorType.LOW_BATTERY -> true

            ErrorType.NETWORK_ERROR -> {
                // WiFi required error (2015) or no internet connection (2014)
                error.errorCode == 2015 || (error.errorCode == 2014)
            }

            ErrorType.UPGRADE_YOUR_ACCOUNT -> {
                // MUST block - user needs to upgrade, not retry with different files
                true
            }

            ErrorType.DEVICE_NOT_BACKUP -> {
                // Device limit reached - must block backup entirely
                true
            }

            else -> false
        }
    }
}
