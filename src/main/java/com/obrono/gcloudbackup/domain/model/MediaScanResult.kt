/*
 * Holds the outcome of one media scan (counts, sizes, timing and skip or permission flags) and can
 * turn the core figures into a string-keyed map.
 */
package com.obrono.gcloudbackup.domain.model

/**
 * Domain model for media scan results
 */
data class MediaScanResult(
    val count: Int = 0,
    val totalSize: Long = 0,
    val successCount: Int = 0,
    val errorCount: Int = 0,
    val errors: List<String> = emptyList(),
    val durationMs: Long = 0,
    val outputFilePath: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val isPermissionError: Boolean = false,
    val isSkipped: Boolean = false,
    val skipReason: String? = null
) {
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "count" to count,
            "totalSize" to totalSize,
            "successCount" to successCount,
            "errorCount" to errorCount,
            "durationMs" to durationMs,
            "timestamp" to timestamp
        )

        // Errors are added only when errorCount is positive and the list is non-empty;
        // isPermissionError, isSkipped and skipReason never go into the map.
        if (errorCount > 0 && errors.isNotEmpty()) {
            map["errors"] = errors
        }

        if (outputFilePath != null) {
            map["outputFilePath"] = outputFilePath
        }

        return map
    }

    /**
     * A default instance counts as successful, since 0 errors and a count of 0 equal a
     * successCount of 0.
     */
    val isSuccessful: Boolean
        get() = errorCount == 0 && count == successCount
}
