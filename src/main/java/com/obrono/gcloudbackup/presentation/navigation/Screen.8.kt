package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

/**
 * Sealed, so every destination is listed here and a when over Screen stays exhaustive.
 */
sealed interface Screen {

    @Serializable
    data object Login : Screen
    @Serializable
    data object ManageDevicesScreen : Screen
    @Serializable
    data class NewPassword(
        val email: String,
        val verificationCode: String
    ) : Screen

    @Serializable
    data object ModelDownload : Screen

    // restore

    @Serializable
    data object MusicRestore : Screen

    @Serializable
    data object MessagesRestore : Screen

    @Serializable
    data object MessageThreadDetail : Screen

    @Serializable
    data class MessagePreview(
        val fileId: Long,
        val fileName: String,
        val fileSize: Long,
    ) : Screen

}
