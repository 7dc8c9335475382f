/*
 * Carries device details (build number, device ID, Firebase token and nickname) as a JSON request
 * body under the keys shown.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so fields left unset are serialized as empty strings
 * rather than omitted.
 */
data class UpdateDeviceInfoRequestBody(
    @SerializedName("buildNumber")
    var buildNumber: String? = "",
    @SerializedName("deviceID")
    var deviceID: String? = "",
    @SerializedName("firebaseToken")
    var firebaseToken: String? = "",
    @SerializedName("nickname")
    var nickname: String? = ""
)
