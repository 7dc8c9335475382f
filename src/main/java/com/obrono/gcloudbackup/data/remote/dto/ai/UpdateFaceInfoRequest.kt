/*
 * Request body that pairs one face ID with the FaceInfoUpdate to apply to it.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class UpdateFaceInfoRequest(
    @SerializedName("face_id") val faceId: Long,
    @SerializedName("face_info") val faceInfo: FaceInfoUpdate
)
