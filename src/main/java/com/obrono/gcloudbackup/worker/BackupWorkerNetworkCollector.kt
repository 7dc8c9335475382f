/*
 * Reacts to each value of a Boolean connectivity flow during a backup. True values, and values
 * that arrive after the worker has stopped, are ignored. On a disconnect it reads the
 * wifi_only_backup preference, which defaults to true. If Wi-Fi is not required, or the user
 * bypassed the check, it waits for the network to come back. Otherwise it retries Wi-Fi
 * validation. If either path fails, it saves a checkpoint for the backup type, marks the job as
 * failed but retryable when a job id exists, and cancels the scope it was given.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.tracker.BackupJobTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import timber.log.Timber

internal class BackupWorkerNetworkCollector(
    private val worker: BackupWorker,
    private val bypassWifiCheck: Boolean,
    private val backupType: String,
    private val jobId: String?,
    private val scope: CoroutineScope
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isConnected = value
        // Only a disconnect that arrives while the worker is still running goes past this point.
        if (isConnected || !worker.isRunning) return

        // first() reads the current preference value once for each disconnect instead of
        // collecting it.
        val wifiOnly = worker.getPreferenceUseCase("wifi_only_backup", true).first()

        if (!wifiOnly || bypassWifiCheck) {
            // A user bypass only skips the Wi-Fi requirement; a complete loss still waits for
            // recovery below.
            if (bypassWifiCheck) {
                Timber.d("BackupWorker: WiFi check bypassed by user for this run")
            }

            if (!worker.waitForNetworkRecovery()) {
                Timber.w("BackupWorker: Complete network loss - cancelling backup")
                worker.saveCheckpoint(backupType)
                // Only update job tracker if jobId exists
                jobId?.let {
                    // A non-null validation result supplies the message and error code; otherwise
                    // the generic network-lost values are used.
                    val validationResult = worker.backupValidationHelper.validateBackupConditions()
                    val errorMsg = validationResult?.message ?: "Network connection lost during backup"
                    val errorCode = validationResult?.errorCode?.toString() ?: "NETWORK_LOST"
                    worker.jobTracker.failJob(
                        jobId = it,
                        error = BackupJobTracker.ErrorInfo(
                            message = errorMsg,
                            isRetryable = true,
                            errorCode = errorCode
                        )
                    )
                }
                // Cancels the scope it was handed, which stops any work running in that scope.
                scope.cancel()
            }
            return
        }

        // This point is reached only when Wi-Fi is required and the user has not bypassed the
        // check.
        val canContinueFromWifiValidation = worker.validateWiFiWithRetry()
        if (!canContinueFromWifiValidation) {
            Timber.w("BackupWorker: WiFi required but not available after retries")
            worker.saveCheckpoint(backupType)
            // Only update job tracker if jobId exists
            jobId?.let {
                worker.jobTracker.failJob(
                    jobId = it,
                    error = BackupJobTracker.ErrorInfo(
                        message = "WiFi required but not available",
                        isRetryable = true,
                        errorCode = "WIFI_REQUIRED"
                    )
                )
            }
            scope.cancel()
        }
    }
}
