/*
 * Gson request body with a device ID and optional call-log, contacts and message version strings,
 * each null unless given.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Gson uses this factory for the type instead of its default reflective adapter.
 */
@JsonAdapter(ExcludeNullsTypeAdapterFactory::class)
data class UpdateDataVersionRequest(
    @SerializedName("device_id") val deviceId: Int,
    @SerializedName("call_logs_version") val callLogsVersion: String? = null,
    @SerializedName("contacts_version") val contactsVersion: String? = null,
    @SerializedName("messages_version") val messagesVersion: String? = null
)
