/*
 * Generic server reply with a message, an error code and a result flag; the defaults 0 and true
 * apply when it is built in Kotlin.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class DefaultResponse (
    @SerializedName("message") val message: String,
    @SerializedName("error_code") val errorCode: Int = 0,
    @SerializedName("result") val result: Boolean = true
)
