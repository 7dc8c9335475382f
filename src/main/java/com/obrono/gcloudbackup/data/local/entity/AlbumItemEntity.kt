/*
 * Links one file to one album and records when it was added.
 */
package com.obrono.gcloudbackup.data.local.entity

data class AlbumItemEntity(
    val albumId: Long,
    val fileId: Long,
    val addedDate: Long
)
