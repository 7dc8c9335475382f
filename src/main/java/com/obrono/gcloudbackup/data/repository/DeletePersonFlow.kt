/*
 * Deletes one person by wrapping the id in a single-element list for the deleteFaces endpoint,
 * which the batch flow also uses. It emits Loading, then one Success(Unit) or one Error.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteFacesRequest
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<RequestState<Unit>>.deletePersonFlow(
    personId: Long,
    repo: FaceRepositoryImpl
) {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("deletePerson: Starting request for personId=$personId")

    try {
        val response = repo.api.deleteFaces(DeleteFacesRequest(listOf(personId)))
        val body = response.body()

        Timber.tag("FaceRepo").d("deletePerson: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // A true result alone is not enough here: deletedCount must be above zero, so a response
        // reporting 0 deletions is emitted as an Error.
        if (response.isSuccessful && body != null && body.result && body.deletedCount > 0) {
            Timber.tag("FaceRepo").d("deletePerson: SUCCESS")
            emit(RequestState.Success(Unit))
        } else {
            // Any non-null body is formatted with its errorCode, even a code of 0. Only a null
            // body falls back to people_error_delete.
            val errorMessage = body?.let {
                repo.context.getString(R.string.error_code_format, it.errorCode)
            } ?: repo.context.getString(R.string.people_error_delete)

            Timber.tag("FaceRepo").e("deletePerson: FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        // ErrorHandler.mapException turns the exception into the message text for the Error state.
        Timber.tag("FaceRepo").e(e, "deletePerson: EXCEPTION - ${e.message}")
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
