/*
 * Pairs an item count with a total size, convertible to a map.
 */
package com.obrono.gcloudbackup.domain.model

data class MediaSummary(
    val count: Int,
    val totalSize: Long
) {
    fun toMap(): Map<String, Any> = mapOf(
        "count" to count,
        "totalSize" to totalSize
    )
}
