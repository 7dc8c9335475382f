/*
 * Contract for media scanning and summaries, with progress published as a ScanProgress Flow and a
 * way to cancel.
 */
package com.obrono.gcloudbackup.domain.scanner

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.Flow

interface MediaScanner {
    fun getScanProgressFlow(): Flow<ScanProgress>
    suspend fun scan(scanAll: Boolean = true): MediaScanResult
    suspend fun getMediaSummary(scanAll: Boolean = true): MediaScanResult

    fun cancelScan()
}
