package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

// ============ RESPONSES (с wrapper) ============
data class GetAlbumChangesResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean,

    @SerializedName("nextMarker")
    val nextMarker: String,

    @SerializedName("albumChanges")
    val albumChanges: List<AlbumChangeDto> = emptyList()
)
