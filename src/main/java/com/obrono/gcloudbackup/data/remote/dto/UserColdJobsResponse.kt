/*
 * Describes a reply that lists ColdJob entries along with a result flag, an error code, a message
 * and an integer nextMarker.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable vars defaulting to zero, empty or false, so an explicit JSON null can
 * still set any of them to null.
 */
data class UserColdJobsResponse(
    @SerializedName("error_code")
    var errorCode: Int? = 0,
    @SerializedName("jobs")
    var jobs: List<ColdJob>? = listOf(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("nextMarker")
    var nextMarker: Int? = 0,
    @SerializedName("result")
    var result: Boolean? = false
)
