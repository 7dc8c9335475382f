/*
 * Gson request body whose isSet flag sets or clears a file's favourite mark, keyed by fileID and
 * fileDeviceID.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ToggleFavoritRequestBody(
    @SerializedName("fileDeviceID")
    var fileDeviceID: Int? = 0,

    @SerializedName("fileID")
    var fileID: Long? = 0,

    @SerializedName("isSet")
    var isSet: Boolean? = false
)
