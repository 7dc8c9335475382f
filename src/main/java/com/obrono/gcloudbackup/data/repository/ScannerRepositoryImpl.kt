/*
 * Puts a scanner manager behind the repository interface. Every scan runs on the IO dispatcher,
 * and exceptions become MediaScanResult error values, so callers get a value instead of a throw.
 * scanSelectedData drives the full pass. It clears pending files when a preference flag asks for
 * it, then reads the selected data selections and checks permissions for their folder types. When
 * some permissions are missing, it removes their pending files and shows a notification. Next,
 * scanSelectedDataBlock fills a shared results map inside a supervisor scope, and a "summary"
 * entry is added before one emission. Progress and cancellation calls go straight to the scanner
 * manager.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import android.util.Log
import com.obrono.gcloudbackup.data.local.dao.DataSelectionDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.scanner.ScannerManager
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.repository.ScannerRepository
import com.obrono.gcloudbackup.domain.scanner.ScanProgress
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.scanner.CheckLastBackupTimeUseCase
import com.obrono.gcloudbackup.domain.usecase.scanner.UpdateDataTypeLastBackupTimeUseCase
import com.obrono.gcloudbackup.util.BackupPermissionChecker
import com.obrono.gcloudbackup.util.BackupPermissionNotificationHelper
import com.obrono.gcloudbackup.util.PermissionAwareFileCleanup
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Implementation of ScannerRepository
 */
class ScannerRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val scannerManager: ScannerManager,
    private val dataSelectionDao: DataSelectionDao,
    private val userFileDao: UserFileDao,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    internal val permissionChecker: BackupPermissionChecker,
    private val permissionNotificationHelper: BackupPermissionNotificationHelper,
    private val permissionAwareFileCleanup: PermissionAwareFileCleanup,
    internal val checkLastBackupTimeUseCase: CheckLastBackupTimeUseCase,
    internal val updateDataTypeLastBackupTimeUseCase: UpdateDataTypeLastBackupTimeUseCase
) : ScannerRepository {
    
    companion object {
        /**
         * Used as the Android log tag in logError and as the prefix of the Timber messages in the
         * cleanup and scan code.
         */
        internal const val TAG = "ScannerRepositoryImpl"
    }
    
    // ==================== Individual Data Type Scanning ====================
    
    override suspend fun scanImages(scanAll: Boolean): MediaScanResult = withContext(Dispatchers.IO) {
        // scanAll is passed through unchanged. Any exception becomes a result with errorCount 1
        // and the exception message, and the other single-type scans below follow the same
        // pattern.
        try {
            scannerManager.scanImages(scanAll)
        } catch (e: Exception) {
            logError("Error scanning images", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun scanVideos(scanAll: Boolean): MediaScanResult = withContext(Dispatchers.IO) {
        try {
            scannerManager.scanVideos(scanAll)
        } catch (e: Exception) {
            logError("Error scanning videos", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun scanDocuments(): MediaScanResult = withContext(Dispatchers.IO) {
        try {
            scannerManager.scanDocuments()
        } catch (e: Exception) {
            logError("Error scanning documents", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun scanMusic(): MediaScanResult = withContext(Dispatchers.IO) {
        try {
            scannerManager.scanMusic()
        } catch (e: Exception) {
            logError("Error scanning music", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun scanContacts(): MediaScanResult = withContext(Dispatchers.IO) {
        try {
            // CRITICAL DEBUG: Track if we're hanging here
            Timber.d("👥 CONTACT SCAN: Entering withContext block")
            
            // Only this scan and scanSelectedData handle cancellation separately. In the other
            // scan methods, a CancellationException falls into the general Exception clause.
            val result = scannerManager.scanContacts()
            Timber.d("👥 CONTACT SCAN: Completed successfully - count=${result.count}")
            result
        } catch (e: CancellationException) {
            // CRITICAL: Always rethrow CancellationException - it's not an error!
            // Propagate cancellation immediately to allow structured concurrency to work properly
            Timber.e("👥 CONTACT SCAN CANCELLED: ${e.message}")
            // This clause must stay ahead of the Exception clause. CancellationException is itself
            // an Exception, and the first matching clause wins, so reordering would turn
            // cancellation into an ordinary error result.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "👥 CONTACT SCAN ERROR")
            logError("Error scanning contacts", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun scanMessages(): MediaScanResult = withContext(Dispatchers.IO) {
        try {
            // The repository's messages scan maps to the manager's SMS scan.
            scannerManager.scanSMS()
        } catch (e: Exception) {
            logError("Error scanning messages", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun scanCallLogs(): MediaScanResult = withContext(Dispatchers.IO) {
        try {
            scannerManager.scanCallLogs()
        } catch (e: Exception) {
            logError("Error scanning call logs", e)
            MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}"))
        }
    }
    
    override suspend fun getMediaSummary(dataTypes: List<String>, scanAll: Boolean): Map<String, Map<String, Any>> = 
        withContext(Dispatchers.IO) {
            try {
                // The manager takes scanAll first and dataTypes second, the reverse of this
                // method's parameters. On failure the caller gets an empty map, the same shape as
                // having no stats.
                scannerManager.getMediaStats(scanAll, dataTypes)
            } catch (e: Exception) {
                logError("Error getting media summary", e)
                emptyMap()
            }
        }
    
    // ==================== Scanner Orchestration ====================
    
    /**
     * Clears all pending files when the cleanup flag was set after a data selection change.
     * Failures are logged and never stop the scan.
     */
    private suspend fun cleanupPendingFilesIfNeeded() {
        // The outer try covers reading the flag and the inner try covers the deletion, so neither
        // failure stops the scan.
        try {
            // Check if cleanup is needed
            val cleanupNeeded = getPreferenceUseCase("scanner_pending_files_cleanup_needed", false)
                .first()
            
            if (cleanupNeeded) {
                Timber.d("$TAG: Cleaning pending files due to data selection change")
                
                try {
                    // Delete all pending files
                    val deletedCount = userFileDao.getPendingFilesCount()
                    // The flag is reset inside the same inner try, after the deletion. If the
                    // delete throws, the flag stays set and cleanup is tried again on the next
                    // scan. With zero pending files, the flag is still reset.
                    if (deletedCount > 0) {
                        Timber.d("$TAG: Deleting $deletedCount pending files")
                        userFileDao.deletePendingFiles()
                        Timber.d("$TAG: ✅ Successfully deleted $deletedCount pending files")
                    } else {
                        Timber.d("$TAG: No pending files to delete")
                    }
                    
                    // Reset the flag
                    setPreferenceUseCase("scanner_pending_files_cleanup_needed", false)
                    Timber.d("$TAG: Reset pending files cleanup flag")
                } catch (e: Exception) {
                    Timber.e(e, "$TAG: Error during pending files cleanup - continuing with scan")
                    // Don't fail the scan if cleanup fails
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking cleanup flag - continuing with scan")
        }
    }
    
    /**
     * The flow is cold, so no cleanup, DAO read or scan happens until it is collected. flowOn
     * moves all of this upstream work to the IO dispatcher. A normal run emits the full results
     * map; an unexpected error emits a map with the single key "error".
     */
    override suspend fun scanSelectedData(): Flow<Map<String, MediaScanResult>> = flow {
        Timber.d("🚀 SCAN SELECTED DATA: Starting main scan flow")
        try {
            // CRITICAL: Clean up stale pending files before scanning
            Timber.d("🧹 SCAN SELECTED DATA: Checking if cleanup needed")
            // Cleanup runs before the selections are read, so pending files left from an earlier
            // selection are removed before new scan work begins.
            cleanupPendingFilesIfNeeded()
            
            val selectedDataSelections = dataSelectionDao.getSelectedDataSelections()
            Timber.d("$TAG: Starting scan with selected data types")
            
            val allResults = mutableMapOf<String, MediaScanResult>()
            
            // CRITICAL: Check permissions before starting any scanning
            val selectedDataTypes = selectedDataSelections.map { it.folderType }
            // The selections handed to the scan below are not filtered by this check. A missing
            // permission leads only to the pending-file cleanup and the notification.
            val permissionResults = permissionChecker.checkPermissionsForDataTypes(context, selectedDataTypes)
            val missingPermissions = permissionResults.filterValues { !it.hasPermission }
            
            if (missingPermissions.isNotEmpty()) {
                Timber.w("$TAG: Missing permissions detected for: ${missingPermissions.keys}")
                
                // Clean up pending files for data types without permissions
                val cleanedCount = permissionAwareFileCleanup.cleanupPendingFilesWithoutPermissions(selectedDataTypes)
                if (cleanedCount > 0) {
                    Timber.i("$TAG: Cleaned up $cleanedCount pending files for data types without permissions")
                }
                
                // Show notification about missing permissions
                permissionNotificationHelper.showPermissionErrorNotification(context, missingPermissions)
            }
            
            // Use supervisorScope to handle concurrent scanning with proper cancellation handling
            supervisorScope {
                // supervisorScope returns only after every child started in it has finished, so
                // allResults is complete when the totals are summed. One child failing does not
                // cancel its siblings.
                scanSelectedDataBlock(this, selectedDataSelections, allResults)
            }
            
            // Calculate totals
            val totalFiles = allResults.values.sumOf { it.count }
            val totalSize = allResults.values.sumOf { it.totalSize }
            val successCount = allResults.values.sumOf { it.successCount }
            val errorCount = allResults.values.sumOf { it.errorCount }
            
            allResults["summary"] = MediaScanResult(
                count = totalFiles,
                totalSize = totalSize,
                successCount = successCount,
                errorCount = errorCount,
                timestamp = System.currentTimeMillis()
            )
            
            // toMap emits a read-only copy, so the collector never holds the mutable map this
            // builder filled.
            emit(allResults.toMap())
            
        } catch (e: CancellationException) {
            Timber.e("🚨 SCAN FLOW CANCELLED: Main scan flow was cancelled - ${e.message}")
            // Rethrowing lets cancellation of the collector or scope end the flow instead of
            // emitting an error map.
            throw e // Always rethrow cancellation
        } catch (e: Exception) {
            Timber.e(e, "❌ SCAN FLOW ERROR: Unexpected error in scan flow")
            logError("Error scanning selected data", e)
            
            // Any partial results gathered before the failure are dropped; only this one error
            // entry is emitted.
            val errorMap = mapOf("error" to MediaScanResult(errorCount = 1, errors = listOf("Error: ${e.message}")))
            emit(errorMap)
        }
    }.flowOn(Dispatchers.IO)
    
    // ==================== Live Progress Updates ====================
    
    override fun getScanProgressFlow(dataType: String): Flow<ScanProgress>? {
        // The manager's flow is returned as is, null included, so callers must handle a null
        // result.
        return scannerManager.getScanProgressFlow(dataType)
    }
    
    // ==================== Cancellation Support ====================
    
    override fun cancelScan(dataType: String) {
        // Cancellation is delegated by data type key; this repository keeps no scan state of its
        // own.
        scannerManager.cancelScan(dataType)
    }
    
    override fun cancelAllScans() {
        // Delegates to the manager's cancel-all; nothing here tracks which scans are running.
        scannerManager.cancelAllScans()
    }
    
    /**
     * Only the message and the exception's message go to Android Log under TAG. The stack trace is
     * printed separately to standard error.
     */
    internal fun logError(message: String, error: Exception) {
        Log.e(TAG, "$message: ${error.message}")
        error.printStackTrace()
    }
}
