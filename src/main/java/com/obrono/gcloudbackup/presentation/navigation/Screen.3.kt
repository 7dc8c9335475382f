package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {
    @Serializable
    data object BackupScheduleScreen : Screen

    @Serializable
    data object BackupServiceTestScreen : Screen

    @Serializable
    data object BackupSettingsScreen : Screen

    @Serializable
    data class BackupSetup(val backupId: String? = null) : Screen

    @Serializable
    data class CallLogPreview(val fileId: Long, val fileName: String, val fileSize: Long) :
        Screen
    @Serializable
    data object CallLogsRestore : Screen

}
