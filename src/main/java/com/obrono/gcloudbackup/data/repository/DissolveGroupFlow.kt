/*
 * Sends a request to dissolve the group of one face through the repository's API and reports the
 * outcome to a flow collector as RequestState values. Loading is emitted first, then Success
 * carrying the server's ungrouped count, or Error with a localized message. It reads both
 * repository.api and repository.context.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.DissolveGroupRequest
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Dissolves the entire group for a given face and emits the loading, success or error state.
 */
internal suspend fun FlowCollector<RequestState<Int>>.dissolveGroupFlow(
    primaryFaceId: Long,
    repository: FaceRepositoryImpl
) {
    // Loading is emitted before the suspend network call so collectors can show progress while the
    // request runs.
    emit(RequestState.Loading)
    Timber.tag("FaceRepo")
        .d("dissolveGroup: Starting request for primaryFaceId=$primaryFaceId")

    try {
        val request = DissolveGroupRequest(primaryFaceId)
        val response = repository.api.dissolveGroup(request)
        val body = response.body()

        Timber.tag("FaceRepo")
            .d("dissolveGroup: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // Success needs all three checks: an HTTP success code, a parsed body and the body's own
        // result flag. For example, HTTP 200 with result=false takes the error branch.
        if (response.isSuccessful && body != null && body.result) {
            Timber.tag("FaceRepo").d("dissolveGroup: SUCCESS - ungroupedCount=${body.ungroupedCount}")
            emit(RequestState.Success(body.ungroupedCount))
        } else {
            // If a body was parsed, its errorCode is formatted into the message. Only a missing
            // body falls back to the generic dissolve-group string.
            val errorMessage = body?.let {
                repository.context.getString(R.string.error_code_format, it.errorCode)
            } ?: repository.context.getString(R.string.people_error_dissolve_group)
            Timber.tag("FaceRepo").e("dissolveGroup: FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "dissolveGroup: EXCEPTION - ${e.message}")
        // Any Exception thrown by the request or response handling becomes an Error state through
        // ErrorHandler.mapException instead of reaching the collector.
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
