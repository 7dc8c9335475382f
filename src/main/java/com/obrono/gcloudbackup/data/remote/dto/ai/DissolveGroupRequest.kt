/*
 * Request body naming one group to dissolve by its primary face ID.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class DissolveGroupRequest(
    @SerializedName("primary_face_id")
    val primaryFaceId: Long
)
