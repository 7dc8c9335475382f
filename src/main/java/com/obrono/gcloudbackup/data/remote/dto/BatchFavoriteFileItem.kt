/*
 * Identifies one file by its file and device IDs, with an isSet flag for Gson.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BatchFavoriteFileItem(
    @SerializedName("fileID") val fileID: Long,
    @SerializedName("fileDeviceID") val fileDeviceID: Int,
    @SerializedName("isSet") val isSet: Boolean
)
