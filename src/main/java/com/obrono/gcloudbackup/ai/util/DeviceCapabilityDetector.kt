package com.obrono.gcloudbackup.ai.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Detects device capabilities to optimize AI processing.
 *
 * Features detected:
 * - CPU core count (for ONNX thread optimization)
 * - Available RAM (for processing capability decisions)
 * - Low-memory device detection (for skipping AI)
 * - Device performance tier (for adaptive processing)
 */
@Singleton
class DeviceCapabilityDetector @Inject constructor() {

    companion object {
        private const val TAG = "AI_DEVICE"

        // RAM thresholds for processing decisions
        const val FULL_PROCESSING_MEMORY_MB = 200     // Full AI processing
        /**
         * The three MB thresholds must stay in ascending order (50 < 100 < 200), since
         * getProcessingCapability tests them from lowest to highest.
         */
        const val REDUCED_PROCESSING_MEMORY_MB = 100  // Limited processing (labels only, fewer faces)
        const val LABELS_ONLY_MEMORY_MB = 50          // Labels only, no face detection

        // CPU tier thresholds (cores)
        private const val LOW_END_CORE_THRESHOLD = 4
        private const val HIGH_END_CORE_THRESHOLD = 6

        // RAM tier thresholds (bytes)
        private const val LOW_END_RAM_THRESHOLD = 3L * 1024 * 1024 * 1024  // 3GB
        /**
         * The L suffix keeps this in Long: 6 * 1024^3 = 6442450944, which overflows Int (max
         * 2147483647).
         */
        private const val HIGH_END_RAM_THRESHOLD = 6L * 1024 * 1024 * 1024 // 6GB
    }

    /**
     * Device performance tier for processing decisions
     */
    enum class DeviceTier {
        LOW_END,    // <4 cores or <3GB RAM - conservative processing
        MID_RANGE,  // 4+ cores, 3GB+ RAM, not high-end - balanced processing
        HIGH_END    // >6 cores and >6GB RAM - full processing
    }

    /**
     * Device capability summary
     */
    data class DeviceCapabilities(
        val cpuCores: Int,
        val totalRamMB: Long,
        val availableRamMB: Long,
        val deviceTier: DeviceTier,
        val recommendedOnnxThreads: Int,
        val recommendedMaxFaces: Int,
        val processingDelayMs: Long  // Delay between batches (0 for high-end)
    )

    /**
     * Processing capability level based on current device state
     */
    enum class ProcessingCapability {
        FULL,           // Full AI processing (labels + faces)
        REDUCED,        // Reduced processing (labels only, limited faces)
        LABELS_ONLY,    // Labels only, no face detection
        SKIP            // Skip AI processing entirely (low memory)
    }

    // Cache the CPU core count (won't change during app lifetime)
    private var cachedCpuCores: Int? = null
    private var cachedTotalRamMB: Long? = null
    private var cachedDeviceTier: DeviceTier? = null

    /**
     * Get number of CPU cores.
     * Note: We report actual cores, but ONNX will use conservative thread count.
     */
    fun getCpuCores(): Int {
        if (cachedCpuCores == null) {
            cachedCpuCores = Runtime.getRuntime().availableProcessors()
            Timber.tag(TAG).d("│ CPU cores detected: $cachedCpuCores")
        }
        return cachedCpuCores!!
    }

