/*
 * Describes what one permission card shows: its type, required and granted flags, whether a check
 * is running, and its text and icon.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.model

import androidx.compose.ui.graphics.vector.ImageVector

data class PermissionCardState(
    val type: PermissionType,
    val isRequired: Boolean,
    val isGranted: Boolean,
    val isChecking: Boolean,
    val isCoupledWithBattery: Boolean = false,
    val isInteractionDisabled: Boolean = false,
    val title: String,
    val description: String,
    val actionText: String,
    val enabledText: String,
    val icon: ImageVector
)
