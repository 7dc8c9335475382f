/*
 * Models the JSON reply that greets a user of the AI feature, carrying sample prompts,
 * capabilities and nested media stats.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Unlike the search reply, error code and result here are nullable with null defaults.
 */
data class AIWelcomeResponse(
    @SerializedName("message") val message: String,
    @SerializedName("sample_prompts") val samplePrompts: List<String>? = null,
    @SerializedName("stats") val stats: AIWelcomeStats? = null,
    @SerializedName("capabilities") val capabilities: List<String>? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("result") val result: Boolean? = null
)
