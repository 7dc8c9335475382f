/*
 * Holds the url given for one numbered part, with its expiresAt time kept as an unparsed string.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PresignedUrlDto(
    @SerializedName("partNumber") val partNumber: Int,
    @SerializedName("url") val url: String,
    @SerializedName("expiresAt") val expiresAt: String
)
