/*
 * Describes a client device as Gson writes it to JSON: OS and build details, hardware identifiers
 * such as imei and sn, the Firebase token, language and battery level, each under its annotated
 * key.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers may omit the last four arguments; connection then sends 0, both device flags send
 * false, and osType sends 2.
 */
data class SocialAuthDevice(
    @SerializedName("osVersion")
    val osVersion: String,
    @SerializedName("deviceName")
    val deviceName: String,
    @SerializedName("manufacturer")
    val manufacturer: String,
    @SerializedName("modelNo")
    val modelNo: String,
    @SerializedName("fireBaseToken")
    val fireBaseToken: String,
    @SerializedName("isTablet")
    val isTablet: Boolean,
    @SerializedName("buildNumber")
    val buildNumber: String,
    @SerializedName("imei")
    val imei: String,
    @SerializedName("sn")
    val sn: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("batteryLevel")
    val batteryLevel: Int,
    @SerializedName("connection")
    val connection: Int = 0,
    @SerializedName("isIPhoneDevice")
    val isIPhoneDevice: Boolean = false,
    @SerializedName("isWebDevice")
    val isWebDevice: Boolean = false,
    @SerializedName("os_type")
    val osType: Int = 2
)
