package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

// Serializable navigation destinations.
sealed interface Screen {
    @Serializable data class ContactDetail(val contactIndex: Int) : Screen
    @Serializable data object ContactsRestore : Screen
    /**
     * Renaming these properties changes their serialized keys, because kotlinx.serialization names
     * fields after properties by default.
     */
    @Serializable data class ContactPreview(
        val fileId: Long,
        val fileName: String,
        val fileSize: Long,
    ) : Screen
    @Serializable data class ColdJobsDetails(val jobId: String) : Screen
}
