package com.obrono.gcloudbackup.util

/**
 * Device information model
 * Used for backup tracking and metadata
 */
data class DeviceInfo(
    val deviceName: String? = null,
    val model: String? = null,
    val manufacturer: String? = null,
    val language: String? = null,
    val buildNumber: String? = null,
    val osVersion: String? = null,
    val isTablet: Boolean = false,
    val isIPhoneDevice: Boolean = false, // Will always be false for Android
    val isWebDevice: Boolean = false,    // Will always be false for Android app
    val batteryLevel: Int? = null,
    val connectionType: String? = null,
    val internalSDCard: String? = null,
    val externalSDCard: String? = null,
    val imei: String? = null,
    val serialNumber: String? = null
)
