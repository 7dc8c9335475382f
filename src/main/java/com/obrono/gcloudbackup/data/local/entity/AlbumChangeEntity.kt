/*
 * Records one change to an album, with the action stored as an AlbumAction integer code.
 */
package com.obrono.gcloudbackup.data.local.entity

data class AlbumChangeEntity(
    val id: Long = 0,
    val albumId: Long,
    val userId: Int,
    val action: Int, // AlbumAction value
    val createDate: Long,
    val fileIds: List<Long>? = null
)
