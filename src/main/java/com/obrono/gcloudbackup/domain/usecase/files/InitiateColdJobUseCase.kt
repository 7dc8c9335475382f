/*
 * Asks the file repository to start the cold storage job with the given numeric id and returns its
 * flow of request states, logging the id first. An exception raised while getting the flow is
 * logged with the id and rethrown.
 */
package com.obrono.gcloudbackup.domain.usecase.files

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import kotlinx.coroutines.flow.Flow
import timber.log.Timber
import javax.inject.Inject

class InitiateColdJobUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(jobId: Int): Flow<RequestState<DefaultResponse>> {
        return try {
            Timber.d("InitiateColdJobUseCase: Initiating cold job with ID: $jobId")
            fileRepository.initiateColdJob(jobId)
        } catch (e: Exception) {
            Timber.e(e, "Error in InitiateColdJobUseCase for jobId: $jobId")
            throw e
        }
    }
}
