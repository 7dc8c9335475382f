/*
 * Serializes a primary face id and a list of face ids into the snake_case JSON body of a
 * combine-faces request.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class CombineFacesRequest(
    @SerializedName("primary_face_id") val primaryFaceId: Long,
    @SerializedName("face_ids") val faceIds: List<Long>
)
