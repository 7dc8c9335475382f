/*
 * Reply to face grouping, with nullable mainFace and message; its error key is error_code, unlike
 * the upload reply's errorCode.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class GroupFacesResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean,
    @SerializedName("main_face") val mainFace: FaceDto?,
    @SerializedName("grouped_count") val groupedCount: Int
)
