/*
 * Builds a cold Flow that sends a face-info update to hide or unhide one person, emitting Loading
 * and then Success(Unit) or an Error message. The person id goes into the request's faceId field.
 * Server failures, missing bodies and exceptions all become Error emissions.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.FaceInfoUpdate
import com.obrono.gcloudbackup.data.remote.dto.ai.UpdateFaceInfoRequest
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal fun FaceRepositoryImpl.setPersonHiddenFlow(
    hidden: Boolean,
    personId: Long
): Flow<RequestState<Unit>> = flow {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("setPersonHidden(hidden=$hidden): Starting request for personId=$personId")

    try {
        val response = api.updateFaceInfo(
            UpdateFaceInfoRequest(
                faceId = personId,
                faceInfo = FaceInfoUpdate(null, null, hidden, null)
            )
        )
        val body = response.body()

        Timber.tag("FaceRepo").d("setPersonHidden(hidden=$hidden): Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // This check also requires errorCode == 0, so a body with result true but a nonzero code
        // is reported as an error that shows that code.
        if (response.isSuccessful && body?.result == true && body.errorCode == 0) {
            Timber.tag("FaceRepo").d("setPersonHidden(hidden=$hidden): SUCCESS - face id=${body.face?.id}")
            emit(RequestState.Success(Unit))
        } else {
            // The generic message matches the direction: hidden = true picks the hide error and
            // false picks the unhide error. It is used only when there is no body.
            val fallback = if (hidden) R.string.people_error_hide else R.string.people_error_unhide
            val errorMessage = body?.let { context.getString(R.string.error_code_format, it.errorCode) }
                ?: context.getString(fallback)
            Timber.tag("FaceRepo").e("setPersonHidden(hidden=$hidden): FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "setPersonHidden(hidden=$hidden): EXCEPTION - ${e.message}")
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
