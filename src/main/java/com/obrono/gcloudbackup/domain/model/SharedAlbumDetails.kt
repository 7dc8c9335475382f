/*
 * Pairs an album entity with its owner's name, which may be absent.
 */
package com.obrono.gcloudbackup.domain.model

import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

data class SharedAlbumDetails(
    val album: AlbumEntity,
    val ownerName: String? = null
)
