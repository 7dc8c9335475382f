/*
 * Declares scans of device data kinds that each return a MediaScanResult, plus a combined scan of
 * selected kinds. The combined scan emits maps keyed by data-type string. The same strings key the
 * per-type progress flows, the cancellation calls and the summary lookup.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanProgress
import kotlinx.coroutines.flow.Flow

interface ScannerRepository {
    /**
     * Only images and videos take the scanAll flag; the other kinds have no scope parameter.
     */
    suspend fun scanImages(scanAll: Boolean): MediaScanResult
    suspend fun scanVideos(scanAll: Boolean): MediaScanResult
    suspend fun scanContacts(): MediaScanResult
    suspend fun scanCallLogs(): MediaScanResult
    suspend fun scanMessages(): MediaScanResult
    suspend fun scanMusic(): MediaScanResult
    suspend fun scanDocuments(): MediaScanResult

    /**
     * Scans the selected data types and returns a flow of results.
     *
     * @return Flow that emits Map<String, MediaScanResult>
     */
    suspend fun scanSelectedData():Flow<Map<String, MediaScanResult>>

    /**
     * The return type is nullable, so callers must handle a data type with no progress flow.
     */
    fun getScanProgressFlow(dataType: String): Flow<ScanProgress>?
    fun cancelScan(dataType: String)
    fun cancelAllScans()

    /**
     * The result maps each requested data-type string to a map of summary values typed as Any.
     */
    suspend fun getMediaSummary(
        dataTypes: List<String>,
        scanAll: Boolean
    ): Map<String, Map<String, Any>>
}
