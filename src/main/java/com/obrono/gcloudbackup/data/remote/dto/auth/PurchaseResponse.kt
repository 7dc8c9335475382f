/*
 * Purchase reply holding content, its content type and a status code; every field is nullable and
 * can be reassigned.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class PurchaseResponse (
    @SerializedName("content") var content: String? = "",
    @SerializedName("contentType") var contentType: String? = "",
    @SerializedName("statusCode") var statusCode: Int? = 0
)
