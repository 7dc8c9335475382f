/*
 * Sends a single notification ID under the JSON key notificationID as a request body.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UpdateNotificationFlagRequest(
    @SerializedName("notificationID")
    val notificationId: Int
)
