/*
 * Reply to a face-info update, in which errorCode and result are required while message and face
 * default to null.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class UpdateFaceInfoResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean,
    @SerializedName("face") val face: FaceDto? = null
)
