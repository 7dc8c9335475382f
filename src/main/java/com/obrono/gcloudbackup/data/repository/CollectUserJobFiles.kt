/*
 * Fetches one page of a job's files as a flow of request states: Loading first, then Success with
 * the parsed body, or Error. Failure arises three ways: an unsuccessful HTTP response or empty
 * body, a body whose result is not true, or a thrown exception. Paging is driven by the caller,
 * who passes back the returned nextMarker with the same limit.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UserJobFilesResponse

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal suspend fun FlowCollector<RequestState<UserJobFilesResponse>>.collectUserJobFiles(
    impl: FileRepositoryImpl,
    jobId: String,
    nextMarker: String?,
    limit: Int,
) {
    try {
        emit(RequestState.Loading)
        Timber.d("FileRepositoryImpl: Getting job files for job ID: $jobId, nextMarker: $nextMarker, limit: $limit")
        val response = impl.api.getUserJobFiles(jobId, nextMarker, limit)
        // Both checks are needed because a successful response can still have a null body; the
        // non-null assertion below relies on this.
        if (response.isSuccessful && response.body() != null) {
            val jobFilesResponse = response.body()!!
            // Comparing with true treats a null result the same as false.
            if (jobFilesResponse.result == true) {
                // A null files list is logged as 0 rather than failing.
                Timber.d(
                    "FileRepositoryImpl: Successfully got ${jobFilesResponse.files?.size ?: 0} job files, " +
                        "nextMarker: ${jobFilesResponse.nextMarker}",
                )
                emit(RequestState.Success(jobFilesResponse))
            } else {
                val message = jobFilesResponse.message ?: "Failed to get job files"
                Timber.e("FileRepositoryImpl: Failed to get job files: $message")
                emit(RequestState.Error(message))
            }
        } else {
            Timber.e("FileRepositoryImpl: Failed to get job files: ${response.code()}")
            // The HTTP status goes into the message, for example a 404 gives "Failed to get job
            // files: 404".
            emit(RequestState.Error("Failed to get job files: ${response.code()}"))
        }
    } catch (e: Exception) {
        Timber.e(e, "Error getting job files for job ID: $jobId")
        emit(RequestState.Error(e.message ?: "Unknown error occurred"))
    }
}
