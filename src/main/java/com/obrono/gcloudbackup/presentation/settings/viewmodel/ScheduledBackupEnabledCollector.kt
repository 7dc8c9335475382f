/*
 * Copies each emitted scheduled-backup flag into the view model's UI state, logs it, then calls
 * checkPermissionStatusForLogging after the state is set.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class ScheduledBackupEnabledCollector(
    private val viewModel: BackupScheduleViewModel
) : FlowCollector<Boolean> {
    
    override suspend fun emit(enabled: Boolean) {
        // copy keeps every other UI state field unchanged.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            scheduledBackupEnabled = enabled
        )
        Timber.d("BackupScheduleViewModel: Scheduled backup enabled: $enabled")
        
        // Log updated permission status after scheduled backup changes
        viewModel.checkPermissionStatusForLogging()
    }
}
