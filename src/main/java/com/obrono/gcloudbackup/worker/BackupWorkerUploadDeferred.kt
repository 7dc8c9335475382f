/*
 * Uploads the job's pending files through the worker's chunked uploader, with a batch size of 100,
 * and returns the uploader's result unchanged.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.data.remote.upload.UploadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import timber.log.Timber

internal suspend fun uploadPendingFilesForJob(
    worker: BackupWorker,
    scope: CoroutineScope,
    jobId: String?,
    bypassWifiCheck: Boolean
): UploadResult<Int> {
    // ensureActive throws a CancellationException if the scope was already cancelled, so no upload
    // starts.
    scope.ensureActive()
    Timber.d("BackupWorker: DEBUG - About to call chunkedFileUploader.uploadPendingFiles with jobId: $jobId, bypassWifiCheck: $bypassWifiCheck")

    val uploadResult = worker.chunkedFileUploader.uploadPendingFiles(
        batchSize = 100,
        jobId = jobId,
        bypassWifiCheck = bypassWifiCheck
    )
    Timber.d("BackupWorker: DEBUG - chunkedFileUploader.uploadPendingFiles returned: $uploadResult")
    return uploadResult
}
