/*
 * Holds, in one immutable value with defaults, everything a message restore screen shows: the
 * backup items and which are selected, the target devices, restore progress and errors, SMS
 * permission and default-app status, and which dialogs are open.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

/**
 * A fresh instance starts with isLoading set to true and nothing selected. The selectedCount and
 * totalSize fields are not computed from selectedItemIds here, so any copy that changes the
 * selection must update them as well to keep them consistent.
 */
data class MessagesRestoreUiState(
    val items: List<RestoreItem> = emptyList(),
    val selectedItemIds: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val selectedCount: Int = 0,
    val totalSize: Long = 0,
    val devices: List<UiDevice> = emptyList(),
    val isLoadingDevices: Boolean = false,
    val devicesError: String? = null,
    val selectedDeviceId: Int? = null,
    val isRestoring: Boolean = false,
    val isPreparing: Boolean = false,
    val isCancelling: Boolean = false,
    val restoreProgress: RestoreMessagesUseCase.RestoreProgress? = null,
    val restoreError: String? = null,
    val showRestoreDialog: Boolean = false,
    val hasWriteSmsPermission: Boolean = false,
    val showPermissionDialog: Boolean = false,
    val visiblePermissionDialogQueue: List<String> = emptyList(),
    val restoreCompleted: Boolean = false,
    val selectedMessageFile: RestoreItem? = null,
    val showSmsAppInstructionsDialog: Boolean = false,
    val isMultiSelectionMode: Boolean = false,
    val isDefaultSmsApp: Boolean = false,
    val previousDefaultSmsApp: String? = null,
    val showDefaultSmsAppDialog: Boolean = false,
    val showRestoreDefaultSmsAppDialog: Boolean = false,
    val defaultSmsAppStatus: String = "",
)
