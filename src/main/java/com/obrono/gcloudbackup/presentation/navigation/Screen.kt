package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

/**
 * Sealed, so implementations must stay in this module and package.
 */
sealed interface Screen {

    /**
     * sourceAlbumId defaults to null and may be omitted; each field must stay serializable.
     */
    @Serializable
    data class AddToAlbumDialog(val selectedPhotoIds: List<Long>, val sourceAlbumId: Long? = null) : Screen

    // About
    @Serializable
    data object AboutScreen : Screen

    @Serializable
    data object AdGate : Screen

    // AI & Sorting

    @Serializable
    data object AITab : Screen

    @Serializable
    data object AISearchResults : Screen

    @Serializable
    data object AIPhotoViewer : Screen
}
