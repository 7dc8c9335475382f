/*
 * Keeps in-memory samples of snapshot creation, update and refresh durations, plus database and
 * snapshot sizes. It logs a graded analysis of each sample as it arrives and summarizes all
 * samples on demand. Each track method appends to its lists, logs a debug line, and logs a warning
 * when its target is missed. generatePerformanceReport and getStats average the lists, and
 * generateRecommendations turns those averages into advice. The lists live in a process-wide
 * object and grow until clearData empties them all.
 */
package com.obrono.gcloudbackup.util

import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Performance tracker for snapshot operations
 * Monitors timing, memory usage, and efficiency of snapshot creation and updates
 */
object SnapshotPerformanceTracker {
    
    // Performance targets
    private const val TARGET_CREATION_TIME_MS = 50.0
    private const val TARGET_UPDATE_TIME_MS = 5.0
    private const val TARGET_REFRESH_TIME_MS = 100.0
    
    // Performance data storage
    private val creationTimes = mutableListOf<Double>()
    private val updateTimes = mutableListOf<Double>()
    private val refreshTimes = mutableListOf<Double>()
    /**
     * databaseSizes and snapshotSizes are filled only by trackCreation, so they hold one entry per
     * creation sample, in the same order as creationTimes.
     */
    private val databaseSizes = mutableListOf<Int>()
    private val snapshotSizes = mutableListOf<Int>()
    
    /**
     * Track snapshot creation performance
     */
    fun trackCreation(
        totalTimeMs: Double,
        dataExtractionTimeMs: Double,
        searchTimeMs: Double,
        rangeCalculationTimeMs: Double,
        snapshotCreationTimeMs: Double,
        databaseSize: Int,
        snapshotSize: Int,
        contextRadius: Int
    ) {
        creationTimes.add(totalTimeMs)
        databaseSizes.add(databaseSize)
        snapshotSizes.add(snapshotSize)
        
        // The target equals the upper bound of ACCEPTABLE, so for creations the warning fires
        // exactly when the level is SLOW: 50.0 ms is ACCEPTABLE with no warning, and 50.1 ms is
        // SLOW with one.
        val isWithinTarget = totalTimeMs <= TARGET_CREATION_TIME_MS
        val performanceLevel = when {
            totalTimeMs <= 20.0 -> "🚀 EXCELLENT"
            totalTimeMs <= 35.0 -> "✅ GOOD"
            totalTimeMs <= 50.0 -> "⚠️ ACCEPTABLE"
            else -> "❌ SLOW"
        }
        
        // Each stage's share is its time over totalTimeMs, so 12 ms of 40 ms shows 30%. The NaN
        // guard covers 0/0 when both times are zero and prints 0%. The ratio uses floating-point
        // division, so 1200 photos over 60 shows 20.0x, and a zero snapshot size prints Infinity
        // rather than throwing.
        Timber.d("""
            📊 SNAPSHOT CREATION ANALYSIS:
            ├── Performance: $performanceLevel (${"%.2f".format(totalTimeMs)}ms)
            ├── Breakdown:
            │   ├── Data Extraction: ${"%.2f".format(dataExtractionTimeMs)}ms (${(dataExtractionTimeMs / totalTimeMs * 100).takeUnless { it.isNaN() }?.roundToInt() ?: 0}%)
            │   ├── Photo Search: ${"%.2f".format(searchTimeMs)}ms (${(searchTimeMs / totalTimeMs * 100).takeUnless { it.isNaN() }?.roundToInt() ?: 0}%)
            │   ├── Range Calculation: ${"%.2f".format(rangeCalculationTimeMs)}ms (${(rangeCalculationTimeMs / totalTimeMs * 100).takeUnless { it.isNaN() }?.roundToInt() ?: 0}%)
            │   └── Snapshot Creation: ${"%.2f".format(snapshotCreationTimeMs)}ms (${(snapshotCreationTimeMs / totalTimeMs * 100).takeUnless { it.isNaN() }?.roundToInt() ?: 0}%)
            ├── Memory Efficiency:
            │   ├── Database Size: $databaseSize photos
            │   ├── Snapshot Size: $snapshotSize photos
            │   └── Compression Ratio: ${"%.1f".format(databaseSize.toDouble() / snapshotSize)}x
            └── Context Radius: $contextRadius
        """.trimIndent())
        
        if (!isWithinTarget) {
            Timber.w("⚠️ SNAPSHOT CREATION SLOW: ${"%.2f".format(totalTimeMs)}ms (target: <${TARGET_CREATION_TIME_MS}ms)")
        }
    }
    
