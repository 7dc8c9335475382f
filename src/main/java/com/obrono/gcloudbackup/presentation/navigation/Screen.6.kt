package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

/**
 * Sealed, so every destination is declared here; each is serializable, so its fields must be
 * serializable types.
 */
sealed interface Screen {

    @Serializable
    data class EditAlbum(
        val albumId: Long,
        val albumName: String,
    ) : Screen

    // People destinations
    @Serializable
    data class EditPerson(
        val personId: Long,
        val thumbnailFileId: Long? = null,
        val personName: String? = null,
        val relationshipValue: Int = 0,
        val thumbnailUrl: String? = null,
    ) : Screen

    @Serializable
    data object FamilyPlan : Screen

    @Serializable
    data object FamilyPlanMember : Screen
}
