/*
 * Pairs a Long file ID with an error string, both read by Gson.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BatchFavoriteFailedItem(
    @SerializedName("fileID") val fileID: Long,
    @SerializedName("error") val error: String
)