    /**
     * Track snapshot update performance
     */
    fun trackUpdate(timeMs: Double, photoId: Long) {
        updateTimes.add(timeMs)
        
        // The 5 ms target sits below the 10 ms ACCEPTABLE bound, so a 7 ms update is graded
        // ACCEPTABLE and still logs the slow warning.
        val isWithinTarget = timeMs <= TARGET_UPDATE_TIME_MS
        val performanceLevel = when {
            timeMs <= 2.0 -> "🚀 EXCELLENT"
            timeMs <= 5.0 -> "✅ GOOD"
            timeMs <= 10.0 -> "⚠️ ACCEPTABLE"
            else -> "❌ SLOW"
        }
        
        Timber.d("📊 SNAPSHOT UPDATE ANALYSIS: $performanceLevel (${"%.2f".format(timeMs)}ms) for photo $photoId")
        
        if (!isWithinTarget) {
            Timber.w("⚠️ SNAPSHOT UPDATE SLOW: ${"%.2f".format(timeMs)}ms (target: <${TARGET_UPDATE_TIME_MS}ms)")
        }
    }
    
    /**
     * Track snapshot refresh performance
     */
    fun trackRefresh(timeMs: Double) {
        refreshTimes.add(timeMs)
        
        // As with updates, a 150 ms refresh is graded ACCEPTABLE but exceeds the 100 ms target, so
        // the warning is logged too.
        val isWithinTarget = timeMs <= TARGET_REFRESH_TIME_MS
        val performanceLevel = when {
            timeMs <= 50.0 -> "🚀 EXCELLENT"
            timeMs <= 100.0 -> "✅ GOOD"
            timeMs <= 200.0 -> "⚠️ ACCEPTABLE"
            else -> "❌ SLOW"
        }
        
        Timber.d("📊 SNAPSHOT REFRESH ANALYSIS: $performanceLevel (${"%.2f".format(timeMs)}ms)")
        
        if (!isWithinTarget) {
            Timber.w("⚠️ SNAPSHOT REFRESH SLOW: ${"%.2f".format(timeMs)}ms (target: <${TARGET_REFRESH_TIME_MS}ms)")
        }
    }
    
    /**
     * Generate performance report
     */
    fun generatePerformanceReport(): String {
        // The placeholder is returned only when all three time lists are empty. Otherwise any
        // empty category averages to 0.0, which prints 0.00ms and a ✅ status because zero is
        // within every target.
        if (creationTimes.isEmpty() && updateTimes.isEmpty() && refreshTimes.isEmpty()) {
            return "📊 No performance data available yet"
        }
        
        val avgCreationTime = if (creationTimes.isNotEmpty()) creationTimes.average() else 0.0
        val avgUpdateTime = if (updateTimes.isNotEmpty()) updateTimes.average() else 0.0
        val avgRefreshTime = if (refreshTimes.isNotEmpty()) refreshTimes.average() else 0.0
        
        // With updates or refreshes but no creations, both size averages are 0.0 and the
        // compression line prints NaN. The ratio is of averages: samples (1000, 100) and (200, 50)
        // give 600 / 75 = 8.0x, not the mean of 10x and 4x.
        val avgDatabaseSize = if (databaseSizes.isNotEmpty()) databaseSizes.average() else 0.0
        val avgSnapshotSize = if (snapshotSizes.isNotEmpty()) snapshotSizes.average() else 0.0
        
        val totalOperations = creationTimes.size + updateTimes.size + refreshTimes.size
        
        return """
            📊 SNAPSHOT PERFORMANCE SUMMARY:
            ├── Total Operations: $totalOperations
            ├── Creation Operations: ${creationTimes.size}
            ├── Update Operations: ${updateTimes.size}
            ├── Refresh Operations: ${refreshTimes.size}
            │
            ├── Average Times:
            │   ├── Creation: ${"%.2f".format(avgCreationTime)}ms (target: <${TARGET_CREATION_TIME_MS}ms)
            │   ├── Update: ${"%.2f".format(avgUpdateTime)}ms (target: <${TARGET_UPDATE_TIME_MS}ms)
            │   └── Refresh: ${"%.2f".format(avgRefreshTime)}ms (target: <${TARGET_REFRESH_TIME_MS}ms)
            │
            ├── Memory Efficiency:
            │   ├── Avg Database Size: ${avgDatabaseSize.roundToInt()} photos
            │   ├── Avg Snapshot Size: ${avgSnapshotSize.roundToInt()} photos
            │   └── Avg Compression: ${"%.1f".format(avgDatabaseSize / avgSnapshotSize)}x
            │
            ├── Performance Status:
            │   ├── Creation: ${if (avgCreationTime <= TARGET_CREATION_TIME_MS) "✅" else "❌"}
            │   ├── Update: ${if (avgUpdateTime <= TARGET_UPDATE_TIME_MS) "✅" else "❌"}
            │   └── Refresh: ${if (avgRefreshTime <= TARGET_REFRESH_TIME_MS) "✅" else "❌"}
            │
            └── Recommendations:
                ${generateRecommendations(avgCreationTime, avgUpdateTime, avgRefreshTime, avgDatabaseSize, avgSnapshotSize)}
        """.trimIndent()
    }
    
