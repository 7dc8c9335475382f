/*
 * Models the JSON reply to device creation, with result, message and error_code at the top level.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CreateDeviceResponse(
    @SerializedName("data")
    var data: Data? = Data(),
    @SerializedName("error_code")
    var errorCode: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("result")
    var result: Boolean? = false
) {
    /**
     * The new id sits nested under data, so callers read it as data?.deviceId.
     */
    data class Data(
        @SerializedName("deviceId")
        var deviceId: String? = ""
    )
}
