package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Response from Get User Albums endpoint
 */
data class GetUserAlbumsResponse(
    @SerializedName("message") val message: String,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean,
    @SerializedName("nextMarker") val nextMarker: String? = null,
    @SerializedName("albums") val albums: List<AlbumDto> = emptyList()
)
