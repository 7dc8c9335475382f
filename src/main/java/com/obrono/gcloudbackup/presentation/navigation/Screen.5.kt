package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {
    @Serializable
    data object DocumentsRestore : Screen

    @Serializable
    data class CreateAlbum(
        val selectedFileIds: List<Long>,
        val allowEmptyAlbum: Boolean = false,
    ) : Screen

    @Serializable
    data class DataSelection(
        val showBack: Boolean = false,
        val isFromAuth: Boolean = false,
    ) : Screen

    @Serializable
    data object DeleteAccountScreen : Screen

    @Serializable
    data object EarnFreeSpace : Screen

    @Serializable
    data object DevMenuScreen : Screen
}
