/*
 * Request body carrying a build number and device ID, both defaulting to empty strings.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class GetUserFlagsRequestBody(
    @SerializedName("buildNumber")
    var buildNumber: String? = "",
    @SerializedName("deviceID")
    var deviceID: String? = ""
)
