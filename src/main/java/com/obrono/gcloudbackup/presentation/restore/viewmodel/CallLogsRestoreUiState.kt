/*
 * Holds the whole call log restore screen as one immutable value: the backup items and their
 * selection, the device list, restore progress, permission dialogs and completion. Being a data
 * class, it changes only by copying with new field values.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

/**
 * The defaults describe a screen that starts loading items with nothing selected and no device
 * chosen. The selection count and total size are stored beside selectedItemIds rather than derived
 * from it, so each copy must update them together.
 */
data class CallLogsRestoreUiState(
    val items: List<RestoreItem> = emptyList(),
    val selectedItemIds: Set<String> = emptySet(), // Set of selected item IDs for multi-selection
    val isLoading: Boolean = true,
    val error: String? = null,
    val selectedCount: Int = 0,
    val totalSize: Long = 0L,
    // Device selection properties
    val devices: List<UiDevice> = emptyList(),
    val isLoadingDevices: Boolean = false,
    val devicesError: String? = null,
    val selectedDeviceId: Int? = null,
    // Restore operation properties
    val isRestoring: Boolean = false,
    val isCancelling: Boolean = false,
    val restoreProgress: RestoreCallLogsUseCase.RestoreProgress? = null,
    val restoreError: String? = null,
    val showRestoreDialog: Boolean = false,

    val hasWriteCallLogPermission: Boolean = false,
    val showPermissionDialog: Boolean = false,
    val visiblePermissionDialogQueue: List<String> = emptyList(),

    val restoreCompleted: Boolean = false,

    val selectedCallLogFile: RestoreItem? = null,
    val isMultiSelectionMode: Boolean = false // Multi-selection mode state
)
