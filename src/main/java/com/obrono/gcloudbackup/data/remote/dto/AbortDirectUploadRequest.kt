/*
 * Gson request body that names the direct-upload session to abort by its id.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AbortDirectUploadRequest(
    @SerializedName("uploadSessionId")
    val uploadSessionId: String
)
