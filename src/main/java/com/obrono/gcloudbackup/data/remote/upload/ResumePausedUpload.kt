package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.presentation.service.model.PausedUploadInfo

import timber.log.Timber

/**
 * Resume a paused upload from its last completed chunk.
 *
 * CRITICAL: Acquires semaphore BEFORE starting upload
 */
internal suspend fun ChunkedFileUploader.resumePausedUpload(info: PausedUploadInfo) {
    // Acquired before try, so a cancelled acquire never releases a permit it does not hold; a
    // missing file still releases it.
    uploadSemaphore.acquire()
    try {
        // Fetch fresh entity from DB
        fileRepository.getFileById(info.fileId)?.let { entity ->
            Timber.d("ChunkedFileUploader: ▶️ Resuming ${info.fileName} from chunk ${info.lastCompletedChunk}")
            uploadFileInChunksFromPosition(entity, info.lastCompletedChunk, info.uploadSessionId)
        }
    } finally {
        uploadSemaphore.release()
    }
}
