/*
 * Maps an API error body's result, error_code and message JSON keys; each field is nullable, so
 * absent keys stay null.
 */
package com.obrono.gcloudbackup.util

import com.google.gson.annotations.SerializedName

data class ApiErrorResponse(
    @SerializedName("result") val result: Boolean? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("message") val message: String? = null
)
