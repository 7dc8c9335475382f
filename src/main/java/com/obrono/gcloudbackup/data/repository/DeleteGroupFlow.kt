/*
 * Runs the delete-group request as a flow extension: it emits Loading, calls the repository's API
 * with the primary face ids, then emits exactly one Success or Error. Success needs an HTTP
 * success, a non-null body and a true result flag. Any other outcome is turned into a message
 * built from the body's error code or a generic string.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteGroupRequest
import com.obrono.gcloudbackup.domain.model.ai.DeleteGroupResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Meant to run inside a flow builder; repo supplies both the api for the call and the context for
 * string resources.
 */
internal suspend fun FlowCollector<RequestState<DeleteGroupResult>>.deleteGroupFlow(
    primaryFaceIds: List<Long>,
    repo: FaceRepositoryImpl
) {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("deleteGroup: Starting request for primaryFaceIds=$primaryFaceIds")

    try {
        val response = repo.api.deleteGroup(DeleteGroupRequest(primaryFaceIds))
        val body = response.body()

        Timber.tag("FaceRepo").d("deleteGroup: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // All three conditions must hold, so a 2xx response whose body has result false still
        // takes the error branch.
        if (response.isSuccessful && body != null && body.result) {
            Timber.tag("FaceRepo").d("deleteGroup: SUCCESS - deletedCount=${body.deletedCount}, deletedFaceIds=${body.deletedFaceIds}")
            emit(RequestState.Success(DeleteGroupResult(body.deletedCount, body.deletedFaceIds)))
        } else {
            // An error code of 0 means the server gave none, so the generic message is used
            val errorMessage = body?.let {
                // Example: errorCode 42 gives error_code_format filled with 42, while errorCode 0
                // or a null body gives people_error_delete_batch.
                it.errorCode.takeIf { it != 0 }?.let { code ->
                    repo.context.getString(R.string.error_code_format, code)
                }
            } ?: repo.context.getString(R.string.people_error_delete_batch)

            Timber.tag("FaceRepo").e("deleteGroup: FAILED - httpStatus=${response.code()}, error=$errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        // Exceptions thrown by the call are caught here instead of reaching the collector.
        Timber.tag("FaceRepo").e(e, "deleteGroup: EXCEPTION - ${e.message}")
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
