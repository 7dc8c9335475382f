/*
 * Runs the upload monitoring loop by collecting the worker's uploader progress flow into a
 * MonitorJobCollector that carries this job's id, upload deferred, caller's scope and backup type,
 * suspending until the flow ends or the collector cancels the scope.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.data.remote.upload.UploadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class MonitorJobBlock(
    private val worker: BackupWorker,
    private val jobId: String?,
    private val uploadDeferred: Deferred<UploadResult<Int>>,
    private val backupType: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Collect upload progress until the scope is cancelled
        val progressFlow = worker.chunkedFileUploader.uploadProgress
        progressFlow.collect(MonitorJobCollector(worker, jobId, uploadDeferred, scope, backupType))
    }
}
