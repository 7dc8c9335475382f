/*
 * faces has no SerializedName, so Gson matches it to the JSON key faces.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class ListFileFacesResponse(
    @SerializedName("error_code") val errorCode: Int = 0,
    @SerializedName("result") val result: Boolean = true,
    val faces: List<FileFaceDto>?,
)
