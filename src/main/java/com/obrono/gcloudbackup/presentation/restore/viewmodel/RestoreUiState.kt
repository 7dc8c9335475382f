package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.presentation.restore.model.FileType

// UI State for the Restore screen
data class RestoreUiState(
    val fileTypes: List<FileType> = emptyList(),
    val isLoading: Boolean = true,
    val isAccountExpired: Boolean = false,
    val isAccountOutOfStorage: Boolean = false,
)
