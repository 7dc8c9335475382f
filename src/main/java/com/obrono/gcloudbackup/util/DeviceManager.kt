/*
 * Collects facts about the device, the installed app, battery, network and storage from the
 * Android framework, and packs them into a DeviceInfo in getDeviceInfo. Every getter reads live
 * system state on each call and nothing is cached, so two calls can return different values.
 * getDeviceInfo calls each getter except getDeviceId and getContext, in the order of the
 * DeviceInfo fields. getBuildNumber and getBatteryLevel catch their errors and return fixed
 * fallbacks, while the storage and connectivity getters do not catch.
 */
package com.obrono.gcloudbackup.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class DeviceManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    /**
     * Uses the user-set device name from global settings when it is present and not blank, and
     * otherwise falls back to Build.MODEL.
     */
    fun getDeviceName(): String {
        return Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            ?.takeIf { !it.isBlank() }
            ?: Build.MODEL
    }
    
    /**
     * getIMEI and getSerialNumber return this same ANDROID_ID value.
     */
    fun getDeviceId(): String {
        @SuppressLint("HardwareIds")
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return androidId
    }
    
    fun getModelNumber(): String {
        // Brand and model joined by one space, for example "Google Pixel 7".
        return "${Build.BRAND} ${Build.MODEL}"
    }
    
    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }
    
    fun getLanguage(): String {
        // Language code of the first configured locale only, such as "en" or "de", without the
        // region.
        return context.resources.configuration.locales.get(0).language
    }
    
    fun getBuildNumber(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A missing versionName and a failed package lookup both give the same "Unknown"
            // result.
            packageInfo.versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "Error getting build number")
            "Unknown"
        }
    }
    
    fun getOSVersion(): String {
        // The result is Base64 without line breaks; for example, "Android 14" becomes
        // "QW5kcm9pZCAxNA==".
        val osVersion = "Android ${Build.VERSION.RELEASE}"
        // Encoded as Base64
        return Base64.encodeToString(osVersion.toByteArray(), Base64.NO_WRAP)
    }
    
    fun isTablet(): Boolean {
        // True for the LARGE and XLARGE screen-size buckets, because they are the values at or
        // above SCREENLAYOUT_SIZE_LARGE.
        return (context.resources.configuration.screenLayout and 
                android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= 
                android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isIPhoneDevice(): Boolean {
        // Android app is not iPhone device
        return false
    }

    fun isWebDevice(): Boolean {
        // Android app is not web device
        return false
    }
    
    fun getContext(): Context = context

    fun getBatteryLevel(): Int {
        return try {
            // With a null receiver, this only returns the last sticky battery intent and registers
            // nothing.
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = batteryIntent?.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = batteryIntent?.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1) ?: -1
            // Gives a percentage; for example, level 45 with scale 50 is 4500 / 50.0 = 90. If
            // either extra is missing, the result is 0.
            if (level != -1 && scale != -1) {
                ((level * 100) / scale.toFloat()).toInt()
            } else {
                0
            }
        } catch (e: Exception) {
            Timber.e(e, "Error getting battery level")
            0
        }
    }

    fun getConnectionType(): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns "none" when there is no active network, and also below for transports other than
        // Wi-Fi or cellular, such as Ethernet.
        val activeNetwork = connectivityManager.activeNetwork ?: return "none"
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        
        return when {
            // Wi-Fi is checked first, so a network that has both transports reports "wifi".
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "cellular"
            else -> "none"
        }
    }

    fun getInternalSDCard(): String {
        val stat = StatFs(Environment.getDataDirectory().path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        val availableBlocks = stat.availableBlocksLong
        val totalSpace = totalBlocks * blockSize
        val availableSpace = availableBlocks * blockSize
        // The result is "available/total" in bytes, each value being a block count times the block
        // size; for example, 1000 free blocks of 4096 bytes give 4096000.
        return "$availableSpace/$totalSpace"
    }

    fun getExternalSDCard(): String {
        val externalDir = Environment.getExternalStorageDirectory()
        // Reports "0/0" when the external storage directory does not exist, instead of reading it
        // with StatFs.
        return if (externalDir.exists()) {
            val stat = StatFs(externalDir.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            val availableBlocks = stat.availableBlocksLong
            val totalSpace = totalBlocks * blockSize
            val availableSpace = availableBlocks * blockSize
            "$availableSpace/$totalSpace"
        } else {
            "0/0"
        }
    }

    @SuppressLint("HardwareIds")
    fun getIMEI(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return androidId // Using Android ID as IMEI replacement
    }

    @SuppressLint("HardwareIds")
    fun getSerialNumber(): String {
        // Use Android ID as serial number replacement
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // Get comprehensive device info object
    fun getDeviceInfo(): com.obrono.gcloudbackup.util.DeviceInfo {
        return com.obrono.gcloudbackup.util.DeviceInfo(
            deviceName = getDeviceName(),
            model = getModelNumber(),
            manufacturer = getManufacturer(),
            language = getLanguage(),
            buildNumber = getBuildNumber(),
            osVersion = getOSVersion(),
            isTablet = isTablet(),
            isIPhoneDevice = isIPhoneDevice(),
            isWebDevice = isWebDevice(),
            batteryLevel = getBatteryLevel(),
            connectionType = getConnectionType(),
            internalSDCard = getInternalSDCard(),
            externalSDCard = getExternalSDCard(),
            imei = getIMEI(),
            serialNumber = getSerialNumber()
        )
    }
}
