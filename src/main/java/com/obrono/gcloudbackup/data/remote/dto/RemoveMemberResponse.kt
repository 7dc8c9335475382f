/*
 * Gson model of the reply to removing a member, carrying an optional message.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RemoveMemberResponse(
    @SerializedName("message") val message: String? = null
)
