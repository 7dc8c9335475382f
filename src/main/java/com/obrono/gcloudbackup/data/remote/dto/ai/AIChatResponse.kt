package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Response from AI chat prompt API
 */
data class AIChatResponse(
    @SerializedName("response_type")
    val responseType: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("search_params")
    val searchParams: AISearchParams? = null,

    @SerializedName("error_code")
    val errorCode: Int? = null,

    @SerializedName("result")
    val result: Boolean? = null
)
