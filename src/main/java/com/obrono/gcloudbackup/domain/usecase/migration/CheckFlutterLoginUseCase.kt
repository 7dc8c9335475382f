/*
 * Moves a signed-in session and backup settings from the "FlutterSharedPreferences" store into the
 * native preferences and backup schedulers. invoke runs the flow: if the Flutter logged-in flag is
 * set it migrates backup settings first, then it saves the tokens, checks them with
 * validateTokens, imports user data and clears the Flutter keys through cleanupFlutterData.
 * migrateBackupSettings writes every backup preference in one setCompleteBackupState call before
 * it runs a deferred scheduler action. For scheduled mode, that action goes through
 * scheduleAlarmForTime and scheduleMissedBackupCheck. Each step catches its own exceptions, so
 * invoke reports problems by returning false instead of throwing.
 */
package com.obrono.gcloudbackup.domain.usecase.migration

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.genie9_backup_mobile.domain.model.RefreshTokenRequest
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Built by Hilt. The application context is used both to open the Flutter store and to reach
 * AlarmManager and analytics, so no Activity is held.
 */
class CheckFlutterLoginUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authApi: Apis,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val gson: Gson,
    private val hybridBackupScheduler: HybridBackupScheduler,
    private val backupPreferenceSyncManager: BackupPreferenceSyncManager
) {

    companion object {
        private const val TAG = "FlutterAutoLogin"
        /**
         * This is the store name used on Android by Flutter's shared_preferences plugin, which
         * also adds a "flutter." prefix to the keys it writes.
         */
        private const val FLUTTER_PREFS_NAME = "FlutterSharedPreferences"
    }

    /**
     * Runs on Dispatchers.IO because it does blocking preference reads and network calls. It
     * returns true only when both tokens are non-empty and validateTokens accepts them. Settings
     * migration can still happen when it returns false.
     */
    suspend operator fun invoke(): Boolean = withContext(Dispatchers.IO) {
        try {
            Timber.d("$TAG: Starting Flutter auto-login check")

            val sharedPrefs = context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)

            // Debug: Log all Flutter preferences
            Timber.d("$TAG: Flutter SharedPreferences loaded: ${sharedPrefs.all.keys}")

            // Try both with and without "flutter." prefix
            val accessToken = sharedPrefs.getString("flutter.accessToken", null)
                ?: sharedPrefs.getString("accessToken", null)
            // The prefixed key wins when both forms exist, and the unprefixed key is only a
            // fallback. The logged-in flag and user data are read only under the prefixed key.
            val refreshToken = sharedPrefs.getString("flutter.refreshToken", null)
                ?: sharedPrefs.getString("refreshToken", null)

            // Only the token lengths are logged, never the token values.
            Timber.d("$TAG: Found accessToken: ${if (accessToken != null) "YES ---  (${accessToken.length} ---  chars)" else "NO"}")
            Timber.d("$TAG: Found refreshToken: ${if (refreshToken != null) "YES--  (${refreshToken.length}  ---chars)" else "NO"}")

            // ALWAYS check if user was logged in Flutter app (regardless of tokens)
            val isUserLoggedIn = sharedPrefs.getBoolean("flutter.isUserLoggedIn", false)
            // The flag defaults to false, so a store without it skips both the settings migration
            // and the cleanup in the missing-token branch.
            Timber.d("$TAG: isUserLoggedIn flag: $isUserLoggedIn")

            // If user was logged in Flutter app, ALWAYS try to import backup settings (regardless of tokens)
            if (isUserLoggedIn) {
                // A migration failure is logged and swallowed here, so the token login below is
                // still attempted.
                try {
                    Timber.i("$TAG: User was logged in Flutter, migrating backup settings regardless of token status")
                    migrateBackupSettings(sharedPrefs)
                    Timber.i("$TAG: Backup settings migration completed")
                } catch (e: Exception) {
                    Timber.w(e, "$TAG: Backup settings migration failed but continuing")
                }
            }

            // Check if required tokens are missing
            if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
                // Empty strings count as missing, the same as null. The Flutter keys are cleared
                // only when the logged-in flag was set. Otherwise they stay, and a later call
                // reads them again.
                Timber.d("$TAG: No tokens found in Flutter data, cannot auto-login")
                AnalyticsHelper.logButtonClick(context, "Flutter Auto Login - Failed")

                // Clean up Flutter data even if tokens are missing
                if (isUserLoggedIn) {
                    Timber.i("$TAG: Cleaning up Flutter data after backup settings migration")
                    cleanupFlutterData(sharedPrefs)
                }
                return@withContext false
            }

            Timber.d("$TAG: Tokens found, user was logged in Flutter app, attempting auto-login")

            // Save tokens to native preferences first
            setPreferenceUseCase("access_token", accessToken)
            // Both tokens are saved before validation. The failure branch below blanks them again,
            // and the refresh path in validateTokens overwrites them with the new pair.
            setPreferenceUseCase("refresh_token", refreshToken)
            Timber.d("$TAG: Tokens saved to native preferences")
            // Validate tokens by calling backend API
            Timber.d("$TAG: Validating tokens with backend API")
            // On the refresh path this also replaces the stored tokens with the refreshed ones it receives.
            val isValid = validateTokens(accessToken, refreshToken)

            // isValid is true when getUserInfo succeeded or a refresh returned a new token.
            if (isValid) {
                Timber.d("$TAG: Token validation successful, importing user data")

                // Import user data from Flutter
                val userDataJson = sharedPrefs.getString("flutter.userData", null)
                // The JSON string is stored exactly as read, without being parsed. A missing or
                // empty value does not block the successful login.
                if (!userDataJson.isNullOrEmpty()) {
                    setPreferenceUseCase("settings_user_data", userDataJson)
                    Timber.d("$TAG: User data imported from Flutter")
                } else {
                    Timber.d("$TAG: No user data found in Flutter preferences")
                }

                // Clean up Flutter SharedPreferences data after successful auto-login
                cleanupFlutterData(sharedPrefs)
                // Cleanup runs before the success is logged, so the Flutter tokens are gone once
                // this method returns true.
                AnalyticsHelper.logButtonClick(context, "Flutter Auto Login - Success")
                Timber.d("$TAG: Flutter auto-login completed successfully")
                return@withContext true
            } else {
                // This branch does not call cleanupFlutterData, so the Flutter tokens stay in
                // place and a later call tries them again.
                Timber.d("$TAG: Token validation failed, cleaning up saved tokens")
                // Clean up invalid tokens
                setPreferenceUseCase("access_token", "")
                // An empty string, not a removal, marks the native tokens as cleared.
                setPreferenceUseCase("refresh_token", "")
                AnalyticsHelper.logButtonClick(context, "Flutter Auto Login - Failed")
                Timber.d("$TAG: Flutter auto-login failed - tokens invalid")
                return@withContext false
            }

        } catch (e: Exception) {
            // This catches anything not handled lower down, including failures from
            // setPreferenceUseCase. The result is the same as a failed login.
            Timber.e(e, "$TAG: Error during Flutter login check")
            AnalyticsHelper.logButtonClick(context, "Flutter Auto Login - Failed")
            return@withContext false
        }
    }

    /**
     * First tries getUserInfo. A successful response returns true and leaves the saved tokens
     * unchanged. Otherwise it posts the refresh token and judges the result by the body alone. Any
     * exception, such as a network error, returns false, which invoke treats as invalid tokens and
     * blanks them.
     */
    private suspend fun validateTokens(accessToken: String, refreshToken: String): Boolean {
        return try {
            Timber.d("$TAG: Starting token validation")
            Timber.d("$TAG: Testing access token with getUserInfo API")
            val accessResponse = authApi.getUserInfo()
            if (accessResponse.isSuccessful) {
                Timber.d("$TAG: Access token is valid - getUserInfo returned success")
                return true
            } else {
                // Only the refresh token goes into the request body.
                val refreshRequest = RefreshTokenRequest(refreshToken = refreshToken)
                val refreshResponse = authApi.refreshToken(refreshRequest)

                // A non-empty token in the refresh response is the only success signal. The
                // returned tokens then replace the ones saved in invoke; a missing refresh token
                // keeps the saved one.
                if (!refreshResponse.token.isNullOrEmpty()) {
                    Timber.d("$TAG: Refresh token valid, got new access token")
                    setPreferenceUseCase("access_token", refreshResponse.token!!)
                    refreshResponse.refreshToken?.takeIf { it.isNotEmpty() }?.let {
                        setPreferenceUseCase("refresh_token", it)
                    }
                    Timber.d("$TAG: Updated tokens with new ones from refresh")
                    return true
                }
                Timber.d("$TAG: Both access token and refresh token failed")
                return false
            }
        } catch (e: Exception) {
            Timber.w(e, "$TAG: Token validation failed with exception")
            return false
        }
    }

    /**
     * Queues removal of each known Flutter key on one editor. apply() updates the in-memory store
     * at once and writes to disk in the background. Keys not listed here stay in the store. A
     * failure is only logged, so callers carry on as if cleanup had worked.
     */
    private fun cleanupFlutterData(sharedPrefs: SharedPreferences) {
        try {
            Timber.d("$TAG: Cleaning up Flutter SharedPreferences data")

            val editor = sharedPrefs.edit()

            // Remove authentication tokens (both with and without flutter prefix)
            editor.remove("flutter.accessToken")
            editor.remove("flutter.refreshToken")
            editor.remove("accessToken")
            editor.remove("refreshToken")
            // The logged-in flag is removed as well, so later calls skip settings migration too.
            editor.remove("flutter.isUserLoggedIn")
            editor.remove("flutter.userData")

            // Remove backup settings provided by the flutter app
            editor.remove("flutter.backupType")
            editor.remove("flutter.scheduledTime")
            editor.remove("flutter.mobileData")
            editor.remove("flutter.chargingOnly")
            editor.remove("flutter.lastBackupTime")

            // Remove settings that are not imported
            editor.remove("flutter.updateAutoBackUp")
            // These two keys are deleted even though migrateBackupSettings never reads them.
            editor.remove("flutter.isFirstBackup")

            // Apply the removals
            editor.apply()

            Timber.d("$TAG: Flutter data cleaned up successfully")

        } catch (e: Exception) {
            Timber.w(e, "$TAG: Failed to cleanup Flutter data")
        }
    }

    /**
     * Maps the Flutter backup type to a smart-or-scheduled mode and builds a deferred scheduler
     * action. It then writes every preference in one call and only after that runs the action. A
     * failed write is rethrown to invoke, which logs it and continues with the login.
     */
    private suspend fun migrateBackupSettings(sharedPrefs: SharedPreferences) {
        Timber.i("$TAG: Starting backup settings migration from Flutter with synchronized preference manager")

        // Parse Flutter settings stored under the "flutter." prefix
        val rawBackupType = sharedPrefs.getLong("flutter.backupType", 2L).toInt()
        // The type defaults to 2 when the key is absent. getLong on the line above throws
        // ClassCastException if the stored value is not a long, and that exception escapes this
        // method.
        val backupType = rawBackupType

        // The Flutter setting allows mobile data, so it is inverted: mobileData absent or true
        // gives wifiOnly false, and mobileData false gives wifiOnly true.
        val wifiOnlyValue = !sharedPrefs.getBoolean("flutter.mobileData", true)
        val chargingOnlyValue = sharedPrefs.getBoolean("flutter.chargingOnly", false)
        val lastBackupTimeValue = sharedPrefs.getString("flutter.lastBackupTime", null)
        val scheduledTimeValue = sharedPrefs.getString("flutter.scheduledTime", null)

        Timber.i("$TAG: Flutter settings parsed - backupType: $backupType, wifiOnly: $wifiOnlyValue, chargingOnly: $chargingOnlyValue")

        // 09:00 stays the time whenever no valid scheduled time is parsed, and it is also passed
        // for the smart modes.
        var newSmartEnabled = false
        var newScheduledEnabled = false
        var parsedHour = 9
        var parsedMinute = 0

        // Determine new preference values based on backup type
        val preprocessingResult: suspend () -> Unit = when (backupType) {
            // The lambda at the end of each branch becomes that branch's value. It captures the
            // local vars, so it reads parsedHour and parsedMinute when it runs, not when it is
            // built.
            1 -> {
                Timber.i("$TAG: Preparing Smart Backup mode migration")
                newSmartEnabled = true
                newScheduledEnabled = false

                // Return function to start scheduler AFTER preferences are written
                {
                    try {
                        hybridBackupScheduler.scheduleSmartBackup(true)
                        Timber.i("$TAG: ✅ Smart Backup scheduled successfully with WorkManager")
                    } catch (e: Exception) {
                        Timber.w(e, "$TAG: Failed to schedule Smart Backup, user can enable manually")
                    }
                }
            }
            // Type 2 also ends in Smart Backup. Since 2 is the default, a missing backupType lands
            // here.
            2 -> {
                Timber.i("$TAG: Preparing Manual->Smart Backup mode migration")
                newSmartEnabled = true
                newScheduledEnabled = false

                // Return function to start scheduler AFTER preferences are written
                {
                    try {
                        hybridBackupScheduler.scheduleSmartBackup(true)
                        Timber.i("$TAG: ✅ Manual->Smart Backup migration completed with WorkManager")
                    } catch (e: Exception) {
                        Timber.w(e, "$TAG: Failed to schedule Smart Backup for Manual->Smart migration")
                    }
                }
            }
            3 -> {
                Timber.i("$TAG: Preparing Scheduled Backup mode migration")
                newSmartEnabled = false
                newScheduledEnabled = true

                // Parse scheduled time
                scheduledTimeValue?.let { timeStr ->
                    try {
                        // Exactly two parts are required. For example, "7:05" gives 7 and 5, while
                        // "07:30:00" has three parts and keeps 09:00.
                        val timeParts = timeStr.split(":")
                        if (timeParts.size == 2) {
                            val hour = timeParts[0].toIntOrNull()
                            val minute = timeParts[1].toIntOrNull()

                            // Out-of-range values such as "24:00" or "12:60" are ignored without a
                            // log line and keep the 09:00 default.
                            if (hour != null && hour in 0..23 && minute != null && minute in 0..59) {
                                parsedHour = hour
                                parsedMinute = minute
                                Timber.i("$TAG: Parsed scheduled time: $parsedHour:${"%02d".format(parsedMinute)}")
                            }
                        }
                    } catch (e: Exception) {
                        Timber.w(e, "$TAG: Failed to parse scheduled time: $timeStr, using default 09:00")
                    }
                };

                // Return function to start schedulers AFTER preferences are written
                {
                    // The semicolon ending the let block above separates it from this lambda, so
                    // the lambda stands as its own expression and becomes the branch value. Smart
                    // Backup is turned off first, so both modes are not active together.
                    try {
                        hybridBackupScheduler.scheduleSmartBackup(false)
                        Timber.i("$TAG: ✅ Smart Backup disabled for Scheduled mode")

                        // On API 31 and above, exact alarms need permission. If it is denied, no
                        // alarm is set, yet the preferences written earlier still mark scheduled
                        // backup as enabled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
                            if (alarmManager.canScheduleExactAlarms()) {
                                scheduleAlarmForTime(parsedHour, parsedMinute)
                            } else {
                                Timber.w("$TAG: Cannot schedule exact alarms - permission denied! User must enable manually")
                            }
                        } else {
                            scheduleAlarmForTime(parsedHour, parsedMinute)
                        }
                    } catch (e: Exception) {
                        Timber.w(e, "$TAG: Failed to configure Scheduled Backup")
                    }
                }
            }
            else -> {
                // Any other value, such as 0 or 4, falls back to Smart Backup.
                Timber.w("$TAG: Unknown backup type: $backupType, defaulting to Smart Backup")
                newSmartEnabled = true
                newScheduledEnabled = false

                // Return function to start scheduler AFTER preferences are written
                {
                    try {
                        hybridBackupScheduler.scheduleSmartBackup(true)
                        Timber.i("$TAG: ✅ Default Smart Backup scheduled for unknown backup type")
                    } catch (e: Exception) {
                        Timber.w(e, "$TAG: Failed to schedule default Smart Backup")
                    }
                }
            }
        }

        // Set all preferences atomically
        try {
            Timber.i("$TAG: Setting complete backup state atomically using BackupPreferenceSyncManager")

            // All values go through one call before any scheduler starts. lastBackupTime may be
            // null when the Flutter key was absent.
            val updatedState = backupPreferenceSyncManager.setCompleteBackupState(
                smartEnabled = newSmartEnabled,
                scheduledEnabled = newScheduledEnabled,
                scheduledHour = parsedHour,
                scheduledMinute = parsedMinute,
                wifiOnly = wifiOnlyValue,
                chargingOnly = chargingOnlyValue,
                lastBackupTime = lastBackupTimeValue
            )

            Timber.i("$TAG: ✅ All backup preferences set atomically with mutex lock")
            Timber.i("$TAG: New state - Smart: ${updatedState.smartBackupEnabled}, Scheduled: ${updatedState.scheduledBackupEnabled}")

        } catch (e: Exception) {
            Timber.e(e, "$TAG: CRITICAL: Failed to set backup preferences atomically")
            throw e  // Re-throw to prevent scheduler from starting with inconsistent state
        }

        // NOW start the scheduler AFTER all preferences are written
        try {
            Timber.i("$TAG: Configuring backup schedulers after atomic preference write")
            // Scheduler errors are only logged, so the written preferences remain even when no
            // work or alarm gets scheduled.
            preprocessingResult.invoke()
        } catch (e: Exception) {
            Timber.w(e, "$TAG: Failed to configure backup schedulers, but preferences are saved atomically")
        }

        Timber.i("$TAG: Backup settings migration completed with BackupPreferenceSyncManager")
    }

    /**
     * Enables the user-defined daily backup at the given time, then arms the one-off missed-backup
     * check. Any exception is logged and swallowed, so the migration still counts as complete.
     */
    private suspend fun scheduleAlarmForTime(hour: Int, minute: Int) {
        try {
            Timber.i("$TAG: Scheduling daily backup alarm at $hour:${"%02d".format(minute)}")

            hybridBackupScheduler.scheduleUserDefinedBackup(
                hour = hour,
                minute = minute,
                enabled = true
            )

            scheduleMissedBackupCheck()

            Timber.i("$TAG: ✅ Scheduled backup alarm set successfully for $hour:${"%02d".format(minute)}")
        } catch (e: Exception) {
            Timber.w(e, "$TAG: Failed to schedule backup alarm, user can enable manually from settings")
        }
    }

    /**
     * Sets a one-shot exact alarm that wakes the device, even in idle mode, 1,800,000 ms (30 × 60
     * × 1000) from now. It fires a broadcast with the CHECK_MISSED_BACKUP action at
     * EnhancedBackupAlarmReceiver.
     */
    private fun scheduleMissedBackupCheck() {
        try {
            Timber.i("$TAG: Scheduling backup configuration check for 30 minutes from now")
            val migrationCheckIntent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"
            }
            // Request code 2002 with FLAG_UPDATE_CURRENT means a repeat call reuses the same
            // PendingIntent. Setting the alarm again then replaces the earlier one instead of
            // adding a second.
            val migrationCheckPendingIntent = android.app.PendingIntent.getBroadcast(
                context, 2002, migrationCheckIntent,
                android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT
            )

            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            alarmManager.setExactAndAllowWhileIdle(
                android.app.AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (30 * 60 * 1000), // 30 minutes from now
                migrationCheckPendingIntent
            )
            Timber.i("$TAG: ✅ Backup configuration check scheduled successfully")

        } catch (e: Exception) {
            Timber.w(e, "$TAG: Failed to schedule backup configuration check")
        }
    }
}
