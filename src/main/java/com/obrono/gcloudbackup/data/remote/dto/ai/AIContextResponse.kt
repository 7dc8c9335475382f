package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Response from AI context loading
 */
data class AIContextResponse(
    @SerializedName("cached")
    val cached: Boolean,

    @SerializedName("expires_in")
    val expiresIn: Int? = null,

    @SerializedName("faces_count")
    val facesCount: Int? = null,

    @SerializedName("labels_count")
    val labelsCount: Int? = null,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean
)
