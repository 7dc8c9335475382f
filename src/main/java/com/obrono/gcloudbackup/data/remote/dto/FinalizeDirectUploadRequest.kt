/*
 * Request body naming an upload session and the part ETags that complete it.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class FinalizeDirectUploadRequest(
    @SerializedName("uploadSessionId")
    val uploadSessionId: String,
    @SerializedName("parts")
    val parts: List<PartETagDto>
)
