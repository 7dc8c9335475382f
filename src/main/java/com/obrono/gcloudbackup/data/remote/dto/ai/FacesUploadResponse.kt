/*
 * Reply to a face upload with message, errorCode and result; facesProcessed is null when the reply
 * omits it.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class FacesUploadResponse(
    @SerializedName("message") val message: String,
    @SerializedName("errorCode") val errorCode: Int,
    @SerializedName("result") val result: Boolean,
    @SerializedName("faces_processed") val facesProcessed: Int? = null
)
