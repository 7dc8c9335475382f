/*
 * Scans one selected data category and always hands back the selection paired with its result,
 * unless the coroutine is cancelled. Photos, videos, music and documents are scanned on every
 * call. Call logs, contacts and messages first ask checkLastBackupTimeUseCase whether a backup is
 * allowed, and the time is recorded only after a scan with zero errors. Any exception other than
 * cancellation becomes an error result, so one failing category does not abort its caller.
 */
package com.obrono.gcloudbackup.data.repository

import android.util.Log
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.entity.DataType
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * Scans a single data type.
 * Checks permission first, then delegates to the appropriate scanner method.
 * Returns error result if permission is denied instead of crashing.
 */
internal suspend fun ScannerRepositoryImpl.scanDataType(dataType: DataSelectionEntity): Pair<DataSelectionEntity, MediaScanResult> {
    Timber.d("🚀 SCAN START: Launching ${dataType.folderType} scanner")

    // Check permissions before scanning
    val permissionResult = permissionChecker.checkPermissionForDataType(context, dataType.folderType)

    // This check runs before any scanner is touched, so a denied type never starts a scan. The
    // missing permissions are joined with ", ", so a missing list of A and B gives "Permission
    // denied: A, B".
    if (!permissionResult.hasPermission) {
        Timber.w("⚠️ PERMISSION DENIED: ${dataType.folderType} - missing ${permissionResult.missingPermissions}")
        return Pair(
            dataType,
            MediaScanResult(
                errorCount = 1,
                errors = listOf("Permission denied: ${permissionResult.missingPermissions.joinToString()}"),
                isPermissionError = true
            )
        )
    }

    // Permission granted - proceed with scan
    return try {
        // folderType is matched as an exact string, and any value not listed here falls through to
        // the else branch.
        val result = when (dataType.folderType) {
            "photos" -> {
                Timber.d("📷 PHOTOS: Starting scan (onlyFromCamera=${dataType.onlyFromCamera})")
                // The scanner flag is the inverse of onlyFromCamera
                scanImages(!dataType.onlyFromCamera.toBoolean())
            }
            "videos" -> {
                Timber.d("🎥 VIDEOS: Starting scan (onlyFromCamera=${dataType.onlyFromCamera})")
                // The scanner flag is the inverse of onlyFromCamera
                scanVideos(!dataType.onlyFromCamera.toBoolean())
            }
            "call_logs" -> {
                Timber.d("📞 CALL_LOGS: Checking backup eligibility")
                // When the check refuses, no scan runs and the result is marked as skipped rather
                // than as an error. Contacts and messages below use the same gate with their own
                // DataType.
                val eligibility = checkLastBackupTimeUseCase(DataType.CALL_LOGS)
                if (!eligibility.isAllowed) {
                    Timber.i("📞 CALL_LOGS: Backup skipped - ${eligibility.reason}. Remaining: ${eligibility.remainingHours}h ${eligibility.remainingMinutes}m")
                    // The reason is built from the remaining fields, so 3 hours and 15 minutes
                    // gives "Backed up 3h 15m ago".
                    MediaScanResult(
                        isSkipped = true,
                        skipReason = "Backed up ${eligibility.remainingHours}h ${eligibility.remainingMinutes}m ago"
                    )
                } else {
                    Timber.d("📞 CALL_LOGS: Starting scan - ${eligibility.reason}")
                    val scanResult = scanCallLogs()
                    // Update last backup time if scan was successful
                    if (scanResult.errorCount == 0) {
                        // This runs after a successful scan but before the result is returned. If
                        // it throws, the catch-all below replaces the whole result with a scanner
                        // failure.
                        updateDataTypeLastBackupTimeUseCase(DataType.CALL_LOGS)
                    }
                    scanResult
                }
            }

            "contacts" -> {
                Timber.d("👥 CONTACTS: Checking backup eligibility")
                val eligibility = checkLastBackupTimeUseCase(DataType.CONTACTS)
                if (!eligibility.isAllowed) {
                    Timber.i("👥 CONTACTS: Backup skipped - ${eligibility.reason}. Remaining: ${eligibility.remainingHours}h ${eligibility.remainingMinutes}m")
                    MediaScanResult(
                        isSkipped = true,
                        skipReason = "Backed up ${eligibility.remainingHours}h ${eligibility.remainingMinutes}m ago"
                    )
                } else {
                    Timber.d("👥 CONTACTS: Starting scan - ${eligibility.reason}")
                    val scanResult = scanContacts()
                    // Update last backup time if scan was successful
                    if (scanResult.errorCount == 0) {
                        updateDataTypeLastBackupTimeUseCase(DataType.CONTACTS)
                    }
                    scanResult
                }
            }

            "messages" -> {
                Timber.d("💬 MESSAGES: Checking backup eligibility")
                val eligibility = checkLastBackupTimeUseCase(DataType.MESSAGES)
                if (!eligibility.isAllowed) {
                    Timber.i("💬 MESSAGES: Backup skipped - ${eligibility.reason}. Remaining: ${eligibility.remainingHours}h ${eligibility.remainingMinutes}m")
                    MediaScanResult(
                        isSkipped = true,
                        skipReason = "Backed up ${eligibility.remainingHours}h ${eligibility.remainingMinutes}m ago"
                    )
                } else {
                    Timber.d("💬 MESSAGES: Starting scan - ${eligibility.reason}")
                    val scanResult = scanMessages()
                    // Update last backup time if scan was successful
                    if (scanResult.errorCount == 0) {
                        updateDataTypeLastBackupTimeUseCase(DataType.MESSAGES)
                    }
                    scanResult
                }
            }
            "music" -> {
                // Music and documents have no eligibility gate and never update a last backup
                // time.
                Timber.d("🎵 MUSIC: Starting scan")
                scanMusic()
            }

            "documents" -> {
                Timber.d("📄 DOCUMENTS: Starting scan")
                scanDocuments()
            }

            else -> {
                // This branch logs the whole entity through its toString. Its result counts one
                // error but does not set isPermissionError, so callers can tell it apart from a
                // denied permission.
                Log.w(ScannerRepositoryImpl.TAG, "Unknown data selection type: $dataType")
                MediaScanResult(
                    errorCount = 1,
                    errors = listOf("Unknown data type")
                )
            }
        }
        // This line also runs for skipped, unknown and error-counting results, because it only
        // means that no exception escaped the when.
        Timber.d("✅ SCAN COMPLETE: ${dataType.folderType} scanner finished successfully")
        Pair(dataType, result)
    } catch (e: CancellationException) {
        // Cancellation must be rethrown, and this catch must come before the Exception catch,
        // which would otherwise turn it into an ordinary error result and stop cancellation from
        // spreading.
        Timber.e("🚨 SCAN CANCELLED: ${dataType.folderType} scanner was cancelled - ${e.message}")
        throw e
    } catch (e: SecurityException) {
        // Handle permission exceptions gracefully instead of crashing
        Timber.e(e, "🔒 PERMISSION ERROR: ${dataType.folderType} scanner failed due to permission")
        // This covers scanners that throw even though the pre-check passed. It returns the same
        // permission-error shape as the pre-check, and the text shows "null" when the exception
        // has no message.
        Pair(
            dataType,
            MediaScanResult(
                errorCount = 1,
                errors = listOf("Permission denied during scan: ${e.message}"),
                isPermissionError = true
            )
        )
    } catch (e: Exception) {
        // Every other exception becomes a generic failure with isPermissionError left unset.
        Timber.e(e, "❌ SCAN ERROR: ${dataType.folderType} scanner failed with exception")
        Pair(
            dataType,
            MediaScanResult(
                errorCount = 1,
                errors = listOf("Scanner failed: ${e.message}")
            )
        )
    }
}
