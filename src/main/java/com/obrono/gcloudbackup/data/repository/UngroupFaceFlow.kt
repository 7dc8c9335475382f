/*
 * Emits Loading, asks the remote API through impl to ungroup one face, then emits either the
 * Person that impl.toPerson builds from the response body or an Error carrying a localized
 * message.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceRequest
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<RequestState<Person>>.ungroupFaceFlow(
    faceId: Long,
    impl: FaceRepositoryImpl
) {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("ungroupFace: Starting request for faceId=$faceId")
    try {
        val request = UngroupFaceRequest(faceId = faceId)
        val response = impl.api.ungroupFace(request)
        val body = response.body()

        Timber.tag("FaceRepo")
            .d("ungroupFace: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // All three checks must pass. An HTTP 2xx whose body is missing or whose result flag is
        // false still takes the error branch.
        if (response.isSuccessful && body != null && body.result) {
            val person = impl.toPerson(body)
            Timber.tag("FaceRepo").d("ungroupFace: SUCCESS - personId=${person.id}")
            emit(RequestState.Success(person))
        } else {
            // A parsed body yields a message formatted with its errorCode. With no body, only the
            // generic ungroup text is available.
            val msg = if (body != null) {
                impl.context.getString(R.string.error_code_format, body.errorCode)
                    ?: impl.context.getString(R.string.people_error_ungroup)
            } else {
                impl.context.getString(R.string.people_error_ungroup)
            }
            Timber.tag("FaceRepo").e("ungroupFace: FAILED - $msg")
            emit(RequestState.Error(msg))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "ungroupFace: EXCEPTION - ${e.message}")
        // Exceptions from the call, from mapping or from an emit inside the try become an Error
        // whose text comes from ErrorHandler.mapException.
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
