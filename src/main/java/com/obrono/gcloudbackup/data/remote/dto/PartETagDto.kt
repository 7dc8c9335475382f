/*
 * Pairs a part number with its etag, under the keys partNumber and etag.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PartETagDto(
    @SerializedName("partNumber") val partNumber: Int,
    @SerializedName("etag") val etag: String
)
