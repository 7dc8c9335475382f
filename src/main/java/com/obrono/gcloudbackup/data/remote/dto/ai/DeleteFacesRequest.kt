/*
 * Serializes the list of face ids to delete under the JSON key face_ids.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class DeleteFacesRequest(
    @SerializedName("face_ids") val faceIds: List<Long>
)
