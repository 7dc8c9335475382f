package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.os.Environment
import android.util.Log
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.model.MediaType
import com.obrono.gcloudbackup.domain.scanner.MediaScanner
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import com.obrono.gcloudbackup.domain.scanner.ScanProgress
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

/**
 * Base class for all media scanners
 * Provides common functionality and utility methods for data scanning
 */
abstract class BaseMediaScanner(internal val context: Context) : MediaScanner {
    
    /**
     * Uses the runtime subclass name, so logs show the concrete scanner.
     */
    protected val TAG = this.javaClass.simpleName
    
    // Flow for emitting progress updates
    private val _progressFlow = MutableSharedFlow<ScanProgress>(
        replay = 1,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * One replayed value lets late collectors get the latest progress at once; with 10 extra slots
     * dropping the oldest, tryEmit never fails, and slow collectors skip intermediate updates.
     */
    override fun getScanProgressFlow(): Flow<ScanProgress> = _progressFlow.asSharedFlow()
    
    // Cancel flag for stopping operations
    private val isCancelled = AtomicBoolean(false)
    
    // Tracking variables
    protected var itemsFound = 0
    protected var itemsProcessed = 0
    protected var totalSize = 0L
    protected var errorCount = 0
    protected val errors = mutableListOf<String>()
    protected var currentPhase: ScanPhase = ScanPhase.PREPARING
    
    /**
     * Cancels any ongoing scan operation
     */
    override fun cancelScan() {
        Timber.d("\uD83D\uDEABCANCEL: ${this.javaClass.simpleName}.cancelScan() called, setting isCancelled=true")
        // Only raises the flag; running work stops only where it polls isScanCancelled().
        // CANCELLED is then emitted and counts as complete.
        isCancelled.set(true)
        Timber.d("\uD83D\uDEABCANCEL: ${this.javaClass.simpleName} isCancelled now = ${isCancelled.get()}")
        updateProgress(ScanPhase.CANCELLED, "Operation cancelled by user")
    }
    
    /**
     * Checks if the current operation has been cancelled
     */
    internal fun isScanCancelled(): Boolean {
        return isCancelled.get()
    }

    fun isCancelled(): Boolean {
        return isCancelled.get()
    }
    /**
     * Resets all scan state variables to prepare for a new scan
     */
    protected fun resetScanState() {
        // Clearing the flag undoes any earlier cancel, so this must run at the start of a scan,
        // before work begins.
        isCancelled.set(false)
        itemsFound = 0
        itemsProcessed = 0
        totalSize = 0
        errorCount = 0
        errors.clear()
        currentPhase = ScanPhase.PREPARING
        updateProgress(ScanPhase.PREPARING, "Preparing scan")
    }
    
    /**
     * Updates the current scan progress
     */
    internal fun updateProgress(
        phase: ScanPhase,
        currentOperation: String? = null,
        errorMessage: String? = null
    ) {
        currentPhase = phase
        // Only COMPLETED and CANCELLED mark completion; ERROR leaves isComplete false.
        val progress = ScanProgress(
            itemsFound = itemsFound,
            itemsProcessed = itemsProcessed,
            isComplete = phase == ScanPhase.COMPLETED || phase == ScanPhase.CANCELLED,
            phase = phase,
            currentOperation = currentOperation,
            error = errorMessage
        )
        _progressFlow.tryEmit(progress)
    }
    
    /**
     * Logs an error and adds it to the errors list
     */
    internal fun logError(message: String, e: Exception? = null) {
        // A null exception message renders as "...: null".
        val errorMsg = if (e != null) "$message: ${e.message}" else message
        Log.e(TAG, errorMsg)
        if (e != null) {
            e.printStackTrace()
        }
        errors.add(errorMsg)
        errorCount++
    }
    
    /**
     * Determines if a file path is from an SD card
     */
    protected fun isFromSdCard(path: String?): Boolean {
        // SD card volumes are mounted as /storage/XXXX-XXXX
        if (path == null) return false
        
        // Segment 2 must be two uppercase-hex groups: "/storage/1A2B-3C4D/DCIM/a.jpg" matches,
        // "/storage/emulated/0/..." does not.
        return path.contains("/storage/") &&
               path.split("/").getOrNull(2)?.let { Regex("[0-9A-F]{4}-[0-9A-F]{4}").matches(it) } == true
    }

    /**
     * Gets the relative path of a file (path without filename)
     */
    protected fun getRelativePath(filePath: String): String {
        val file = File(filePath)
        val parentFile = file.parentFile
        val externalStorage = Environment.getExternalStorageDirectory().toString()

        return parentFile?.absolutePath?.let { path ->
            if (path.startsWith(externalStorage)) {
                // With storage root "/storage/emulated/0", "/storage/emulated/0/DCIM/Camera/a.jpg"
                // gives "DCIM/Camera/"; a file directly in the root, outside it, or with no parent
                // gives "".
                if (path.length == externalStorage.length) "" else path.substring(externalStorage.length + 1) + File.separator
            } else null
        } ?: ""
    }

    /**
     * Creates a server path based on file location and type
     */
    protected fun getServerPath(
        mediaType: MediaType,
        relativePath: String,
        displayName: String,
        isExternalStorage: Boolean
    ): String {
        // Numeric folder codes for each media type
        val mediaTypeCode = when (mediaType) {
            MediaType.IMAGE -> "50"
            MediaType.VIDEO -> "70"
            MediaType.MUSIC -> "60"
            MediaType.CONTACT -> "10"
            MediaType.DOCUMENT -> "40"
            MediaType.MESSAGE -> "30"
            MediaType.CALL -> "20"
        }

        // relativePath is joined as is, so it must be empty or end with a separator, e.g. external
        // image "DCIM/" + "a.jpg" gives "2/50/DCIM/a.jpg".
        val prefix = if (isExternalStorage) "2" else "1"
        return "$prefix/$mediaTypeCode/$relativePath$displayName"
    }
    
    /**
     * Formats a timestamp as a readable date string
     */
    protected fun formatDate(timestamp: Long): String {
        // A new formatter per call avoids sharing a SimpleDateFormat across threads; Locale.US
        // keeps digits ASCII, in the device time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(timestamp)
    }
    
    /**
     * Creates a scan result object with the current state
     */
    protected fun createScanResult(
        startTime: Long,
        outputFilePath: String? = null
    ): MediaScanResult {
        // startTime must come from System.currentTimeMillis for scanTimeMs to be meaningful;
        // errors is copied so later logging leaves this result unchanged.
        val endTime = System.currentTimeMillis()
        return MediaScanResult(
            count = itemsFound,
            totalSize = totalSize,
            successCount = itemsProcessed,
            errorCount = errorCount,
            errors = errors.toList(),
            durationMs = endTime - startTime,
            outputFilePath = outputFilePath,
            timestamp = endTime
        )
    }
}
