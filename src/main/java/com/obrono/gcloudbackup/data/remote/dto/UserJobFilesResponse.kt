/*
 * Gson fills these fields from JSON; since every property has a default, keys missing from the
 * reply keep those defaults.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UserJobFilesResponse (
    @SerializedName("error_code")
    var errorCode: Int? = 0,
    @SerializedName("files")
    var files: List<JobFile>? = emptyList(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("nextMarker")
    var nextMarker: String? = null,
    @SerializedName("result")
    var result: Boolean? = false
)
