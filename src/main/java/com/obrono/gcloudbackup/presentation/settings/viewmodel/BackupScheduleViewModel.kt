package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import com.obrono.gcloudbackup.util.AlarmPermissionHelper
import com.obrono.gcloudbackup.util.BackupPermissionChecker
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for Backup Schedule settings screen
 * Manages Smart Backup and Scheduled Backup toggle states and time selection
 */
@HiltViewModel
class BackupScheduleViewModel @Inject constructor(
    private val getPreferenceUseCase: com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase,
    private val setPreferenceUseCase: com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase,
    private val backupPreferenceSyncManager: com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager,
    private val alarmManagerHelper: AlarmManagerHelper,
    private val workManagerHelper: WorkManagerHelper,
    private val hybridBackupScheduler: HybridBackupScheduler,
    private val backupPermissionManager: BackupPermissionManager,
    private val backupPermissionChecker: BackupPermissionChecker,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Every change replaces the whole value with a copy of the current one, so fields not named in
     * a copy keep their previous value.
     */
    private val _uiState = MutableStateFlow(BackupScheduleUiState())

    /**
     * UI state for the Backup Schedule screen
     */
    val uiState: StateFlow<BackupScheduleUiState> = _uiState.asStateFlow()
    
    init {
        loadPreferences()
        checkPermissions()
        viewModelScope.launch {
            // Recovery starts one second after construction, in its own coroutine apart from the
            // preference collectors. If the ViewModel is cleared before then, viewModelScope
            // cancels it and no recovery runs.
            kotlinx.coroutines.delay(1000) // 1 second delay
            recoverBackupModeIfNeeded()
        }
    }
    
    /**
     * Load saved preferences
     */
    private fun loadPreferences() {
        viewModelScope.launch {
            // With nothing stored, Smart Backup reads as enabled and Scheduled Backup as disabled.
            getPreferenceUseCase("smart_backup_enabled", true).collect { enabled ->
                _uiState.value = _uiState.value.copy(isSmartBackupEnabled = enabled)
            }
        }
        
        viewModelScope.launch {
            getPreferenceUseCase("scheduled_backup_enabled", false).collect { isEnabled ->
                _uiState.value = _uiState.value.copy(isScheduledBackupEnabled = isEnabled)
            }
        }
        
        viewModelScope.launch {
            // Only the hour is stored here, and it falls back to the initial state's hour. Every
            // emission resets the minute to 0, so the text always reads as a whole hour. A
            // negative hour means no time is chosen, and the text stays null.
            getPreferenceUseCase("custom_backup_time_hour", _uiState.value.selectedHour).collect { hour ->
                _uiState.value = _uiState.value.copy(
                    selectedHour = hour,
                    selectedMinute = 0, // Could be loaded from preferences if needed
                    selectedTimeText = if (hour >= 0) formatTime(hour, 0) else null
                )
            }
        }
    }
    
    /**
     * Recover backup mode from system state if both modes are disabled
     */
    private suspend fun recoverBackupModeIfNeeded() {
        // Any failure during recovery is only logged. The toggles keep whatever the preference
        // collectors last published.
        try {
            // Check whether both backup modes are disabled
            val isInconsistentState = backupPreferenceSyncManager.isNoBackupEnabled()
            
            if (isInconsistentState) {
                Timber.w("BackupScheduleViewModel: ⚠️ CRITICAL: Both backup modes are disabled! Starting atomic recovery...")
                
                // Check if system state indicates which mode should be enabled
                val systemState = checkSystemBackupState()
                
                // Periodic work takes precedence. If both periodic work and an alarm are reported,
                // Smart mode is restored.
                if (systemState.hasPeriodicWork) {
                    // Smart backup is running, recover Smart mode atomically
                    Timber.d("BackupScheduleViewModel: Found existing periodic work - recovering Smart backup mode atomically")
                    
                    // Work already exists in this branch, so only the preferences and UI are
                    // brought back in line. Nothing is scheduled here.
                    val newState = backupPreferenceSyncManager.enableSmartBackup()
                    
                    _uiState.value = _uiState.value.copy(
                        isSmartBackupEnabled = newState.smartBackupEnabled,
                        isScheduledBackupEnabled = newState.scheduledBackupEnabled
                    )
                } else if (systemState.hasAlarmScheduled) {
                    // Scheduled backup is running, recover Scheduled mode atomically
                    Timber.d("BackupScheduleViewModel: Found existing alarm - recovering Scheduled backup mode atomically")
                    
                    // Get current backup state to preserve scheduled time
                    val currentState = backupPreferenceSyncManager.getBackupState()
                    
                    // Re-enables Scheduled mode with the hour and minute already stored, so the
                    // existing alarm time is kept.
                    val newState = backupPreferenceSyncManager.enableScheduledBackup(
                        currentState.scheduledHour, 
                        currentState.scheduledMinute
                    )
                    
                    _uiState.value = _uiState.value.copy(
                        isSmartBackupEnabled = newState.smartBackupEnabled,
                        isScheduledBackupEnabled = newState.scheduledBackupEnabled,
                        selectedTimeText = formatTime(newState.scheduledHour, newState.scheduledMinute)
                    )
                } else {
                    // No system work found, default to Smart backup atomically
                    Timber.d("BackupScheduleViewModel: No system backup found - defaulting to Smart backup atomically")
                    
                    // This is the only recovery branch that starts a backup, because the system
                    // reported neither Smart nor Scheduled activity.
                    val newState = backupPreferenceSyncManager.enableSmartBackup()
                    
                    // Start Smart backup
                    hybridBackupScheduler.scheduleSmartBackup(true)
                    
                    _uiState.value = _uiState.value.copy(
                        isSmartBackupEnabled = newState.smartBackupEnabled,
                        isScheduledBackupEnabled = newState.scheduledBackupEnabled
                    )
                }
                
                Timber.d("BackupScheduleViewModel: ✅ Atomic backup mode recovery completed")
            } else {
                // Backup modes are properly set, just log the current state
                val currentState = backupPreferenceSyncManager.getBackupState()
                Timber.d("BackupScheduleViewModel: Backup modes are properly configured (Smart: ${currentState.smartBackupEnabled}, Scheduled: ${currentState.scheduledBackupEnabled})")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "BackupScheduleViewModel: Failed to recover backup mode")
        }
    }
    
    /**
     * Data class for system backup state
     */
    data class SystemBackupState(
        val hasPeriodicWork: Boolean,
        val hasAlarmScheduled: Boolean
    )
    
    /**
     * Check current system backup state
     */
    private suspend fun checkSystemBackupState(): SystemBackupState {
        return try {
            // Check HybridBackupScheduler status
            val backupStatus = hybridBackupScheduler.getBackupStatus()
            
            // Determine backup state based on status
            val hasPeriodicWork = backupStatus.isSmartBackupRunning || backupStatus.hasSmartCheckpoint
            // A saved checkpoint counts the same as a running job. A mode with leftover progress
            // is therefore treated as active.
            val hasAlarmScheduled = backupStatus.isScheduledBackupRunning || backupStatus.hasScheduledCheckpoint
            
            SystemBackupState(
                hasPeriodicWork = hasPeriodicWork,
                hasAlarmScheduled = hasAlarmScheduled
            )
        } catch (e: Exception) {
            Timber.e(e, "BackupScheduleViewModel: Failed to check system backup state")
            // A failed status check reports nothing active. Recovery then falls through to the
            // default branch, which enables and starts Smart Backup.
            SystemBackupState(hasPeriodicWork = false, hasAlarmScheduled = false)
        }
    }
    
    /**
     * Check all required permissions
     */
    private fun checkPermissions() {
        viewModelScope.launch {
            val hasExactAlarm = AlarmPermissionHelper.canScheduleExactAlarms(context)
            val hasBatteryOptimization = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
            val hasHibernationPrevention = !backupPermissionManager.isHibernationPreventionMissing()
            // Contacts, call log and SMS results only update the UI flags. They are never checked
            // before enabling a backup mode.
            val hasContacts = backupPermissionChecker.checkContactsPermission(context).hasPermission
            val hasCallLogs = backupPermissionChecker.checkCallLogsPermission(context).hasPermission
            val hasSms = backupPermissionChecker.checkMessagesPermission(context).hasPermission

            _uiState.value = _uiState.value.copy(
                hasExactAlarmPermission = hasExactAlarm,
                hasBatteryOptimizationExcluded = hasBatteryOptimization,
                hasHibernationPrevention = hasHibernationPrevention,
                hasContactsPermission = hasContacts,
                hasCallLogsPermission = hasCallLogs,
                hasSmsPermission = hasSms
            )

            Timber.d("BackupScheduleViewModel: Permission check - Exact alarm: $hasExactAlarm, Battery opt: $hasBatteryOptimization, Hibernation: $hasHibernationPrevention, Contacts: $hasContacts, Call logs: $hasCallLogs, SMS: $hasSms")

            // Only log permission status; backup modes are left unchanged
            checkPermissionStatusForLogging()
        }
    }
    
    /**
     * Log permission status for debugging without disabling backup modes
     */
    private fun checkPermissionStatusForLogging() {
        // Reads the permission flags from the UI state that checkPermissions has just written, not
        // from the system.
        viewModelScope.launch {
            val currentState = _uiState.value
            val hasExactAlarm = currentState.hasExactAlarmPermission
            val hasBatteryOptimization = currentState.hasBatteryOptimizationExcluded
            
            // Only exact alarms and the battery optimization exclusion count as required here.
            // Hibernation and data permissions are ignored for this warning.
            val hasAllPermissions = hasExactAlarm && hasBatteryOptimization
            val backupState = backupPreferenceSyncManager.getBackupState()
            
            // Only log if backup is enabled but permissions are missing
            if ((backupState.smartBackupEnabled || backupState.scheduledBackupEnabled) && !hasAllPermissions) {
                Timber.w("BackupScheduleViewModel: ⚠️ Backup enabled but permissions missing - user needs to grant permissions manually")
                Timber.w("BackupScheduleViewModel: Exact alarms: $hasExactAlarm, Battery optimization: $hasBatteryOptimization")
                Timber.w("BackupScheduleViewModel: Backup will not function properly until permissions are granted")
            }
            
            Timber.d("BackupScheduleViewModel: Permission check complete - Smart: ${backupState.smartBackupEnabled}, Scheduled: ${backupState.scheduledBackupEnabled}")
        }
    }
    
    /**
     * Refresh permission checks when user returns from settings
     */
    fun refreshPermissionChecks() {
        // The flag is captured and then cleared before the follow-up runs, so a later refresh with
        // no new settings visit does not repeat the dialog sequence.
        val awaitingResult = _uiState.value.awaitingPermissionResult
        checkPermissions()
        
        // If we were awaiting permission result, check if we need to show next dialog
        if (awaitingResult) {
            _uiState.value = _uiState.value.copy(awaitingPermissionResult = false)
            
            // Launch coroutine to handle permission check sequence
            viewModelScope.launch {
                checkNextPermissionDialog()
            }
        }
    }
    
    /**
     * Check if we need to show the next permission dialog in the sequence
     */
    private suspend fun checkNextPermissionDialog() {
        // Re-queries the system instead of trusting the UI flags, because the user may have just
        // changed a setting.
        val hasExactAlarm = AlarmPermissionHelper.canScheduleExactAlarms(context)
        val hasBatteryOptimization = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
        val hasHibernationPrevention = !backupPermissionManager.isHibernationPreventionMissing()
        val hasContacts = backupPermissionChecker.checkContactsPermission(context).hasPermission
        val hasCallLogs = backupPermissionChecker.checkCallLogsPermission(context).hasPermission
        val hasSms = backupPermissionChecker.checkMessagesPermission(context).hasPermission
        
        // Update permission states
        _uiState.value = _uiState.value.copy(
            hasExactAlarmPermission = hasExactAlarm,
            hasBatteryOptimizationExcluded = hasBatteryOptimization,
            hasHibernationPrevention = hasHibernationPrevention,
            hasContactsPermission = hasContacts,
            hasCallLogsPermission = hasCallLogs,
            hasSmsPermission = hasSms,
        )
        
        // Show next dialog in sequence: exact alarm -> battery optimization
        if (hasExactAlarm && !hasBatteryOptimization) {
            // Show battery optimization dialog
            Timber.d("BackupScheduleViewModel: Exact alarm granted, showing battery optimization dialog")
            // The sequence only moves forward from exact alarms to battery optimization. If exact
            // alarms are still denied, no dialog is reopened and the user must toggle again.
            _uiState.value = _uiState.value.copy(showBatteryOptimizationDialog = true)
        }
    }

    /**
     * Toggle Smart Backup
     * @param enabled The new state of the Smart Backup toggle
     */
    fun toggleSmartBackup(enabled: Boolean) {
        viewModelScope.launch {
            // Turning Smart Backup on stores the choice, cancels a scheduled alarm and schedules
            // the smart work. Turning it off opens the time picker with
            // isSmartBackupBeingDisabled set. A cancel in hideTimePickerDialog puts Smart back on,
            // and confirmTimeSelection clears the flag.
            if (enabled) {
                // Turning ON Smart Backup - check permissions first
                if (checkAndRequestPermissions()) {
                    try {
                        // Read before enableSmartBackup, so this reflects the mode that was active
                        // before the switch.
                        val shouldSwitchFrom = backupPreferenceSyncManager.getBackupState().scheduledBackupEnabled
                        Timber.d("BackupScheduleViewModel: Atomically enabling Smart backup using BackupPreferenceSyncManager")
                        val backupState = backupPreferenceSyncManager.enableSmartBackup()
                        // Update the HybridBackupScheduler to match the atomic state
                        if (shouldSwitchFrom) {
                            Timber.d("BackupScheduleViewModel: Switching from Scheduled to Smart with HybridBackupScheduler")
                            hybridBackupScheduler.switchFromScheduledToSmart()
                        } else {
                            Timber.d("BackupScheduleViewModel: Enabling Smart backup with WorkManager")
                            hybridBackupScheduler.scheduleSmartBackup(true)
                        }
                        _uiState.value = _uiState.value.copy(
                            isSmartBackupEnabled = backupState.smartBackupEnabled,
                            isScheduledBackupEnabled = backupState.scheduledBackupEnabled,
                            showTimePickerDialog = false,
                            isLoading = false
                        )
                        // Mark first run completed after successful Smart setup
                        backupPermissionManager.markFirstRunCompleted()
                        Timber.d("BackupScheduleViewModel: ✅ Smart backup enabled successfully")
                    } catch (e: Exception) {
                        Timber.e(e, "BackupScheduleViewModel: ❌ Failed to toggle smart backup")
                        hybridBackupScheduler.logCurrentWorkManagerState("SMART_TOGGLE_ERROR")
                    }
                }
            } else {
                // Turning OFF Smart Backup
                // Show confirmation or dialog
                _uiState.value = _uiState.value.copy(
                    isSmartBackupEnabled = false,
                    showTimePickerDialog = true,
                    isSmartBackupBeingDisabled = true
                )
                // The toggle visually turns OFF. The callback has updated the state.
            }
        }
    }

    /**
     * Toggle Scheduled Backup
     * @param enabled The new state of the Scheduled Backup toggle
     */
    fun toggleScheduledBackup(enabled: Boolean) {
        viewModelScope.launch {
            if (enabled) {
                // The switch shows on as soon as permissions pass. The preference and alarm are
                // only written once a time is confirmed in confirmTimeSelection.
                if (checkAndRequestPermissions()) {
                    // Don't enable yet, wait for time confirmation in the dialog
                    // We must toggle it to show the interaction before the dialog appears
                    _uiState.value = _uiState.value.copy(isScheduledBackupEnabled = true)
                    _uiState.value = _uiState.value.copy(showTimePickerDialog = true)
                }
            } else {
                // Turn OFF Scheduled Backup logic: switch back to Smart Backup
                toggleSmartBackup(true)
            }
        }
    }
    
    /**
     * Check and request required permissions
     * Returns true if all permissions are granted, false otherwise
     */
    private suspend fun checkAndRequestPermissions(): Boolean {
        // Check exact alarm permission
        val hasExactAlarm = AlarmPermissionHelper.canScheduleExactAlarms(context)

        // Also check battery optimization
        val hasBatteryOptimization = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)

        // Update UI state
        _uiState.value = _uiState.value.copy(
            hasExactAlarmPermission = hasExactAlarm,
            hasBatteryOptimizationExcluded = hasBatteryOptimization
        )
        
        // At most one permission dialog is shown per call, exact alarms first, then battery
        // optimization. A false result leaves the toggle unchanged, and the user has to toggle
        // again after granting.
        if (!hasExactAlarm) {
            // Show permission dialog with explanation first
            Timber.d("BackupScheduleViewModel: Exact alarm permission not granted, showing dialog")
            _uiState.value = _uiState.value.copy(showExactAlarmDialog = true)
            return false
        }

        if (!hasBatteryOptimization) {
            // Show battery optimization dialog
            Timber.d("BackupScheduleViewModel: Battery optimization not excluded, showing dialog")
            _uiState.value = _uiState.value.copy(showBatteryOptimizationDialog = true)
            return false
        }

        Timber.d("BackupScheduleViewModel: All permissions granted")
        return true
    }

    /**
     * Closing without opening settings leaves awaitingPermissionResult unset, so returning to the
     * screen does not continue the sequence.
     */
    fun onExactAlarmPermissionNotNowClicked() {
        _uiState.value = _uiState.value.copy(showExactAlarmDialog = false)
    }

    /**
     * The flag makes the next refreshPermissionChecks run checkNextPermissionDialog, which can
     * show the battery optimization dialog next.
     */
    fun onExactAlarmPermissionSettingsOpened() {
        _uiState.value = _uiState.value.copy(showExactAlarmDialog = false)
        _uiState.value = _uiState.value.copy(awaitingPermissionResult = true)
    }
    
    /**
     * User clicked "Not Now" for battery optimization permission
     */
    fun onBatteryOptimizationNotNowClicked() {
        _uiState.value = _uiState.value.copy(showBatteryOptimizationDialog = false)
    }
    
    /**
     * User opened battery optimization settings
     */
    fun onBatteryOptimizationSettingsOpened() {
        // The same follow-up applies after the battery settings. Since exact alarms are then
        // usually granted, the follow-up shows the battery dialog again only if the exclusion is
        // still missing.
        _uiState.value = _uiState.value.copy(showBatteryOptimizationDialog = false)
        _uiState.value = _uiState.value.copy(awaitingPermissionResult = true)
    }
    
    /**
     * Show time picker dialog
     */
    fun showTimePickerDialog() {
        _uiState.value = _uiState.value.copy(showTimePickerDialog = true)
    }
    
    /**
     * Hide time picker dialog
     */
    fun hideTimePickerDialog() {
        // When Smart Backup is being disabled, ensure it stays enabled
        // This prevents the scenario where both Smart Backup and Scheduled Backup are disabled
        if (_uiState.value.isSmartBackupBeingDisabled) {
            // Smart Backup was being disabled, but user cancelled the time picker
            Timber.d("BackupScheduleViewModel: Time picker cancelled - keeping Smart backup enabled")
            // Cancelling the picker that was opened by switching Smart off puts Smart back on.
            // This keeps the screen from showing both modes disabled.
            _uiState.value = _uiState.value.copy(
                showTimePickerDialog = false,
                isSmartBackupEnabled = true, // Restore Smart Backup state
                isSmartBackupBeingDisabled = false // Reset the flag
            )
        } else {
            // Normal case: hide the time picker and show the stored Scheduled state again
            _uiState.value = _uiState.value.copy(showTimePickerDialog = false)
            viewModelScope.launch {
                val storedState = backupPreferenceSyncManager.getBackupState()
                _uiState.value = _uiState.value.copy(isScheduledBackupEnabled = storedState.scheduledBackupEnabled)
            }
        }
    }
    
    /**
     * Confirm time selection for scheduled backup
     */
    fun confirmTimeSelection(hour: Int, minute: Int) {
        viewModelScope.launch {
            try {
                // Show loading state
                _uiState.value = _uiState.value.copy(isLoading = true)
                
                // Used for logging only. For example, hour 9 and minute 5 give "9:05"; the hour is
                // not padded.
                val timeFormatted = "$hour:${String.format("%02d", minute)}"
                Timber.d("BackupScheduleViewModel: Starting atomic mode switch to Scheduled backup ($timeFormatted)")
                
                // Use atomic preference management for mode switching
                val currentState = backupPreferenceSyncManager.getBackupState()
                // Captured before step 1, which rewrites the state this flag is read from. Reading
                // it afterwards would lose which switch path to take.
                val wasSmartBackupEnabled = currentState.smartBackupEnabled
                
                // Step 1: Use BackupPreferenceSyncManager for atomic state management
                Timber.d("BackupScheduleViewModel: Atomically enabling Scheduled backup using BackupPreferenceSyncManager")
                // The preferences are written before the scheduler call. If the scheduler step
                // throws, the stored mode is already Scheduled while the UI keeps its old values.
                val newState = backupPreferenceSyncManager.enableScheduledBackup(hour, minute)
                
                // Step 2: Configure HybridBackupScheduler state (preferences already set above)
                if (wasSmartBackupEnabled) {
                    Timber.d("BackupScheduleViewModel: Switching from Smart to Scheduled with HybridBackupScheduler")
                    // Smart backup was running, now switching to Scheduled
                    hybridBackupScheduler.switchFromSmartToScheduled(hour, minute)
                } else {
                    // Smart backup was not running, start Scheduled backup
                    Timber.d("BackupScheduleViewModel: Enabling Scheduled backup with AlarmManager")
                    // This path is taken when Smart was not enabled, so there is no Smart work to
                    // hand over.
                    hybridBackupScheduler.scheduleUserDefinedBackup(hour, minute, true)
                }
                
                // Step 3: Update UI state with atomic state
                _uiState.value = _uiState.value.copy(
                    isScheduledBackupEnabled = newState.scheduledBackupEnabled,
                    isSmartBackupEnabled = newState.smartBackupEnabled,
                    selectedHour = newState.scheduledHour,
                    selectedMinute = newState.scheduledMinute,
                    selectedTimeText = formatTime(newState.scheduledHour, newState.scheduledMinute),
                    showTimePickerDialog = false,
                    isLoading = false,
                    isSmartBackupBeingDisabled = false
                )
                
                Timber.d("BackupScheduleViewModel: ✅ Scheduled backup successfully enabled for $timeFormatted")
            } catch (e: Exception) {
                // On failure only the loading flag is cleared. The time picker stays open and the
                // toggles keep their previous values, so the user can retry.
                Timber.e(e, "BackupScheduleViewModel: ❌ Failed to confirm time selection and switch to scheduled backup")
                // Reset loading state on error
                _uiState.value = _uiState.value.copy(isLoading = false)
                // Log current state for debugging
                try {
                    // This is wrapped separately so a failure while logging cannot escape the
                    // coroutine after the original error.
                    hybridBackupScheduler.logCurrentWorkManagerState("ERROR_STATE")
                } catch (logException: Exception) {
                    Timber.e(logException, "BackupScheduleViewModel: Failed to log error state")
                }
            }
        }
    }
    
    /**
     * Format hour and minute as a localized time string
     */
    private fun formatTime(hour: Int, minute: Int): String {
        return LocaleFormatterUtil.formatTime(hour, minute)
    }
    
    /**
     * Get current backup status for debugging
     */
    fun getCurrentBackupStatus(): String {
        // Reports the UI state only. It can differ from the stored preferences or the scheduler
        // until recovery or the collectors have run.
        val currentState = _uiState.value
        return buildString {
            appendLine("Backup Schedule Status:")
            appendLine("- Smart Backup: ${if (currentState.isSmartBackupEnabled) "Enabled" else "Disabled"}")
            appendLine("- Scheduled Backup: ${if (currentState.isScheduledBackupEnabled) "Enabled" else "Disabled"}")
            appendLine("- Loading: ${currentState.isLoading}")
            appendLine("- Exact Alarm Permission: ${currentState.hasExactAlarmPermission}")
            appendLine("- Battery Optimization Excluded: ${currentState.hasBatteryOptimizationExcluded}")
        }
    }

}
