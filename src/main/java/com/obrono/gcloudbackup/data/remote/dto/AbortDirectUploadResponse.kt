/*
 * Gson-mapped reply to an abort request, with a message, a result flag and the JSON error_code
 * read into errorCode.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AbortDirectUploadResponse(
    @SerializedName("message")
    val message: String,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("result")
    val result: Boolean
)
