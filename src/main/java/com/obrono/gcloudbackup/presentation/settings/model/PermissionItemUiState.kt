package com.obrono.gcloudbackup.presentation.settings.model

/**
 * UI state for a single permission item.
 */
data class PermissionItemUiState(
    val type: PermissionType,
    val title: String,
    val subtitle: String,
    val description: String,
    val warningMessage: String,
    val isGranted: Boolean,
    val isVerifying: Boolean,  // True while the permission status is being checked
    val iconType: PermissionIconType
)
