/*
 * Reply to a group deletion, giving the deleted face IDs and their count plus status fields.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin adds a no-arg constructor and Gson keeps these values for
 * absent keys.
 */
data class DeleteGroupResponse(
    @SerializedName("deleted_count")
    val deletedCount: Int = 0,
    @SerializedName("deleted_face_ids")
    val deletedFaceIds: List<Long> = emptyList(),

    @SerializedName("error_code")
    val errorCode: Int = 0,

    @SerializedName("result")
    val result: Boolean = true,
    @SerializedName("message")
    val message: String? = null
)
