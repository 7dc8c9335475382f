/*
 * Gson maps a reply into a message, a numeric error code and a success flag.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class LabelsAndTextResponse(
    @SerializedName("message") val message: String,
    @SerializedName("errorCode") val errorCode: Int,
    @SerializedName("result") val result: Boolean
)
