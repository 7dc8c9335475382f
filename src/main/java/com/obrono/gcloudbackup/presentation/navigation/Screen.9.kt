package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {
    @Serializable
    data object PasswordResetSuccess : Screen

    @Serializable
    data object PermissionList : Screen

    @Serializable
    data object PermissionManagement : Screen

    @Serializable
    data object PermissionOverview : Screen

    @Serializable
    data class PermissionWizard(val needsDataSelection: Boolean = false) : Screen

    @Serializable
    data object NotificationScreen : Screen

    @Serializable
    data class NotificationDetailsScreen(
        val notificationId: String
    ) : Screen

    @Serializable
    data object PeopleScreen : Screen
}
