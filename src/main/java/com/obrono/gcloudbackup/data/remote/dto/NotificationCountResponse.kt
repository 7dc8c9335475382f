/*
 * Gson reads the notifications_count key into count, which stays 0 when the key is absent.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class NotificationCountResponse(
    @SerializedName("notifications_count")
    val count: Int = 0,
)
