package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Request body for ungrouping a face.
 */
data class UngroupFaceRequest(
    @SerializedName("face_id")
    val faceId: Long
)
