package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Request to ungroup multiple faces from a primary face.
 */
data class UngroupFacesBatchRequest(
    @SerializedName("primary_face_id")
    val primaryFaceId: Long,

    @SerializedName("face_ids")
    val faceIds: List<Long>
)
