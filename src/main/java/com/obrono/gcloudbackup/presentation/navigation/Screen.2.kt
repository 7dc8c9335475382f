package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {


    /**
     * Every field has a default, so AlbumDetails() needs no arguments.
     */
    @Serializable
    data class AlbumDetails(
        val albumId: Long = 0,
        val albumName: String = "",
        val token: String? = null
    ) : Screen

    /**
     * albumId may be null but has no default, so callers must pass it.
     */
    @Serializable
    data class AlbumCoverPhotoPicker(
        val albumId: Long?,
        val selectedFileIds: List<Long> = emptyList(),
        val currentCoverPhotoId: Long
    ) : Screen

    @Serializable
    data object AlbumsTab: Screen

    @Serializable
    data object ArchiveRestore: Screen
}
