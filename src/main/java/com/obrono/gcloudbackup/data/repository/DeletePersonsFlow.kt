/*
 * Deletes several persons in one deleteFaces request and reports the server's counts as a
 * BatchDeleteResult. The flow emits Loading first, then exactly one Success or Error. Partial
 * failures are not errors, because failedCount is passed through in the Success value.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteFacesRequest
import com.obrono.gcloudbackup.domain.model.ai.BatchDeleteResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<RequestState<BatchDeleteResult>>.deletePersonsFlow(
    personIds: List<Long>,
    repo: FaceRepositoryImpl
) {
    emit(RequestState.Loading)
    // Only the number of ids is logged, not the ids themselves.
    Timber.tag("FaceRepo").d("deletePersons: Starting request for ${personIds.size} persons")

    try {
        val response = repo.api.deleteFaces(DeleteFacesRequest(personIds))
        val body = response.body()

        Timber.tag("FaceRepo").d("deletePersons: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // Success depends only on the result flag. For example, deletedCount 3 and failedCount 2
        // still emit Success(BatchDeleteResult(3, 2)).
        if (response.isSuccessful && body != null && body.result) {
            Timber.tag("FaceRepo").d("deletePersons: SUCCESS - deleted=${body.deletedCount}, failed=${body.failedCount}")
            emit(RequestState.Success(BatchDeleteResult(body.deletedCount, body.failedCount)))
        } else {
            // A non-null body always yields error_code_format with its errorCode. A missing body
            // uses people_error_delete_batch, the same fallback as the group flow.
            val errorMessage = body?.let {
                repo.context.getString(R.string.error_code_format, it.errorCode)
            } ?: repo.context.getString(R.string.people_error_delete_batch)

            Timber.tag("FaceRepo").e("deletePersons: FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "deletePersons: EXCEPTION - ${e.message}")
        // Exceptions from the request become an Error through ErrorHandler.mapException.
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
