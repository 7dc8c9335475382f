/*
 * The Long id from createUploadSession is what pause, resume, cancel and completeUploadSession
 * take. uploadMediaFiles takes no session id and reports progress as a Flow.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.domain.model.MediaData
import com.obrono.gcloudbackup.presentation.service.model.UploadProgress
import kotlinx.coroutines.flow.Flow

interface UploadRepository {

    suspend fun createUploadSession(): Long

    suspend fun completeUploadSession(
        sessionId: Long,
        successCount: Int,
        totalCount: Int
    )

    suspend fun uploadMediaFiles(files: List<MediaData>): Flow<UploadProgress>

    suspend fun pauseUpload(sessionId: Long)
    suspend fun resumeUpload(sessionId: Long)
    suspend fun cancelUpload(sessionId: Long)

}
