/*
 * Outcome of a scan: success flag, file count, and new-data flag defaulting false.
 */
package com.obrono.gcloudbackup.worker

data class ScanResult(
    val success: Boolean,
    val totalFiles: Int,
    val hasNewData: Boolean = false
)
