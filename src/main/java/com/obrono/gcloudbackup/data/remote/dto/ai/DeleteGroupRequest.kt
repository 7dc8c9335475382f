/*
 * Request body listing, by primary face ID, each group to delete.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class DeleteGroupRequest(
    @SerializedName("primary_face_ids")
    val primaryFaceIds: List<Long>
)
