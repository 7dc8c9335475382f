package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {
    @Serializable
    data object Restore : Screen

    @Serializable
    data class PersonDetail(val personId: Long) : Screen

    /**
     * Defaults to null when no source screen is given.
     */
    @Serializable
    data class Permissions(val fromScreen: String? = null) : Screen

    @Serializable
    data class ResetPassword(val email: String) : Screen

    @Serializable
    data class SelectThumbnail(val personId: Long) : Screen

}
