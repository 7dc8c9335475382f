package com.obrono.gcloudbackup.presentation.settings.viewmodel

import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import java.util.Calendar

/**
 * UI state for the backup schedule settings.
 * 
 * Contains loading state, permission checks, backup configuration
 * and dialog visibility.
 * 
 * Note: Calendar is used here for initial default values only.
 * 
 * @property isSmartBackupEnabled Smart backup enabled
 * @property isScheduledBackupEnabled Scheduled daily backup enabled
 * @property isLoading Loading operation in progress
 * @property showTimePickerDialog Show custom backup time picker dialog
 * @property selectedHour UI-editing hour component (0-23) for time picker
 * @property selectedMinute UI-editing minute component (0-59) for time picker
 * @property selectedTimeText Formatted time text for schedule display; null when no time is chosen
 * @property hasExactAlarmPermission Permission status for exact alarms
 * @property hasBatteryOptimizationExcluded Battery optimization exclusion status
 * @property hasHibernationPrevention Hibernation prevention status
 * @property hasContactsPermission Contacts sync permission granted
 * @property hasCallLogsPermission Call logs sync permission granted
 * @property hasSmsPermission SMS sync permission granted
 * @property showExactAlarmDialog Show exact alarm permission dialog
 * @property showBatteryOptimizationDialog Show battery optimization exclusion dialog
 * @property awaitingPermissionResult Waiting for a permission result
 * @property isSmartBackupBeingDisabled True while Smart Backup is being turned off
 */
data class BackupScheduleUiState(
    val isSmartBackupEnabled: Boolean = true,
    val isScheduledBackupEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val showTimePickerDialog: Boolean = false,
    // Default values are initialized from the current time for UI display only.
    val selectedHour: Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
    val selectedMinute: Int = Calendar.getInstance().get(Calendar.MINUTE),
    val selectedTimeText: String? = Calendar.getInstance().let {
        /**
         * Default values are evaluated again on each construction without arguments, and each
         * reads its own Calendar instance. At 14:05 this gives selectedHour 14, selectedMinute 5
         * and the text from formatTime(14, 5). Across a minute change the three values can come
         * from different instants. The text is not recomputed from selectedHour or selectedMinute,
         * so a copy() that changes those must also set selectedTimeText.
         */
        LocaleFormatterUtil.formatTime(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE))
    },
    val hasExactAlarmPermission: Boolean = false,
    val hasBatteryOptimizationExcluded: Boolean = false,
    val hasHibernationPrevention: Boolean = false,
    val hasContactsPermission: Boolean = false,
    val hasCallLogsPermission: Boolean = false,
    val hasSmsPermission: Boolean = false,
    val showExactAlarmDialog: Boolean = false,
    val showBatteryOptimizationDialog: Boolean = false,
    val awaitingPermissionResult: Boolean = false,
    val isSmartBackupBeingDisabled: Boolean = false
)
