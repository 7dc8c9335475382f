package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Request to share/unshare an album
 */
data class ShareAlbumRequest(
    @SerializedName("album_id") val albumId: Long,
    @SerializedName("enableSharing") val enableSharing: Boolean
)
