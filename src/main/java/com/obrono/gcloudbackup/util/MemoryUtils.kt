package com.obrono.gcloudbackup.util

import java.util.Locale
import timber.log.Timber

object MemoryUtils {
    
    /**
     * Logs current memory usage with a tag and custom message.
     * 
     * @param tag The log tag (e.g., "NetworkService")
     * @param context A description of what's happening (e.g., "Upload started", "File 5/10")
     */
    fun logMemoryUsage(tag: String, context: String) {
        val runtime = Runtime.getRuntime()
        // freeMemory is read again below, so used and free may not add up exactly.
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        val freeMemory = runtime.freeMemory()
        val totalMemory = runtime.totalMemory()
        
        val usedMB = usedMemory / 1024 / 1024
        val maxMB = maxMemory / 1024 / 1024
        val freeMB = freeMemory / 1024 / 1024
        val totalMB = totalMemory / 1024 / 1024
        // Percent of the max heap, from truncated MB values. For example, used 150 and max 256
        // give 58.
        val usagePercent = (100 * usedMB / maxMB).toInt()
        
        val message =
            "$context | Used: ${usedMB}MB / Max: ${maxMB}MB (${usagePercent}%) | Free: ${freeMB}MB | Total: ${totalMB}MB"
        
        Timber.d("$tag: $message")
    }
    
    /**
     * Gets current memory usage as a data class for programmatic use.
     */
    fun getMemoryStats(): MemoryStats {
        val runtime = Runtime.getRuntime()
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        val freeMemory = runtime.freeMemory()
        val totalMemory = runtime.totalMemory()
        
        val usedMB = usedMemory / 1024 / 1024
        val maxMB = maxMemory / 1024 / 1024
        return MemoryStats(
            usedMB = usedMB,
            maxMB = maxMB,
            freeMB = freeMemory / 1024 / 1024,
            totalMB = totalMemory / 1024 / 1024,
            percentUsed = (100 * usedMB / maxMB).toInt()
        )
    }
    
    /**
     * Logs memory delta between two points (useful for tracking leaks).
     */
    fun logMemoryDelta(tag: String, context: String, beforeStats: MemoryStats) {
        val currentStats = getMemoryStats()
        // Negative when memory was released. The "+" is only added for zero or growth, since
        // negatives already print a minus.
        val deltaMB = currentStats.usedMB - beforeStats.usedMB
        val sign = if (deltaMB >= 0) "+" else ""
        
        Timber.d("$tag: $context | Memory delta: ${sign}${deltaMB}MB | " +
                "Before: ${beforeStats.usedMB}MB → After: ${currentStats.usedMB}MB (${currentStats.percentUsed}%)")
    }
    
    /**
     * Checks if memory usage is critically high.
     */
    fun isMemoryCritical(): Boolean {
        val stats = getMemoryStats()
        // Threshold is 80% of the max heap, not of the currently allocated total.
        return stats.percentUsed >= 80
    }
    
    /**
     * Formats bytes to human-readable format (B, KB, MB, GB).
     */
    fun formatBytes(bytes: Long): String {
        // Locale.US keeps a dot as the decimal mark, so 1536 gives "1.50 KB". Negative values fall
        // into the plain bytes branch.
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> String.format(Locale.US, "%.2f KB", bytes / 1024.0)
            bytes < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0))
            else -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0))
        }
    }
    
    /**
     * All sizes are whole MB, truncated by integer division.
     */
    data class MemoryStats(
        val usedMB: Long,
        val maxMB: Long,
        val freeMB: Long,
        val totalMB: Long,
        val percentUsed: Int
    )
}
