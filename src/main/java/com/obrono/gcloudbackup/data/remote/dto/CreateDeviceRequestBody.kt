/*
 * Holds the device details sent as a JSON body to register a device. Gson writes each property
 * under the key in its SerializedName annotation, so renaming a Kotlin property leaves the wire
 * format unchanged.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a bare instance has empty strings and connection 2. Flags such
 * as isTablet and isWebDevice are typed as strings, not booleans, so callers pass their text form.
 */
data class CreateDeviceRequestBody(
    @SerializedName("batteryLevel")
    var batteryLevel: String? = "",
    @SerializedName("buildNumber")
    var buildNumber: String? = "",
    @SerializedName("connection")
    var connection: Int = 2,
    @SerializedName("deviceName")
    var deviceName: String? = "",
    @SerializedName("externalSDCard")
    var externalSDCard: String? = "",
    @SerializedName("fireBaseToken")
    var fireBaseToken: String? = "",
    @SerializedName("imei")
    var imei: String? = "",
    @SerializedName("internalSDCard")
    var internalSDCard: String? = "",
    @SerializedName("isIPhoneDevice")
    var isIPhoneDevice: String? = "",
    @SerializedName("isTablet")
    var isTablet: String? = "",
    @SerializedName("isWebDevice")
    var isWebDevice: String? = "",
    @SerializedName("language")
    var language: String? = "",
    @SerializedName("manufacturer")
    var manufacturer: String? = "",
    @SerializedName("modelNo")
    var modelNo: String? = "",
    @SerializedName("osVersion")
    var osVersion: String? = "",
    @SerializedName("sn")
    var sn: String? = ""
)
