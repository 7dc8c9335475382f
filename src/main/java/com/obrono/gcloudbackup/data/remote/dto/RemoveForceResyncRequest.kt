/*
 * Serializes the numeric device ID under the JSON key deviceID.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RemoveForceResyncRequest (
    @SerializedName("deviceID")
    val deviceID: Int
)
