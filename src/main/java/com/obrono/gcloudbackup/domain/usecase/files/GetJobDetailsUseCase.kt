/*
 * Passes a job id and paging cursor to the file repository and returns its flow of request states
 * for that job's files, logging the call first. Only getting the flow is inside the try block, so
 * errors raised later while the flow is collected are not logged here.
 */
package com.obrono.gcloudbackup.domain.usecase.files

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UserJobFilesResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import kotlinx.coroutines.flow.Flow
import timber.log.Timber
import javax.inject.Inject

class GetJobDetailsUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(
        jobId: String,
        nextMarker: String? = null,
        limit: Int = 50
    ): Flow<RequestState<UserJobFilesResponse>> {
        return try {
            Timber.d("GetJobDetailsUseCase: Getting job details for job ID: $jobId, nextMarker: $nextMarker, limit: $limit")
            fileRepository.getUserJobFiles(jobId, nextMarker, limit)
        } catch (e: Exception) {
            Timber.e(e, "Error in GetJobDetailsUseCase for jobId: $jobId")
            // Rethrowing after logging hands the error to the caller.
            throw e
        }
    }
}
