/*
 * Carries the Gson-mapped reply to a shared-items request: message, error code, result flag, the
 * SharedItemDto list and a nullable nextMarker string.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class GetUserSharedItemsResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int = 0,

    @SerializedName("result")
    val result: Boolean = true,

    @SerializedName("shared_items")
    val sharedItems: List<SharedItemDto>,

    @SerializedName("nextMarker")
    val nextMarker: String? = null
)
