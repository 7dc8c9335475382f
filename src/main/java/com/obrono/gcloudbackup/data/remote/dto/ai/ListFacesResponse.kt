/*
 * Maps a face listing from JSON; faces and nextMarker may be null, alongside a total count, error
 * code and success flag.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class ListFacesResponse(
    @SerializedName("faces") val faces: List<FaceDto>?,
    @SerializedName("total_faces") val totalFaces: Int,
    @SerializedName("nextMarker") val nextMarker: String?,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean
)
