/*
 * Models the reply to clearing AI chat history; message may be null while error code and result
 * are non-null.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class ClearChatHistoryResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean
)
