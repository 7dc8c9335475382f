/*
 * Models the JSON reply listing active AI models, whose models list may be absent.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * The error code is read from the camelCase key errorCode, unlike the error_code key of the other
 * replies.
 */
data class ActiveModelsResponse(
    @SerializedName("message") val message: String,
    @SerializedName("errorCode") val errorCode: Int,
    @SerializedName("result") val result: Boolean,
    @SerializedName("models") val models: List<AIModel>? = null
)
