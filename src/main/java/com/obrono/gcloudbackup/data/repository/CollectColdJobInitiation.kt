/*
 * Runs one cold-job initiation request as a flow of request states: Loading first, then Success
 * carrying the whole response, or Error. A false result flag and any thrown exception both become
 * Error, so collectors always get a final state after Loading.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal suspend fun FlowCollector<RequestState<DefaultResponse>>.collectColdJobInitiation(
    impl: FileRepositoryImpl,
    jobId: Int,
) {
    try {
        emit(RequestState.Loading)
        Timber.d("FileRepositoryImpl: Initiating cold job with ID: $jobId")
        val response = impl.api.initiateColdJob(jobId)
        // Success depends only on the response's result flag; when it is false a null message is
        // replaced by a fixed fallback text.
        if (response.result) {
            Timber.d("FileRepositoryImpl: Cold job initiated successfully")
            emit(RequestState.Success(response))
        } else {
            val message = response.message ?: "Failed to initiate cold job"
            Timber.e("FileRepositoryImpl: Failed to initiate cold job: $message")
            emit(RequestState.Error(message))
        }
    } catch (e: Exception) {
        Timber.e(e, "Error initiating cold job with ID: $jobId")
        // Exceptions with no message still yield an Error, using a generic fallback text.
        emit(RequestState.Error(e.message ?: "Unknown error occurred"))
    }
}
