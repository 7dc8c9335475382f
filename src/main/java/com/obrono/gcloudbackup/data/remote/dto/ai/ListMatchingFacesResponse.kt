/*
 * Maps matching files and the face they matched from JSON, with a paging marker and status; files
 * and face may be null.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class ListMatchingFacesResponse(
    @SerializedName("files") val files: List<AISearchFile>?,
    @SerializedName("face") val face: FaceDto?,
    @SerializedName("nextMarker") val nextMarker: String?,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean
)
