package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

// ============ REQUESTS ============

data class DeleteAlbumRequest(
    @SerializedName("album_id")
    val albumId: Long
)
