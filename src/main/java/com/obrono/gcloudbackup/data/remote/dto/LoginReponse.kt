/*
 * Gson fills a login reply from its JSON keys: the tokens, result flag, error code and message sit
 * at top level, while the user id and expiry flag nest under data.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class LoginReponse(
    @SerializedName("data")
    var `data`: Data = Data(),
    @SerializedName("error_code")
    var errorCode: Int = 0,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("refreshToken")
    var refreshToken: String = "",
    @SerializedName("result")
    var result: Boolean = false,
    @SerializedName("token")
    var token: String = ""
) {
    /**
     * Every parameter has a default, so Gson can still build this when data is absent.
     */
    data class Data(
        @SerializedName("isUserExpired")
        var isUserExpired: Boolean = false,
        @SerializedName("userId")
        var userId: String = ""
    )
}
