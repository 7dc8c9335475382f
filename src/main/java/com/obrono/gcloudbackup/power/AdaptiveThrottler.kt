package com.obrono.gcloudbackup.power

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Adaptive Throttler - Adjusts backup operations based on device capabilities and battery state.
 * 
 * This class wraps DeviceProfiler and BatteryMonitor to provide real-time throttling
 * parameters for backup operations.
 */
@Singleton
class AdaptiveThrottler @Inject constructor(
    private val deviceProfiler: DeviceProfiler,
    internal val batteryMonitor: BatteryMonitor
) {
    
    /**
     * An all-zero instance is the CRITICAL result.
     */
    data class ThrottleParams(
        val chunkDelayMs: Long,
        val batchDelayMs: Long,
        val chunkSize: Int,
        val filesPerBatch: Int,
        val scanBatchSize: Int,
        val thumbnailDelayMs: Long,
        val maxNetworkRetries: Int,
        val maxConcurrentUploads: Int = 1 // Number of files to upload in parallel
    )
    
    // Cache for throttle parameters to avoid recalculating on every call
    // Cache is replaced whenever the device/battery/charging key changes
    private var lastCacheKey: String? = null
    private val parameterCache = mutableMapOf<String, ThrottleParams>()
    private val cacheMutex = Mutex()
    
    /**
     * Get current throttle parameters based on device and battery state.
     * Uses cache to avoid excessive recalculations on every call.
     */
    suspend fun getCurrentThrottleParams(): ThrottleParams {
        // The mutex keeps lastCacheKey and parameterCache consistent when callers run
        // concurrently.
        return cacheMutex.withLock {
            batteryMonitor.initialize()
            val profile = deviceProfiler.getDeviceProfile()
            val batteryState = batteryMonitor.batteryState.value
            // A confirmed charging state wins, and the raw battery flag is used only while it is
            // null.
            val isCharging = batteryMonitor.confirmedChargingState.value ?: batteryState.isCharging
            
            // Create cache key from device type + battery state + charging status
            val cacheKey = "${profile.deviceType}_${batteryState.throttleLevel}_${isCharging}_${batteryState.level}"
            
            // Return cached value if still valid
            if (cacheKey == lastCacheKey) {
                // withLock is inline, so this return leaves getCurrentThrottleParams with the
                // cached value and still releases the mutex. The key includes battery level, so
                // every one-percent change forces a recalculation.
                parameterCache[cacheKey]?.let { return it }
            }
        
        // Calculate max concurrent uploads based on device and charging state
        val maxConcurrentUploads = calculateMaxConcurrentUploads(profile, isCharging)
        
        val params = when (batteryState.throttleLevel) {
            BatteryMonitor.ThrottleLevel.NONE -> {
                // No throttling: use profile delays with the 8 MB chunk size
                ThrottleParams(
                    chunkDelayMs = profile.chunkDelayNormalMs,
                    batchDelayMs = profile.batchDelayMs,
                    chunkSize = 8388608,
                    filesPerBatch = profile.batchSize,
                    scanBatchSize = profile.scanBatchSize,
                    thumbnailDelayMs = profile.thumbnailDelayMs,
                    maxNetworkRetries = profile.maxNetworkRetries,
                    maxConcurrentUploads = maxConcurrentUploads
                )
            }
            // Passing 50 selects the profile's own values, and charging scales them by 0.7 first.
            // For example, 100 ms becomes 70 ms, then 70*1.5 = 105 ms.
            BatteryMonitor.ThrottleLevel.LIGHT -> {
                // Light throttle
                val baseParams = getBaseParamsForBatteryLevel(profile, 50, isCharging)
                // The base params carry the default of 1 concurrent upload, so the charging-aware
                // value must be copied back in.
                baseParams.copy(
                    chunkDelayMs = (baseParams.chunkDelayMs * 1.5f).toLong(),
                    filesPerBatch = max(1, (baseParams.filesPerBatch * 0.8f).toInt()),
                    maxConcurrentUploads = maxConcurrentUploads
                )
            }
            // Passing 30 selects the 30-50% table, and the charging multiplier is skipped because
            // it needs a level above 30. For NORMAL that gives chunk 100*2 = 200 ms, batch 500*1.5
            // = 750 ms and files 12*0.6 = 7, whether or not the device is charging.
            BatteryMonitor.ThrottleLevel.MODERATE -> {
                // Moderate throttle
                val baseParams = getBaseParamsForBatteryLevel(profile, 30, isCharging)
                baseParams.copy(
                    chunkDelayMs = (baseParams.chunkDelayMs * 2.0f).toLong(),
                    batchDelayMs = (baseParams.batchDelayMs * 1.5f).toLong(),
                    filesPerBatch = max(1, (baseParams.filesPerBatch * 0.6f).toInt()),
                    maxConcurrentUploads = maxConcurrentUploads
                )
            }
            // Passing 15 selects the 15-30% table, again without the charging multiplier. For
            // NORMAL that gives chunk 300*3 = 900 ms, batch 1000*2 = 2000 ms and files 10*0.4 = 4.
            // Retries drop by one but never below 1.
            BatteryMonitor.ThrottleLevel.HEAVY -> {
                // Heavy throttle
                val baseParams = getBaseParamsForBatteryLevel(profile, 15, isCharging)
                baseParams.copy(
                    chunkDelayMs = (baseParams.chunkDelayMs * 3.0f).toLong(),
                    batchDelayMs = (baseParams.batchDelayMs * 2.0f).toLong(),
                    filesPerBatch = max(1, (baseParams.filesPerBatch * 0.4f).toInt()),
                    maxNetworkRetries = max(1, profile.maxNetworkRetries - 1),
                    maxConcurrentUploads = maxConcurrentUploads
                )
            }
            // All zeros mean the apply*Delay methods return without waiting. A zero chunk size,
            // batch size and concurrency signal that backup should stop.
            BatteryMonitor.ThrottleLevel.CRITICAL -> {
                // Critical - stop backup
                // Return a params object that indicates backup should stop
                ThrottleParams(
                    chunkDelayMs = 0,
                    batchDelayMs = 0,
                    chunkSize = 0,
                    filesPerBatch = 0,
                    scanBatchSize = 0,
                    thumbnailDelayMs = 0,
                    maxNetworkRetries = 0,
                    maxConcurrentUploads = 0
                )
            }
        }
        
            // Cache the result
            parameterCache.clear()
            // Clearing first keeps at most one entry, the one matching lastCacheKey.
            parameterCache[cacheKey] = params
            lastCacheKey = cacheKey
            params
        }
    }
    
    /**
     * Invalidate cache (call this when battery state changes significantly)
     */
    suspend fun invalidateCache() {
        cacheMutex.withLock {
            // Resetting the key forces the next call to recalculate even if the state is
            // unchanged.
            parameterCache.clear()
            lastCacheKey = null
        }
    }
    
    /**
     * Get base throttle parameters for a specific battery level range
     * For low-end devices, uses even more aggressive throttling
     * @param isCharging Whether device is currently charging (affects throttling)
     */
    private fun getBaseParamsForBatteryLevel(
        profile: DeviceProfiler.DeviceProfile,
        batteryLevel: Int,
        isCharging: Boolean
    ): ThrottleParams {
        // For low-end devices, use much more conservative delays
        val (chunkDelayMs, batchDelayMs, filesPerBatch) = when {
            batteryLevel < 15 -> {
                // Critical range (0-15%)
                when (profile.deviceType) {
                    DeviceProfiler.DeviceType.VERY_LOW_END -> Triple(1500L, 3000L, 2)  // very slow
                    DeviceProfiler.DeviceType.LOW_END -> Triple(1000L, 2500L, 4)       // slow
                    DeviceProfiler.DeviceType.NORMAL -> Triple(500L, 2000L, 6)          // moderate
                }
            }
            batteryLevel < 30 -> {
                // Low battery range (15-30%)
                when (profile.deviceType) {
                    DeviceProfiler.DeviceType.VERY_LOW_END -> Triple(800L, 2000L, 3)   // slow
                    DeviceProfiler.DeviceType.LOW_END -> Triple(500L, 1500L, 6)       // moderate
                    DeviceProfiler.DeviceType.NORMAL -> Triple(300L, 1000L, 10)        // slightly slow
                }
            }
            batteryLevel < 50 -> {
                // Moderate battery range (30-50%)
                when (profile.deviceType) {
                    DeviceProfiler.DeviceType.VERY_LOW_END -> Triple(400L, 1500L, 4)  // moderate
                    DeviceProfiler.DeviceType.LOW_END -> Triple(200L, 1000L, 8)       // slightly slow
                    DeviceProfiler.DeviceType.NORMAL -> Triple(100L, 500L, 12)        // normal+
                }
            }
            else -> {
                // Higher battery range (50%+) - use normal profile
                Triple(
                    profile.chunkDelayNormalMs,
                    profile.batchDelayMs,
                    profile.batchSize
                )
            }
        }
        
        // If charging, we can be less aggressive (reduce delays by 30%)
        val chargingMultiplier = if (isCharging && batteryLevel > 30) 0.7f else 1.0f
        
        // The multiplier applies only when charging and the level is above 30. Among the three
        // callers, only LIGHT (50) gets it. chunkSize 8388608 is 8 * 1024 * 1024 bytes.
        return ThrottleParams(
            chunkDelayMs = (chunkDelayMs * chargingMultiplier).toLong(),
            batchDelayMs = (batchDelayMs * chargingMultiplier).toLong(),
            chunkSize = 8388608,
            filesPerBatch = filesPerBatch,
            scanBatchSize = profile.scanBatchSize,
            thumbnailDelayMs = profile.thumbnailDelayMs,
            maxNetworkRetries = profile.maxNetworkRetries
        )
    }
    
    suspend fun applyChunkDelay(chunkIndex: Int, fileSize: Long) {
        // Every chunk takes the cache lock and reads fresh battery state, so throttling changes
        // between chunks of the same file.
        val params = getCurrentThrottleParams()
        val profile = deviceProfiler.getDeviceProfile()
        
        // Base chunk delay
        if (params.chunkDelayMs > 0) {
            delay(params.chunkDelayMs)
        }
        
        // Large file: extra delay every N chunks
        if (fileSize > profile.largeFileThresholdBytes) {
            // An interval of 0 would make % throw ArithmeticException. With an interval of 10, the
            // extra delay follows chunks 10, 20, 30 and so on, never chunk 0.
            if (chunkIndex > 0 && chunkIndex % profile.largeFileChunkInterval == 0) {
                val extraDelay = profile.largeFileExtraDelayMs
                Timber.d("AdaptiveThrottler: Large file extra delay: ${extraDelay}ms after chunk $chunkIndex")
                delay(extraDelay)
            }
        }
    }
    
    suspend fun applyBatchDelay() {
        val params = getCurrentThrottleParams()
        if (params.batchDelayMs > 0) {
            Timber.d("AdaptiveThrottler: Applying batch delay: ${params.batchDelayMs}ms")
            delay(params.batchDelayMs)
        }
    }
    
    suspend fun applyThumbnailDelay() {
        val params = getCurrentThrottleParams()
        if (params.thumbnailDelayMs > 0) {
            delay(params.thumbnailDelayMs)
        }
    }
    
    /**
     * This reads live battery state directly rather than the cached params.
     */
    suspend fun shouldStopBackup(): Boolean {
        batteryMonitor.initialize()
        return batteryMonitor.batteryState.value.shouldStopBackup
    }
    
    suspend fun getCurrentThrottleLevel(): BatteryMonitor.ThrottleLevel {
        batteryMonitor.initialize()
        return batteryMonitor.batteryState.value.throttleLevel
    }
    
    /**
     * Get human-readable throttling status for debug screen.
     */
    suspend fun getThrottlingStatus(): String {
        batteryMonitor.initialize()
        val batteryState = batteryMonitor.batteryState.value
        val params = getCurrentThrottleParams()
        val profile = deviceProfiler.getDeviceProfile()
        // This may be null while charging is unconfirmed, and it then prints as "null".
        val isCharging = batteryMonitor.confirmedChargingState.value
        
        return buildString {
            appendLine("=== Throttling Status ===")
            appendLine("Device: ${profile.deviceType}")
            appendLine("Battery: ${batteryState.level}% (Charging: ${batteryState.isCharging})")
            appendLine("Confirmed Charging: $isCharging")
            appendLine("Power Save Mode: ${batteryState.isPowerSaveMode}")
            appendLine("Throttle Level: ${batteryState.throttleLevel}")
            appendLine("Chunk Delay: ${params.chunkDelayMs}ms")
            appendLine("Batch Delay: ${params.batchDelayMs}ms")
            appendLine("Files per Batch: ${params.filesPerBatch}")
            appendLine("Max Concurrent Uploads: ${params.maxConcurrentUploads}")
            appendLine("Should Stop: ${batteryState.shouldStopBackup}")
        }
    }
    
    /**
     * Calculate maximum concurrent uploads based on device type and charging state
     * Returns 1 if not charging (conservative)
     * Returns higher number if charging based on device capabilities
     */
    private fun calculateMaxConcurrentUploads(profile: DeviceProfiler.DeviceProfile, isCharging: Boolean): Int {
        // When not charging, every device type gets a single upload.
        if (!isCharging) {
            // Conservative: always single upload when not charging
            return 1
        }
        
        // Base on device type (more conservative for low-end devices)
        return when (profile.deviceType) {
            DeviceProfiler.DeviceType.VERY_LOW_END -> 2  // 2 parallel uploads (very conservative)
            DeviceProfiler.DeviceType.LOW_END -> 4       // 4 parallel uploads (moderate)
            DeviceProfiler.DeviceType.NORMAL -> 6        // 6 parallel uploads (more aggressive when charging)
        }
    }
    
    /**
     * Get maximum number of concurrent uploads based on current device and charging state
     * Returns 1 if not charging (conservative)
     */
    suspend fun getMaxConcurrentUploads(): Int {
        Timber.w("AdaptiveThrottler: 🔋 getMaxConcurrentUploads() called")
        batteryMonitor.initialize()
        val profile = deviceProfiler.getDeviceProfile()
        val batteryState = batteryMonitor.batteryState.value
        // Unlike getCurrentThrottleParams, an unconfirmed (null) charging state counts as not
        // charging here. While unconfirmed, this can return 1 when params.maxConcurrentUploads is
        // higher.
        val isCharging = batteryMonitor.confirmedChargingState.value ?: false
        
        Timber.w("AdaptiveThrottler: 🔋 Battery state: isCharging=${batteryState.isCharging}, level=${batteryState.level}%")
        Timber.w("AdaptiveThrottler: 🔋 Confirmed charging state: $isCharging")
        
        val result = calculateMaxConcurrentUploads(profile, isCharging)
        Timber.w("AdaptiveThrottler: 🔋 getMaxConcurrentUploads() = $result (device=${profile.deviceType}, charging=$isCharging)")
        return result
    }

    companion object {
        private const val TAG = "AdaptiveThrottler"
    }
}
