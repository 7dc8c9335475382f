/*
 * Receives each emitted hour, reads the stored minute once from preferences, and writes hour,
 * minute and formatted time into the view model's UI state in a single update.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

import timber.log.Timber

class CustomBackupTimeCollector(
    private val viewModel: BackupScheduleViewModel
) : FlowCollector<Int> {
    
    override suspend fun emit(hour: Int) {
        // first() takes only the first value; the currently selected minute is passed as the
        // default.
        val minute = viewModel.getPreferenceUseCase(
            "custom_backup_time_minute", 
            viewModel._uiState.value.selectedMinute
        ).first()
        
        viewModel._uiState.value = viewModel._uiState.value.copy(
            selectedHour = hour,
            selectedMinute = minute,
            customBackupTime = viewModel.formatTime(hour, minute)
        )
        // Pads to two digits, so minute 5 logs as 05.
        val minuteStr = String.format("%02d", minute)
        Timber.d("BackupScheduleViewModel: Custom backup time loaded: $hour:$minuteStr")
    }
}
