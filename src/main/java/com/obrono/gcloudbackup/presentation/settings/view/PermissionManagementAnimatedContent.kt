/*
 * Picks the permission-screen body for one UI state within an AnimatedContent transition. Retry
 * calls refresh on the view model, while permission taps go to the injected callback.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

import com.obrono.gcloudbackup.presentation.settings.model.PermissionManagementUiState
import com.obrono.gcloudbackup.presentation.settings.model.PermissionType
import com.obrono.gcloudbackup.presentation.settings.viewmodel.PermissionManagementViewModel

class PermissionManagementAnimatedContent(
    private val viewModel: PermissionManagementViewModel,
    private val handlePermissionRequest: (PermissionType) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, state: PermissionManagementUiState) = with(scope) {
        // Branches are checked top to bottom, so loading wins over error and error wins over all
        // granted; for example, isLoading and isError both true shows only the loading body.
        when {
            state.isLoading -> LoadingContent()
            // A null errorMessage falls back to fixed text.
            state.isError -> ErrorContent(
                error = state.errorMessage ?: "Unknown error",
                onRetry = { viewModel.refreshPermissions() }
            )
            state.allPermissionsGranted -> SuccessContent()
            else -> PermissionsContent(
                permissions = state.permissions,
                verifyingPermission = state.verifyingPermission,
                onPermissionRequest = handlePermissionRequest
            )
        }
    }
}
