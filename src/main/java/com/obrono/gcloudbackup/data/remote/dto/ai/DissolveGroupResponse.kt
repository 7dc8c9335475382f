/*
 * Reply to dissolving a group, counting the ungrouped faces and returning them as a nullable
 * FaceDto list, plus status fields.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class DissolveGroupResponse(
    @SerializedName("message")
    val message: String?,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean,

    @SerializedName("ungrouped_count")
    val ungroupedCount: Int,

    @SerializedName("ungrouped_faces")
    val ungroupedFaces: List<FaceDto>?
)
