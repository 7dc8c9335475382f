package com.obrono.gcloudbackup.domain.model

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity

/**
 * Domain model for album file item with metadata
 */
data class AlbumFileItem(
    val file: UserFileEntity,
    val addedDate: Long
)
