/*
 * Maps a JSON reply with a message, a snake_case error_code and a nullable result holding
 * refreshed URLs.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RefreshPresignedUrlsResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: RefreshPresignedUrlsResult?
)
