package com.obrono.gcloudbackup.presentation.settings.viewmodel

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Copies each emitted smart-backup flag into the view model's UI state, logs it, then calls
 * checkPermissionStatusForLogging after the state is set.
 */
class SmartBackupEnabledCollector(
    private val viewModel: BackupScheduleViewModel
) : FlowCollector<Boolean> {
    
    override suspend fun emit(enabled: Boolean) {
        // copy keeps every other UI state field unchanged.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            smartBackupEnabled = enabled
        )
        Timber.d("BackupScheduleViewModel: Smart backup enabled: $enabled")
        
        // Log updated permission status after smart backup changes
        viewModel.checkPermissionStatusForLogging()
    }
}
