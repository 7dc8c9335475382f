/*
 * Runs device scans for seven kinds of data (images, videos, music, documents, contacts, messages
 * and call logs) by handing each call to its scanner and logging how long it took. Callers name a
 * data type with a string key, which routes progress flows, cancellation and summary requests to
 * the matching scanner. The "camera_" and "all_" keys for photos and videos go to the same scanner
 * and differ only in the flag passed to getMediaSummary. Cancellation state lives inside the
 * scanners: cancelAllScans sets it, and getMediaStats checks it before each data type so it can
 * stop early.
 */
package com.obrono.gcloudbackup.data.scanner

import android.util.Log
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.scanner.ScanProgress
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * As a Dagger singleton, one instance is shared per component, so every caller reaches the same
 * scanner references through it.
 */
@Singleton
class ScannerManager @Inject constructor(
    private val imageScanner: ImageScanner,
    private val videoScanner: VideoScanner,
    private val musicScanner: MusicScanner,
    private val documentScanner: DocumentScanner,
    private val contactScanner: ContactScanner,
    private val messageScanner: MessageScanner,
    private val callLogScanner: CallLogScanner
) {
    
    /**
     * Used both as a Timber tag and as the tag for android.util.Log calls; the CANCEL logs below
     * go through untagged Timber instead.
     */
    private val TAG = "ScannerManager"
    
    // Combined progress for all scanners
    private val _combinedProgress = MutableStateFlow<Map<String, ScanProgress>>(emptyMap())
    /**
     * Read-only view of the map keyed by data type, starting empty; collectors cannot change it
     * through this property.
     */
    val combinedProgress: StateFlow<Map<String, ScanProgress>> = _combinedProgress.asStateFlow()
    
    /**
     * Scan photos
     */
    suspend fun scanImages(scanAll: Boolean): MediaScanResult {
        // scanAll is passed through to imageScanner.scan unchanged; this manager does not read the
        // flag itself.
        Timber.tag(TAG).d("\ud83d\ude80 Starting image scan - scanAll: $scanAll")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("\u23f1\ufe0f ScannerManager: Image scan started at $startTime")
        
        // Suspends until the scanner finishes. There is no try/catch here, so an exception or
        // coroutine cancellation goes straight to the caller and the completion logs below are
        // skipped.
        val result = imageScanner.scan(scanAll)
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("\u2705 ScannerManager: Image scan completed in ${duration}ms")
        Timber.tag(TAG).d("\ud83d\udcca ScannerManager: Image scan result - count: ${result.count}, successCount: ${result.successCount}")
        // Per-item time uses Long integer division, so 1000 ms over 3 images logs 333 ms. A count
        // of 0 logs 0 instead of dividing by zero.
        Timber.tag(TAG).d("\ud83d\udcc8 Performance: ${result.count} images in ${duration}ms = ${if (result.count > 0) duration / result.count else 0L}ms per image")
        
        return result
    }
    
    /**
     * Scan videos
     */
    suspend fun scanVideos(scanAll: Boolean): MediaScanResult {
        Timber.tag(TAG).d("\ud83d\ude80 Starting video scan - scanAll: $scanAll")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("\u23f1\ufe0f ScannerManager: Video scan started at $startTime")
        
        // Same timing and logging pattern as scanImages, with the flag passed through to
        // videoScanner.
        val result = videoScanner.scan(scanAll)
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("\u2705 ScannerManager: Video scan completed in ${duration}ms")
        Timber.tag(TAG).d("\ud83d\udcca ScannerManager: Video scan result - count: ${result.count}, successCount: ${result.successCount}")
        Timber.tag(TAG).d("\ud83d\udcc8 Performance: ${result.count} videos in ${duration}ms = ${if (result.count > 0) duration / result.count else 0L}ms per video")
        
        return result
    }
    
    /**
     * Scan music files
     */
    suspend fun scanMusic(): MediaScanResult {
        Timber.tag(TAG).d("Starting music scan")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("ScannerManager: Music scan started at $startTime")
        
        // The music scanner takes no scanAll flag, so this scan's scope is decided entirely inside
        // the scanner.
        val result = musicScanner.scan()
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("ScannerManager: Music scan completed in ${duration}ms")
        Timber.tag(TAG).d("ScannerManager: Music scan result - count: ${result.count}, successCount: ${result.successCount}")
        
        return result
    }
    
    /**
     * Scan document files
     */
    suspend fun scanDocuments(): MediaScanResult {
        Timber.tag(TAG).d("Starting document scan")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("ScannerManager: Document scan started at $startTime")
        
        val result = documentScanner.scan()
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("ScannerManager: Document scan completed in ${duration}ms")
        Timber.tag(TAG).d("ScannerManager: Document scan result - count: ${result.count}, successCount: ${result.successCount}")
        
        return result
    }
    
    /**
     * Scan contacts
     */
    suspend fun scanContacts(): MediaScanResult {
        Timber.tag(TAG).d("Starting contacts scan")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("ScannerManager: Contacts scan started at $startTime")
        
        val result = contactScanner.scan()
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("ScannerManager: Contacts scan completed in ${duration}ms")
        Timber.tag(TAG).d("ScannerManager: Contacts scan result - count: ${result.count}, successCount: ${result.successCount}")
        
        return result
    }
    
    /**
     * Scan SMS messages
     */
    suspend fun scanSMS(): MediaScanResult {
        Timber.tag(TAG).d("Starting SMS scan")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("ScannerManager: SMS scan started at $startTime")
        
        val result = messageScanner.scan()
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("ScannerManager: SMS scan completed in ${duration}ms")
        Timber.tag(TAG).d("ScannerManager: SMS scan result - count: ${result.count}, successCount: ${result.successCount}")
        
        return result
    }
    
    /**
     * Scan call logs
     */
    suspend fun scanCallLogs(): MediaScanResult {
        Timber.tag(TAG).d("Starting call logs scan")
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("ScannerManager: Call logs scan started at $startTime")
        
        val result = callLogScanner.scan()
        
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.tag(TAG).d("ScannerManager: Call logs scan completed in ${duration}ms")
        Timber.tag(TAG).d("ScannerManager: Call logs scan result - count: ${result.count}, successCount: ${result.successCount}")
        
        return result
    }
    
    /**
     * Get progress flow for a specific data type
     */
    fun getScanProgressFlow(dataType: String): Flow<ScanProgress>? {
        // Each photo key and each video key shares one scanner's flow, so a subscriber to
        // "all_photos" sees the same progress as one to "camera_photos". Unknown keys return null,
        // which callers must handle.
        return when (dataType) {
            "camera_photos" -> imageScanner.getScanProgressFlow()
            "camera_videos" -> videoScanner.getScanProgressFlow()
            "music" -> musicScanner.getScanProgressFlow()
            "documents" -> documentScanner.getScanProgressFlow()
            "contacts" -> contactScanner.getScanProgressFlow()
            "messages" -> messageScanner.getScanProgressFlow()
            "call_logs" -> callLogScanner.getScanProgressFlow()
            "all_photos" -> imageScanner.getScanProgressFlow()
            "all_videos" -> videoScanner.getScanProgressFlow()
            else -> null
        }
    }
    
    /**
     * Cancel scan for a specific data type
     */
    fun cancelScan(dataType: String) {
        // Unknown keys do nothing. Because the camera and all variants share a scanner, cancelling
        // "all_videos" also stops a "camera_videos" scan.
        when (dataType) {
            "camera_photos" -> imageScanner.cancelScan()
            "camera_videos" -> videoScanner.cancelScan()
            "music" -> musicScanner.cancelScan()
            "documents" -> documentScanner.cancelScan()
            "contacts" -> contactScanner.cancelScan()
            "messages" -> messageScanner.cancelScan()
            "call_logs" -> callLogScanner.cancelScan()
            "all_photos" -> imageScanner.cancelScan()
            "all_videos" -> videoScanner.cancelScan()
            else -> {
                // Unknown data type - ignore
            }
        }
    }
    
    /**
     * Cancel all active scans
     */
    fun cancelAllScans() {
        // Calls each scanner's cancelScan in a fixed order. A cancel call that throws would stop
        // the remaining scanners from being cancelled.
        Timber.d("\ud83d\udeabCANCEL: ScannerManager.cancelAllScans() called")
        imageScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: imageScanner.cancelScan() called")
        videoScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: videoScanner.cancelScan() called")
        musicScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: musicScanner.cancelScan() called")
        documentScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: documentScanner.cancelScan() called")
        contactScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: contactScanner.cancelScan() called")
        messageScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: messageScanner.cancelScan() called")
        callLogScanner.cancelScan()
        Timber.d("\ud83d\udeabCANCEL: callLogScanner.cancelScan() called")
        
        // Check cancellation state after all calls
        Timber.d("\ud83d\udeabCANCEL: All scanner cancel methods called - checking states:")
        // Reads back each scanner's flag for logging only; nothing here resets the flags.
        Timber.d("\ud83d\udeabCANCEL: imageScanner.isCancelled=${imageScanner.isCancelled()}")
        Timber.d("\ud83d\udeabCANCEL: videoScanner.isCancelled=${videoScanner.isCancelled()}")
        Timber.d("\ud83d\udeabCANCEL: musicScanner.isCancelled=${musicScanner.isCancelled()}")
        Timber.d("\ud83d\udeabCANCEL: documentScanner.isCancelled=${documentScanner.isCancelled()}")
        Timber.d("\ud83d\udeabCANCEL: contactScanner.isCancelled=${contactScanner.isCancelled()}")
        Timber.d("\ud83d\udeabCANCEL: messageScanner.isCancelled=${messageScanner.isCancelled()}")
        Timber.d("\ud83d\udeabCANCEL: callLogScanner.isCancelled=${callLogScanner.isCancelled()}")
    }
    
    /**
     * Check if any scanner is cancelled
     */
    fun isAnyScannerCancelled(): Boolean {
        // Short-circuits at the first cancelled scanner. Any one flag makes this true, so a
        // cancelled music scan would also stop stats for photos.
        return imageScanner.isCancelled() ||
               videoScanner.isCancelled() ||
               musicScanner.isCancelled() ||
               documentScanner.isCancelled() ||
               contactScanner.isCancelled() ||
               messageScanner.isCancelled() ||
               callLogScanner.isCancelled()
    }
    
    /**
     * Get stats for multiple data types
     * Returns a stats map (count, size, ...) per data type
     */
    suspend fun getMediaStats(scanAll: Boolean, dataTypes: List<String>): Map<String, Map<String, Any>> {
        // The count logged here is the number of requested types, including duplicates and unknown
        // keys.
        Timber.tag(TAG).d("\ud83d\ude80 Starting media stats collection for ${dataTypes.size} data types")
        val startTime = System.currentTimeMillis()
        
        val stats = mutableMapOf<String, Map<String, Any>>()
        
        // Types are handled one at a time in list order. A key that appears twice is computed
        // twice, and the later result overwrites the earlier entry.
        for (dataType in dataTypes) {
            // Stop before the next data type once any scanner has been cancelled
            if (isAnyScannerCancelled()) {
                Timber.d("\ud83d\udeabCANCEL: getMediaStats() - cancellation detected before processing $dataType, breaking loop")
                break
            }
            
            try {
                // This shadows the outer startTime so each type is timed separately; the outer
                // value still measures the whole loop.
                val startTime = System.currentTimeMillis()
                Timber.tag(TAG).d("\ud83d\udcca Getting stats for: $dataType")
                
                // The camera keys ask the image and video scanners for a summary with false and
                // the all keys with true; the other scanners take no argument.
                val summary = when (dataType) {
                    "camera_photos" -> imageScanner.getMediaSummary(false)
                    "camera_videos" -> videoScanner.getMediaSummary(false)
                    "music" -> musicScanner.getMediaSummary()
                    "documents" -> documentScanner.getMediaSummary()
                    "contacts" -> contactScanner.getMediaSummary()
                    "messages" -> messageScanner.getMediaSummary()
                    "call_logs" -> callLogScanner.getMediaSummary()
                    "all_photos" -> imageScanner.getMediaSummary(true)
                    "all_videos" -> videoScanner.getMediaSummary(true)
                    else -> {
                        Log.w(TAG, "Unknown data type: $dataType")
                        // continue inside the when skips to the next type without adding an entry,
                        // so the returned map has no key for an unrecognised type.
                        continue // Skip unknown data types
                    }
                }
                
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime
                
                Timber.tag(TAG).d("\u2705 $dataType stats completed in ${duration}ms - count: ${summary.count}, size: ${summary.totalSize}")
                
                // The shape of each entry comes from the summary's toMap; on success it is stored
                // under the caller's key string.
                stats[dataType] = summary.toMap()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "\u274c Error getting stats for $dataType: ${e.message}")
                // Add a placeholder stat with 0 values to indicate error
                stats[dataType] = mapOf(
                    "count" to 0,
                    "totalSize" to 0L,
                    "errorCount" to 1,
                    "error" to (e.message ?: "Unknown error")
                )
                // Continue with other data types instead of failing completely
            }
        }
        
        // Measured from the outer startTime, so it covers every type processed, including failed
        // ones. The count in the log is again the requested size, not the number processed.
        val totalTime = System.currentTimeMillis() - startTime
        Timber.tag(TAG).d("\ud83c\udfaf Media stats collection completed in ${totalTime}ms for ${dataTypes.size} data types")
        
        // The map keeps insertion order (mutableMapOf is a LinkedHashMap). It can hold fewer
        // entries than dataTypes when keys are unknown, duplicated, or left unprocessed after a
        // cancellation break.
        return stats
    }
}
