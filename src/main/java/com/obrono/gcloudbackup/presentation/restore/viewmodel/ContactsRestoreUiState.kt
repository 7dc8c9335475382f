/*
 * Immutable snapshot of the contacts restore screen: restore items and their selection, item and
 * device loading and errors, the chosen device, restore progress and cancel flags, and permission
 * dialog state. isLoading starts true, so a new state reads as loading before any item list
 * arrives.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase.RestoreProgress
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

/**
 * selectedCount and totalSize are plain fields, not derived from selectedItemIds, so whoever
 * changes the selection must update all three together.
 */
data class ContactsRestoreUiState(
    val items: List<RestoreItem> = emptyList(),
    val selectedItemIds: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val selectedCount: Int = 0,
    val totalSize: Long = 0L,
    val devices: List<UiDevice> = emptyList(),
    val isLoadingDevices: Boolean = false,
    val devicesError: String? = null,
    val selectedDeviceId: Int? = null,
    val isRestoring: Boolean = false,
    val isCancelling: Boolean = false,
    val restoreProgress: RestoreProgress? = null,
    val restoreError: String? = null,
    val showRestoreDialog: Boolean = false,
    val hasWriteContactsPermission: Boolean = false,
    val showPermissionDialog: Boolean = false,
    val visiblePermissionDialogQueue: List<String> = emptyList(),
    val restoreCompleted: Boolean = false,
    val pendingPermissionRequest: Boolean = false,
    val selectedContactFile: RestoreItem? = null,
    val isMultiSelectionMode: Boolean = false
)
