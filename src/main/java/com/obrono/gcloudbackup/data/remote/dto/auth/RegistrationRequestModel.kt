/*
 * Models the JSON body of a registration request: a user block, a device block and an optional
 * one-time code. Each property carries an explicit Gson wire name, so renaming a Kotlin property
 * leaves the JSON unchanged. The classes only hold data.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * otp is nullable. Under Gson's default settings a null field is left out of the serialized JSON
 * rather than sent as null.
 */
data class RegistrationRequestModel(
    @SerializedName("user")
    val user: User,
    @SerializedName("device")
    val device: Device,
    @SerializedName("otp")
    val otp: String?
) {
    /**
     * Defaults such as licenceKey = null apply only when the class is built from Kotlin. Gson
     * deserialization skips Kotlin constructor defaults, so missing keys can still become null.
     */
    data class User(
        @SerializedName("name")
        val name: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("password")
        val password: String?,
        @SerializedName("licenceKey")
        val licenceKey: String? = null,
        @SerializedName("buildNumber")
        val buildNumber: String,
        @SerializedName("loginMethod")
        val loginMethod: Int,
        @SerializedName("timeZone")
        val timeZone: Int,
        @SerializedName("language")
        val language: String,
        @SerializedName("referralCode")
        val referralCode: String? = null,
        @SerializedName("referralCodeSource")
        val referralCodeSource: String? = null,
        @SerializedName("loginId")
        val loginId: String? = null
    )

    /**
     * buildNumber and language are repeated from User as separate fields, so callers must fill
     * both copies. connection falls back to 0 when it is omitted.
     */
    data class Device(
        @SerializedName("buildNumber")
        val buildNumber: String,
        @SerializedName("imei")
        val imei: String,
        @SerializedName("sn")
        val sn: String,
        @SerializedName("deviceName")
        val deviceName: String,
        @SerializedName("language")
        val language: String,
        @SerializedName("manufacturer")
        val manufacturer: String,
        @SerializedName("internalSDCard")
        val internalSDCard: String? = null,
        @SerializedName("externalSDCard")
        val externalSDCard: String? = null,
        @SerializedName("batteryLevel")
        val batteryLevel: Int,
        @SerializedName("connection")
        val connection: Int = 0,
        @SerializedName("osVersion")
        val osVersion: String,
        @SerializedName("modelNo")
        val modelNo: String,
        @SerializedName("fireBaseToken")
        val fireBaseToken: String,
        @SerializedName("isIPhoneDevice")
        val isIPhoneDevice: Boolean,
        @SerializedName("isTablet")
        val isTablet: Boolean,
        @SerializedName("isWebDevice")
        val isWebDevice: Boolean
    )
}
