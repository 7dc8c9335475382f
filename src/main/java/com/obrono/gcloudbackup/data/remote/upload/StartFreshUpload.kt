package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity

import timber.log.Timber

/**
 * Start a fresh upload.
 *
 * CRITICAL: Acquires semaphore BEFORE starting upload
 */
internal suspend fun ChunkedFileUploader.startFreshUpload(entity: UserFileEntity) {
    // Acquired outside try so a cancelled acquire skips release, while finally returns the permit
    // even if the upload throws.
    uploadSemaphore.acquire()
    try {
        Timber.d("ChunkedFileUploader: ➕ Starting fresh upload: ${entity.name}")
        uploadFileInChunks(entity, canPause = false)
    } finally {
        uploadSemaphore.release()
    }
}
