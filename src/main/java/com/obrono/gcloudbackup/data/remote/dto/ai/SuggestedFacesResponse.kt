package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Suggested faces response.
 */
data class SuggestedFacesResponse(
    @SerializedName("message")
    val message: String?,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean,

    @SerializedName("nextMarker")
    val nextMarker: String?,

    @SerializedName("faces")
    val faces: List<SuggestedFaceDto>?
)
