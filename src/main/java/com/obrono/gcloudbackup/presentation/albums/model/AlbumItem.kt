package com.obrono.gcloudbackup.presentation.albums.model

// ---- Album Item Model ----
data class AlbumItem(
    val id: Long,
    val name: String,
    val thumbnailPhotoId: Long? = null,
    val isCoverVideo: Boolean = false,
    val itemCount: Int = 0,
    val createdDate: Long = System.currentTimeMillis(),
    val modifiedDate: Long = System.currentTimeMillis()
)
