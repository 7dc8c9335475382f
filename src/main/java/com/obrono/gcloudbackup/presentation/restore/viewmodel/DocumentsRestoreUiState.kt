/*
 * Holds one immutable snapshot of the documents restore screen, covering backup items and their
 * selection, the device list, per-document action progress and multi-selection flags.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

/**
 * A fresh instance starts with isLoading true and nothing selected. selectedCount and totalSize
 * are stored apart from selectedItemIds, so any copy that changes the selection must update all
 * three together. Each action pairs a flag with the id of the document it applies to.
 */
data class DocumentsRestoreUiState(
    val items: List<RestoreItem> = emptyList(),
    val selectedItemIds: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val selectedCount: Int = 0,
    val totalSize: Long = 0L,
    
    // Device list
    val devices: List<UiDevice> = emptyList(),
    val isLoadingDevices: Boolean = false,
    val devicesError: String? = null,
    val selectedDeviceId: Int? = null,
    
    // Loading states for specific actions
    val isSharingDocument: Boolean = false,
    val sharingDocumentId: String? = null,
    val isRestoringDocument: Boolean = false,
    val restoringDocumentId: String? = null,
    val isDownloadingDocument: Boolean = false,
    val downloadingDocumentId: String? = null,
    
    // Multi-selection mode
    val isMultiSelectionMode: Boolean = false,
    val showMaxSelectionToast: Boolean = false
)
