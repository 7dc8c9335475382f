package com.obrono.gcloudbackup.presentation.settings.viewmodel

import timber.log.Timber

internal suspend fun BackupScheduleViewModel.toggleScheduledBackup(enabled: Boolean) {
    try {
        if (enabled) {
            // Check permissions before enabling scheduled backups (same as smart backup)
            // Only enable after successful permission grant or time selection
            val hasPermissions = checkAndRequestPermissions()
            // When permissions are refused nothing changes, so the scheduled flag stays as it was.
            if (hasPermissions) {
                // Show time picker for scheduled backup setup
                _uiState.value = _uiState.value.copy(showTimePickerDialog = true)
                // Don't set scheduledBackupEnabled = true here - only after time selection
            }
        } else {
            // Use atomic switch method from BackupPreferenceSyncManager
            // This ensures only one backup mode can be enabled at a time
            _uiState.value = _uiState.value.copy(
                isSmartBackupProcessing = true
            )
            Timber.d("BackupScheduleViewModel: Atomically switching from Scheduled to Smart backup using BackupPreferenceSyncManager")
            
            // Turning scheduled off switches to smart rather than leaving both off. Both UI flags
            // come from the returned state, not from enabled.
            val backupState = backupPreferenceSyncManager.enableSmartBackup()
            
            // Update the HybridBackupScheduler to match the atomic state
            hybridBackupScheduler.switchFromScheduledToSmart()
            
            // Update UI state to reflect atomic changes
            _uiState.value = _uiState.value.copy(
                scheduledBackupEnabled = backupState.scheduledBackupEnabled,
                smartBackupEnabled = backupState.smartBackupEnabled,
                isSmartBackupProcessing = false
            )
            Timber.d("BackupScheduleViewModel: ✅ Atomically switched from Scheduled to Smart backup")
        }
    } catch (e: Exception) {
        Timber.e(e, "BackupScheduleViewModel: Failed to toggle scheduled backup")
        // Clears the spinner on failure; both mode flags keep their previous values.
        _uiState.value = _uiState.value.copy(isSmartBackupProcessing = false)
    }
}
