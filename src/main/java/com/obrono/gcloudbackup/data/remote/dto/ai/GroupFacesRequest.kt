/*
 * Request body naming a primary face id and a list of face ids to group with it.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class GroupFacesRequest(
    @SerializedName("primary_face_id") val primaryFaceId: Long,
    @SerializedName("face_ids") val faceIds: List<Long>
)