    /**
     * Get total device RAM in MB.
     */
    fun getTotalRamMB(context: Context): Long {
        // Only the first call's context is queried; later calls return the cached value and ignore
        // their context.
        if (cachedTotalRamMB == null) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            // Integer division truncates, so a totalMem of 3221225471 bytes gives 3071 MB, not
            // 3072.
            cachedTotalRamMB = memInfo.totalMem / (1024 * 1024)
            Timber.tag(TAG).d("│ Total RAM: ${cachedTotalRamMB}MB")
        }
        return cachedTotalRamMB!!
    }

    /**
     * Get currently available RAM in MB.
     * This is what we use for runtime decisions.
     */
    fun getAvailableRamMB(context: Context): Long {
        // Not cached: available memory changes, so every call queries the system again.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.availMem / (1024 * 1024)
    }

    /**
     * Check if the system is in low-memory state.
     * Uses Android's built-in low-memory detection.
     */
    fun isLowMemory(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.lowMemory
    }

    /**
     * Determine device performance tier.
     */
    fun getDeviceTier(context: Context): DeviceTier {
        if (cachedDeviceTier == null) {
            val cores = getCpuCores()
            val ramMB = getTotalRamMB(context)
            // Rebuilt from truncated MB, so the byte thresholds act on whole MB: LOW_END below
            // 3072 MB, HIGH_END above 6144 MB.
            val ramBytes = ramMB * 1024 * 1024

            cachedDeviceTier = when {
                // LOW_END is tested first, so one weak axis is enough: 8 cores with 2048 MB is
                // LOW_END.
                cores < LOW_END_CORE_THRESHOLD || ramBytes < LOW_END_RAM_THRESHOLD -> DeviceTier.LOW_END
                // Both bounds are strict: 6 cores, or exactly 6144 MB, stays MID_RANGE.
                cores > HIGH_END_CORE_THRESHOLD && ramBytes > HIGH_END_RAM_THRESHOLD -> DeviceTier.HIGH_END
                else -> DeviceTier.MID_RANGE
            }

            Timber.tag(TAG).d("│ Device tier: ${cachedDeviceTier} (cores=$cores, RAM=${ramBytes / 1024 / 1024}MB)")
        }
        return cachedDeviceTier!!
    }

    /**
     * Get recommended ONNX thread count based on device capabilities.
     */
    fun getRecommendedOnnxThreads(context: Context): Int {
        val cores = getCpuCores()
        val tier = getDeviceTier(context)

        return when (tier) {
            // minOf keeps threads at or below cores: a 1-core device gets 1, a 3-core LOW_END gets
            // 2, and 8 cores at any tier gets 4 at most.
            DeviceTier.LOW_END -> minOf(cores, 2)      // Conservative for low-end
            DeviceTier.MID_RANGE -> minOf(cores, 4)    // Balanced
            DeviceTier.HIGH_END -> minOf(cores, 4)     // Still cap at 4
        }.also {
            Timber.tag(TAG).v("│ Recommended ONNX threads: $it (tier=$tier, cores=$cores)")
        }
    }

    /**
     * Get recommended max faces to save per photo.
     */
    fun getRecommendedMaxFaces(context: Context): Int {
        val tier = getDeviceTier(context)
        return when (tier) {
            // Only LOW_END lowers the face limit; both other tiers share 10.
            DeviceTier.LOW_END -> 5
            DeviceTier.MID_RANGE -> 10
            DeviceTier.HIGH_END -> 10
        }
    }

    /**
     * Get recommended delay between photo batches.
     */
    fun getProcessingDelayMs(context: Context): Long {
        val tier = getDeviceTier(context)
        return when (tier) {
            // Only LOW_END adds a pause; the other tiers return 0.
            DeviceTier.LOW_END -> 100L   // 100ms between batches
            DeviceTier.MID_RANGE -> 0L   // No delay
            DeviceTier.HIGH_END -> 0L    // No delay
        }
    }

    /**
     * Determine processing capability based on current device state.
     * This should be checked before each batch to adapt to changing conditions.
     */
    fun getProcessingCapability(context: Context): ProcessingCapability {
        // Free RAM and the lowMemory flag come from two separate getMemoryInfo calls, so they can
        // reflect slightly different moments.
        val availableRamMB = getAvailableRamMB(context)
        val lowMemory = isLowMemory(context)

        // The order of the branches is the rule: the lowMemory flag forces SKIP whatever free RAM
        // reads; after that, below 50 MB is SKIP, 50 to 99 is LABELS_ONLY, 100 to 199 is REDUCED,
        // and 200 or more is FULL.
        return when {
            // System reports low memory - skip AI entirely
            lowMemory -> ProcessingCapability.SKIP

            // Critical memory - skip AI
            availableRamMB < LABELS_ONLY_MEMORY_MB -> ProcessingCapability.SKIP

            // Low memory - labels only, no faces
            availableRamMB < REDUCED_PROCESSING_MEMORY_MB -> ProcessingCapability.LABELS_ONLY

            // Medium memory - reduced processing
            availableRamMB < FULL_PROCESSING_MEMORY_MB -> ProcessingCapability.REDUCED

            // Good memory - full processing
            else -> ProcessingCapability.FULL
        }.also {
            Timber.tag(TAG).d("│ Processing capability: $it (available=${availableRamMB}MB, lowMemory=$lowMemory)")
        }
    }

    /**
     * Get comprehensive device capabilities summary.
     */
    fun getDeviceCapabilities(context: Context): DeviceCapabilities {
        val cores = getCpuCores()
        val totalRam = getTotalRamMB(context)
        val availableRam = getAvailableRamMB(context)
        val tier = getDeviceTier(context)

        // The recommended fields come from the cached tier, while availableRamMB is a fresh
        // reading.
        return DeviceCapabilities(
            cpuCores = cores,
            totalRamMB = totalRam,
            availableRamMB = availableRam,
            deviceTier = tier,
            recommendedOnnxThreads = getRecommendedOnnxThreads(context),
            recommendedMaxFaces = getRecommendedMaxFaces(context),
            processingDelayMs = getProcessingDelayMs(context)
        )
    }

    /**
     * Log device capabilities for debugging.
     */
    fun logCapabilities(context: Context) {
        val caps = getDeviceCapabilities(context)

        Timber.tag(TAG).d("━━━━━━━━━━━━ DEVICE CAPABILITIES ━━━━━━━━━━━━")
        Timber.tag(TAG).d("│ Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        Timber.tag(TAG).d("│ Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        Timber.tag(TAG).d("│ CPU cores: ${caps.cpuCores}")
        Timber.tag(TAG).d("│ Total RAM: ${caps.totalRamMB}MB")
        Timber.tag(TAG).d("│ Available RAM: ${caps.availableRamMB}MB")
        Timber.tag(TAG).d("│ Device tier: ${caps.deviceTier}")
        Timber.tag(TAG).d("├─ RECOMMENDED SETTINGS:")
        Timber.tag(TAG).d("│  ONNX threads: ${caps.recommendedOnnxThreads}")
        Timber.tag(TAG).d("│  Max faces: ${caps.recommendedMaxFaces}")
        Timber.tag(TAG).d("│  Processing delay: ${caps.processingDelayMs}ms")
        Timber.tag(TAG).d("│  Current capability: ${getProcessingCapability(context)}")
        Timber.tag(TAG).d("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
    }

    /**
     * Check if device meets minimum requirements for AI processing.
     * Returns true for all devices - we adapt to device capabilities instead of blocking.
     */
    fun meetsMinimumRequirements(context: Context): Boolean {
        // Determines and caches the device tier
        getDeviceTier(context)
        // Always true; the call above is made only to compute and cache the tier.
        return true
    }

    /**
     * Check if AI processing should be skipped due to low memory.
     */
    fun shouldSkipAIProcessing(context: Context): Boolean {
        // True when the system flags low memory or free RAM is under 50 MB.
        return getProcessingCapability(context) == ProcessingCapability.SKIP
    }
}
