package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

/**
 * UI state model for the Music restore screen
 */
data class MusicRestoreUiState(
    val items: List<RestoreItem> = emptyList(),
    val selectedItemIds: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val operationError: String? = null,
    val selectedCount: Int = 0,
    val totalSize: Long = 0L,

    /** Devices available as restore targets */
    val devices: List<UiDevice> = emptyList(),
    val isLoadingDevices: Boolean = false,
    val devicesError: String? = null,

    /** Currently targeted device for restore operation */
    val selectedDeviceId: Int? = null,

    val isSharingMusic: Boolean = false,
    val sharingMusicId: String? = null,
    val isRestoringMusic: Boolean = false,
    val restoringMusicId: String? = null,
    val isDownloadingMusic: Boolean = false,
    val downloadingMusicId: String? = null,

    // Multi-selection state
    val isMultiSelectionMode: Boolean = false,
    val showMaxSelectionToast: Boolean = false
)
