package com.obrono.gcloudbackup.presentation.settings.viewmodel

import timber.log.Timber

internal suspend fun BackupScheduleViewModel.toggleSmartBackup(enabled: Boolean) {
    try {
        Timber.d("BackupScheduleViewModel: ==================== SMART BACKUP TOGGLE START ====================")
        Timber.d("BackupScheduleViewModel: Toggling Smart backup to: $enabled")
        
        // Enabling applies the switch at once. Disabling only opens the time picker and leaves
        // both flags untouched until a time is chosen.
        if (enabled) {
            val hasPermissions = checkAndRequestPermissions()
            if (hasPermissions) {
                // Use atomic switch method from BackupPreferenceSyncManager
                
                // First check current state to determine if we should switch
                val currentState = backupPreferenceSyncManager.getBackupState()
                // Read before enableSmartBackup, so this reflects the mode that was active before
                // the switch.
                val shouldSwitchFrom = currentState.scheduledBackupEnabled
                Timber.d("BackupScheduleViewModel: Atomically enabling Smart backup using BackupPreferenceSyncManager")
                
                // Enable Smart backup atomically
                val backupState = backupPreferenceSyncManager.enableSmartBackup()
                
                // Update the HybridBackupScheduler to match the atomic state
                if (shouldSwitchFrom) {
                    Timber.d("BackupScheduleViewModel: Switching from Scheduled to Smart with HybridBackupScheduler")
                    hybridBackupScheduler.switchFromScheduledToSmart()
                } else {
                    // Enable Smart backup scheduler from clean state
                    Timber.d("BackupScheduleViewModel: Enabling Smart backup with WorkManager")
                    // No scheduled mode was active, so the smart worker is scheduled directly
                    // instead of being switched over.
                    hybridBackupScheduler.scheduleSmartBackup(true)
                }
                
                // Update UI state to reflect atomic changes
                _uiState.value = _uiState.value.copy(
                    smartBackupEnabled = backupState.smartBackupEnabled,
                    scheduledBackupEnabled = backupState.scheduledBackupEnabled
                )
                
                // Mark first run completed after successful Smart setup
                backupPermissionManager.markFirstRunCompleted()
                
                Timber.d("BackupScheduleViewModel: ✅ Smart backup enabled successfully")
            } else {
                Timber.d("BackupScheduleViewModel: Permissions not granted, aborting Smart backup enable")
                // Leaves UI state untouched and skips the completion log.
                return
            }
        } else {
            // Smart backup being disabled - show time picker for scheduled setup
            Timber.d("BackupScheduleViewModel: Smart backup being disabled - showing time picker for scheduled setup")
            
            // Show time picker for user to configure scheduled backup
            _uiState.value = _uiState.value.copy(
                showTimePickerDialog = true,
                isSmartToScheduledSwitch = true
            )
            Timber.d("BackupScheduleViewModel: Time picker shown for Smart->Scheduled switch")
        }
        Timber.d("BackupScheduleViewModel: ==================== SMART BACKUP TOGGLE COMPLETE ====================")
    } catch (e: Exception) {
        Timber.e(e, "BackupScheduleViewModel: ❌ Failed to toggle smart backup")
        // Guarded separately so a failing diagnostic log cannot escape the outer handler. No UI
        // state is rolled back on failure.
        try {
            hybridBackupScheduler.logCurrentWorkManagerState("SMART_TOGGLE_ERROR")
        } catch (logError: Exception) {
            Timber.e(logError, "BackupScheduleViewModel: Failed to log smart toggle error state")
        }
    }
}