    /**
     * Generate performance recommendations
     */
    private fun generateRecommendations(
        avgCreationTime: Double,
        avgUpdateTime: Double,
        avgRefreshTime: Double,
        avgDatabaseSize: Double,
        avgSnapshotSize: Double
    ): String {
        val recommendations = mutableListOf<String>()
        
        // Checks here use strictly-greater-than, matching the report's status, which still shows ✅
        // at exactly the target.
        if (avgCreationTime > TARGET_CREATION_TIME_MS) {
            recommendations.add("• Consider reducing context radius for faster creation")
            recommendations.add("• Optimize database query performance")
        }
        
        if (avgUpdateTime > TARGET_UPDATE_TIME_MS) {
            recommendations.add("• Consider using more efficient photo lookup")
        }
        
        if (avgRefreshTime > TARGET_REFRESH_TIME_MS) {
            recommendations.add("• Consider implementing background refresh")
        }
        
        // Ratios from 5.0 to 20.0 inclusive add nothing. A NaN ratio, from having no creation
        // data, fails both comparisons and adds nothing. Infinity, from an average snapshot size
        // of zero, counts as above 20.
        val compressionRatio = avgDatabaseSize / avgSnapshotSize
        if (compressionRatio < 5.0) {
            recommendations.add("• Consider increasing context radius for better user experience")
        } else if (compressionRatio > 20.0) {
            recommendations.add("• Consider reducing context radius for memory efficiency")
        }
        
        // An empty list means every check passed, so one fixed line replaces the advice; otherwise
        // each advice line is joined with a newline.
        return if (recommendations.isEmpty()) {
            "• All performance targets met - no optimizations needed"
        } else {
            recommendations.joinToString("\n")
        }
    }
    
    /**
     * Clear performance data
     */
    fun clearData() {
        // All five lists are cleared together, which keeps the size lists aligned with
        // creationTimes. generatePerformanceReport then returns its placeholder until new samples
        // arrive.
        creationTimes.clear()
        updateTimes.clear()
        refreshTimes.clear()
        databaseSizes.clear()
        snapshotSizes.clear()
        Timber.d("📊 Performance data cleared")
    }
    
    /**
     * Get current performance statistics
     */
    fun getStats(): Map<String, Any> {
        // Uses the same averages and 0.0 fallback as the report but has no compression ratio.
        // totalOperations is an Int and every other value a Double, so callers must cast from Any.
        return mapOf(
            "totalOperations" to (creationTimes.size + updateTimes.size + refreshTimes.size),
            "avgCreationTime" to if (creationTimes.isNotEmpty()) creationTimes.average() else 0.0,
            "avgUpdateTime" to if (updateTimes.isNotEmpty()) updateTimes.average() else 0.0,
            "avgRefreshTime" to if (refreshTimes.isNotEmpty()) refreshTimes.average() else 0.0,
            "avgDatabaseSize" to if (databaseSizes.isNotEmpty()) databaseSizes.average() else 0.0,
            "avgSnapshotSize" to if (snapshotSizes.isNotEmpty()) snapshotSizes.average() else 0.0
        )
    }
}
