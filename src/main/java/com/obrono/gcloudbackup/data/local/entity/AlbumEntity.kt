/*
 * Describes one album: its name, cover file, photo and video counts, total size, timestamps,
 * sharing token and a lastItemsMarker string.
 */
package com.obrono.gcloudbackup.data.local.entity

data class AlbumEntity(
    val id: Long,
    val userId: Int,
    val deviceId: Int? = null,
    val name: String,
    val description: String? = null,
    val coverFileId: Long? = null,
    val photosCount: Int = 0,
    val videosCount: Int = 0,
    val totalSize: Long = 0,
    val createdDate: Long,
    val lastModifiedDate: Long,
    val isShared: Boolean = false,
    val shareToken: String? = null,
    val shareCreatedAt: Long? = null,
    val lastItemsMarker: String? = null
)
