/*
 * Wraps a numeric device ID as the deviceID field of a JSON request body.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UpdateLastUploadDateRequest(@SerializedName("deviceID") val deviceId: Int)
