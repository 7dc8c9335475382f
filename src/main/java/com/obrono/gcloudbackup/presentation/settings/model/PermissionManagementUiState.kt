/*
 * Holds one immutable snapshot of the permission screen; the defaults describe loading, with no
 * items, error, verification or notification.
 */
package com.obrono.gcloudbackup.presentation.settings.model

data class PermissionManagementUiState(
    val isLoading: Boolean = true,
    val isError: Boolean = false,
    val errorMessage: String? = null,
    val permissions: List<PermissionItemUiState> = emptyList(),
    val allPermissionsGranted: Boolean = false,
    val verifyingPermission: PermissionType? = null,
    val notificationMessage: String? = null
)
