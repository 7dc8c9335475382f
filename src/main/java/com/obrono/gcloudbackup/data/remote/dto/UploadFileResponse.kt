/*
 * Models an upload reply with a message, an error code, a result flag and, when present, the
 * file's details, typed as UserFilesResponse.File.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built with no arguments at all.
 */
data class UploadFileResponse(
    @SerializedName("message") val message: String = "",
    @SerializedName("error_code") val errorCode: Int = 0,
    @SerializedName("result") val result: Boolean = false,
    @SerializedName("file") val file: UserFilesResponse.File? = null,
)
