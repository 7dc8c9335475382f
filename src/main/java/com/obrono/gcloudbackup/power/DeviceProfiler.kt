package com.obrono.gcloudbackup.power

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Profiles device capabilities: RAM, CPU, API level, and adjusts backup parameters accordingly.
 * Detects device type and prevents over-stressing low-end devices with poor hardware.
 *
 * Uses multi-signal hardware classification beyond RAM alone:
 * - CPU max frequency (/sys/devices/system/cpu)
 * - ActivityManager.isLowRamDevice (OS-level low-RAM flag)
 * - Media Performance Class (API 31+)
 */
@Singleton
class DeviceProfiler @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        private const val TAG = "DeviceProfiler"
        private const val MB_TO_BYTES = 1024L * 1024L
        private const val GB_TO_BYTES = 1024L * 1024L * 1024L
        
        // Device type thresholds
        private const val VERY_LOW_END_RAM_CEILING_MB = 4096L    // < 4 GB
        /**
         * The upgrade band is 5500–7499 MB. For example, 6144 MB with a 2_840_000 kHz core becomes
         * NORMAL, while 5120 MB stays LOW_END whatever the CPU.
         */
        private const val UPGRADE_ELIGIBLE_RAM_FLOOR_MB = 5500L  // >= 5.5 GB: LOW_END may be upgraded via CPU/MPC
        private const val NORMAL_RAM_FLOOR_MB = 7500L            // >= 7.5 GB: NORMAL by RAM
        
        // High-end CPU: >= 2.7 GHz max frequency
        private const val HIGH_END_CPU_FREQ_KHZ = 2_700_000L
        
        // Media Performance Class level for high-end throughput (API 31+)
        private const val HIGH_END_MPC_LEVEL = 33
    }
    
    /**
     * Device performance categories
     */
    enum class DeviceType {
        VERY_LOW_END,    // < 4GB RAM, <= 4 cores, or OS low-RAM flag
        LOW_END,         // 4-7.5GB RAM, limited performance
        NORMAL           // >= 7.5GB RAM, or >= 5.5GB with a high-end CPU/MPC signal
    }
    
    /**
     * Backup parameters adjusted for device capabilities
     */
    data class DeviceProfile(
        val deviceType: DeviceType,
        val totalRamMB: Long,
        val availableCores: Int,
        val apiLevel: Int,
        val deviceModel: String,
        
        // Timing parameters (delays in milliseconds)
        val chunkDelayNormalMs: Long,
        val chunkDelayLowBatteryMs: Long,
        val batchSize: Int,
        val batchDelayMs: Long,
        val scanBatchSize: Int,
        val thumbnailDelayMs: Long,
        
        // Wake lock parameters
        val wakeLockDurationMs: Long,
        val wakeLockRenewalIntervalMs: Long,
        
        // Retry parameters
        val maxNetworkRetries: Int,
        
        // Large file penalty parameters
        val largeFileThresholdBytes: Long,      // Minimum file size for penalty
        val largeFileExtraDelayMs: Long,        // Extra delay for large file chunks
        val largeFileChunkInterval: Int         // Apply penalty every N chunks
    )
    
    /**
     * Classification runs once per process, on first access, and Kotlin's default lazy
     * synchronizes that first run. RAM, cores and CPU values are never re-read for the profile
     * after that.
     */
    private val cachedProfile: DeviceProfile by lazy {
        classifyDevice()
    }
    
    /**
     * Gets the device profile with optimized parameters
     */
    fun getDeviceProfile(): DeviceProfile = cachedProfile
    
    /**
     * Classifies device type based on hardware specs and characteristics.
     * Uses RAM as primary signal, with CPU frequency and MPC as secondary signals
     * when RAM alone is ambiguous.
     */
    private fun classifyDevice(): DeviceProfile {
        val totalRamMB = getTotalRamMB()
        val availableCores = Runtime.getRuntime().availableProcessors()
        val apiLevel = Build.VERSION.SDK_INT
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        val isLowRamDevice = getIsLowRamDevice()
        val maxCpuFreqKHz = getMaxCpuFrequencyKHz()
        val mediaPerformanceClass = getMediaPerformanceClass()

        // RAM-only classification
        val ramBasedType = when {
            // The core check stands apart from RAM, so a 12 GB quad-core phone is still
            // VERY_LOW_END. The upgrade below only applies to LOW_END, so such a device can never
            // become NORMAL.
            isLowRamDevice || totalRamMB < VERY_LOW_END_RAM_CEILING_MB || availableCores <= 4 -> {
                DeviceType.VERY_LOW_END
            }
            // This branch is only reached with more than 4 cores, no low-RAM flag, and 4096–7499
            // MB.
            totalRamMB < NORMAL_RAM_FLOOR_MB -> {
                DeviceType.LOW_END
            }
            else -> DeviceType.NORMAL
        }

        // Upgrade LOW_END -> NORMAL using secondary signals, but only for devices
        // eligible for upgrade (RAM >= 5.5GB).
        val deviceType = if (ramBasedType == DeviceType.LOW_END && totalRamMB >= UPGRADE_ELIGIBLE_RAM_FLOOR_MB) {
            // A max frequency of 0 means no core's sysfs value could be read, so an unknown CPU
            // never counts as a high-end signal. Either the CPU or the MPC signal alone is enough
            // to upgrade.
            val hasHighEndSignal = (maxCpuFreqKHz >= HIGH_END_CPU_FREQ_KHZ && maxCpuFreqKHz > 0) ||
                mediaPerformanceClass >= HIGH_END_MPC_LEVEL
            if (hasHighEndSignal) DeviceType.NORMAL else DeviceType.LOW_END
        } else {
            ramBasedType
        }

        val profile = createDeviceProfile(deviceType, totalRamMB, availableCores, apiLevel, deviceModel)

        Timber.i("$TAG: Device classified as ${profile.deviceType} (ramBased=$ramBasedType)")
        Timber.i("$TAG: RAM: ${totalRamMB}MB, Cores: $availableCores, API: $apiLevel, isLowRam: $isLowRamDevice")
        // Dividing kHz by 1000 gives MHz, so 2_700_000 kHz is logged as 2700MHz.
        Timber.i("$TAG: CPU maxFreq: ${if (maxCpuFreqKHz > 0) "${maxCpuFreqKHz / 1000}MHz" else "unknown"}, MPC: $mediaPerformanceClass")
        Timber.i("$TAG: Model: $deviceModel")
        Timber.i("$TAG: Profile - ChunkDelay: ${profile.chunkDelayNormalMs}ms, BatchSize: ${profile.batchSize}")

        return profile
    }
    
    /**
     * Creates device profile with optimized parameters for device type
     */
    private fun createDeviceProfile(
        deviceType: DeviceType,
        totalRamMB: Long,
        availableCores: Int,
        apiLevel: Int,
        deviceModel: String
    ): DeviceProfile {
        return when (deviceType) {
            // In every profile the wake lock is renewed at four fifths of its duration. That
            // leaves 1, 2 or 3 minutes of margin, for 5, 10 and 15 minute locks respectively.
            DeviceType.VERY_LOW_END -> DeviceProfile(
                deviceType = deviceType,
                totalRamMB = totalRamMB,
                availableCores = availableCores,
                apiLevel = apiLevel,
                deviceModel = deviceModel,
                
                // Aggressive delays for very low-end devices
                chunkDelayNormalMs = 200L,
                chunkDelayLowBatteryMs = 1500L,
                
                // Small batches with long pauses for very low-end devices
                batchSize = 5,
                batchDelayMs = 1000L,
                scanBatchSize = 50,
                thumbnailDelayMs = 200L,
                
                // Extended wake locks to reduce renewal overhead
                wakeLockDurationMs = 300000L,      // 5 minutes
                wakeLockRenewalIntervalMs = 240000L, // 4 minutes
                
                // Retry parameters
                maxNetworkRetries = 3,
                
                // Large file penalty - more aggressive for very low-end devices
                largeFileThresholdBytes = 100 * MB_TO_BYTES,  // 100MB for very low-end
                largeFileExtraDelayMs = 2000L,                 // 2 seconds extra per interval
                largeFileChunkInterval = 10                    // Apply penalty every 10 chunks
            )
            
            DeviceType.LOW_END -> DeviceProfile(
                deviceType = deviceType,
                totalRamMB = totalRamMB,
                availableCores = availableCores,
                apiLevel = apiLevel,
                deviceModel = deviceModel,
                
                // Moderate delays for low-end devices
                chunkDelayNormalMs = 100L,
                chunkDelayLowBatteryMs = 1000L,
                
                // Standard batches
                batchSize = 10,
                batchDelayMs = 500L,
                scanBatchSize = 100,
                thumbnailDelayMs = 100L,
                
                // Standard wake locks
                wakeLockDurationMs = 600000L,      // 10 minutes
                wakeLockRenewalIntervalMs = 480000L, // 8 minutes
                
                // Retry parameters
                maxNetworkRetries = 5,
                
                // Large file penalty - moderate for low-end devices
                largeFileThresholdBytes = 500 * MB_TO_BYTES,  // 500MB for low-end
                largeFileExtraDelayMs = 1000L,                 // 1 second extra per interval
                largeFileChunkInterval = 10               // Apply penalty every 10 chunks
            )
            
            // NORMAL turns off the normal chunk, batch and thumbnail delays entirely. It keeps a
            // 500 ms delay on low battery, and a large-file penalty above 1 GiB every 20 chunks.
            DeviceType.NORMAL -> DeviceProfile(
                deviceType = deviceType,
                totalRamMB = totalRamMB,
                availableCores = availableCores,
                apiLevel = apiLevel,
                deviceModel = deviceModel,
                
                // No delays for normal devices (performance optimized)
                chunkDelayNormalMs = 0L,
                chunkDelayLowBatteryMs = 500L,   // Still have some delay on low battery
                
                // Large batches for performance
                batchSize = 15,
                batchDelayMs = 0L,                 // No batch delays
                scanBatchSize = 200,
                thumbnailDelayMs = 0L,            // No delay for high-end devices
                
                // Standard wake locks (no extension needed)
                wakeLockDurationMs = 900000L,      // 15 minutes
                wakeLockRenewalIntervalMs = 720000L, // 12 minutes
                
                // Retry parameters
                maxNetworkRetries = 5,
                
                // Large file penalty - minimal for normal devices
                largeFileThresholdBytes = 1024 * MB_TO_BYTES, // 1GB for normal
                largeFileExtraDelayMs = 500L,                  // 500ms extra per interval
                largeFileChunkInterval = 20                 // Apply penalty every 20 chunks
            )
        }
    }
    
    /**
     * Gets total RAM in MB
     */
    private fun getTotalRamMB(): Long {
        return try {
            val activityManager = ContextCompat.getSystemService(context, ActivityManager::class.java)
            if (activityManager == null) {
                Timber.w("$TAG: ActivityManager not available, using default RAM")
                // The 4096 MB fallback is not below the very-low-end ceiling and is below the
                // upgrade floor. A device whose RAM can't be read therefore lands in LOW_END,
                // unless the core count or the low-RAM flag says otherwise.
                return 4096L  // Default to 4GB
            }
            
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            
            val totalBytes = memInfo.totalMem
            // Integer division floors the result. For example, 6_000_000_000 bytes / 1_048_576
            // gives 5722 MB, which is inside the upgrade band.
            val totalMB = totalBytes / MB_TO_BYTES
            
            // Any totalMem below 1 MB floors to 0, so this also catches tiny or unset readings.
            if (totalMB <= 0L) {
                Timber.w("$TAG: Invalid total memory detected: $totalMB, using default")
                return 4096L  // Default to 4GB
            }
            
            totalMB
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error getting total RAM")
            4096L  // Default to 4GB
        }
    }
    
    /**
     * Checks ActivityManager.isLowRamDevice (OS-level flag for devices with limited RAM).
     */
    private fun getIsLowRamDevice(): Boolean {
        return try {
            val activityManager = ContextCompat.getSystemService(context, ActivityManager::class.java)
            // If the service is missing, the device is reported as not low-RAM, and classification
            // falls back to RAM and core count.
            activityManager?.isLowRamDevice ?: false
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking isLowRamDevice")
            false
        }
    }
    
    /**
     * Reads the maximum CPU frequency across all cores from sysfs.
     * Returns 0 if unable to read.
     */
    private fun getMaxCpuFrequencyKHz(): Long {
        var maxFreq = 0L
        val coreCount = Runtime.getRuntime().availableProcessors()
        for (i in 0 until coreCount) {
            try {
                // cpuinfo_max_freq is in kHz. Reading every core and keeping the highest value
                // means the fastest core decides on chips whose cores have different top speeds.
                val freq = File("/sys/devices/system/cpu/cpu$i/cpufreq/cpuinfo_max_freq")
                    .readText().trim().toLongOrNull() ?: 0L
                // A file that holds text that isn't a number gives 0 and is ignored like an
                // unreadable core.
                if (freq > maxFreq) maxFreq = freq
            } catch (_: Exception) {
                // Skip cores whose frequency can't be read, continue checking others
            }
        }
        // This is 0 when no core could be read. Callers treat 0 as "unknown", both in
        // classification and in log output.
        return maxFreq
    }
    
    /**
     * Gets the Media Performance Class level (API 31+).
     * Returns 0 for API < 31 or if not declared by the manufacturer.
     */
    private fun getMediaPerformanceClass(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The platform reports 0 when the manufacturer declares no class. Declared values are
            // Android API levels, so the threshold of 33 accepts class 33 or higher.
            Build.VERSION.MEDIA_PERFORMANCE_CLASS
        } else {
            0
        }
    }
    
    /**
     * Gets available memory on device (for monitoring)
     */
    fun getAvailableMemoryMB(): Long {
        return try {
            val activityManager = ContextCompat.getSystemService(context, ActivityManager::class.java)
            if (activityManager == null) {
                Timber.w("$TAG: ActivityManager not available, using default available memory")
                // 1 GB is returned whenever the real figure can't be read, so callers can't tell a
                // reading of 1024 MB apart from a failure.
                return 1024L  // Default to 1GB
            }
            
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            
            val availableBytes = memInfo.availMem
            val availableMB = availableBytes / MB_TO_BYTES
            
            if (availableMB <= 0L) {
                Timber.w("$TAG: Invalid available memory detected: $availableMB, using default")
                return 1024L  // Default to 1GB
            }
            
            availableMB
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error getting available memory")
            1024L  // Default to 1GB
        }
    }
    
    /**
     * Checks if device is considered low-end based on profile
     */
    fun isLowEndDevice(): Boolean {
        // Both LOW_END and VERY_LOW_END count as low-end here.
        return cachedProfile.deviceType != DeviceType.NORMAL
    }
    
    /**
     * Gets device performance information for logging
     */
    fun getDeviceInfo(): String {
        val profile = getDeviceProfile()
        // CPU frequency and MPC are read afresh on every call rather than taken from the cached
        // profile. They are not stored in DeviceProfile.
        val cpuFreq = getMaxCpuFrequencyKHz()
        val mpc = getMediaPerformanceClass()
        return "Device: ${profile.deviceModel}, " +
               "Type: ${profile.deviceType}, " +
               "RAM: ${profile.totalRamMB}MB, " +
               "Cores: ${profile.availableCores}, " +
               "API: ${profile.apiLevel}, " +
               "CPU: ${if (cpuFreq > 0) "${cpuFreq / 1000}MHz" else "unknown"}, " +
               "MPC: $mpc"
    }
}
