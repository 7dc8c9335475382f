package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Request body for the AI assistant chat.
 */
data class AIChatRequest(
    @SerializedName("message")
    val message: String
)
