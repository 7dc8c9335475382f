/*
 * Gson maps the registration reply onto these properties by their annotated JSON keys, including a
 * nested user record and a token pair.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class RegistrationResponseModel(
    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int = 0,

    @SerializedName("result")
    val result: Boolean = true,

    @SerializedName("data")
    val data: ResponseData,

    @SerializedName("token")
    val token: String,

    @SerializedName("refreshToken")
    val refreshToken: String
) {
    /**
     * Read from the reply's data key: user and device identifiers plus an expiry flag.
     */
    data class ResponseData(
        @SerializedName("userId")
        val userId: String,
        @SerializedName("deviceId")
        val deviceId: Int,
        @SerializedName("isUserExpired")
        val isUserExpired: Boolean
    )
}
