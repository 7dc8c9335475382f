/*
 * Builds a cold Flow that asks the face API to group the given faces under a primary face. Each
 * collection emits Loading and then a Success with the converted result or an Error with a display
 * message. Server-reported failures, missing bodies and thrown exceptions all end as Error rather
 * than escaping to the collector.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesRequest
import com.obrono.gcloudbackup.domain.model.ai.GroupFacesResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal fun FaceRepositoryImpl.groupFacesFlow(
    primaryFaceId: Long,
    faceIds: List<Long>
): Flow<RequestState<GroupFacesResult>> = flow {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("groupFaces: Starting request primary=$primaryFaceId, faceIds=$faceIds")

    try {
        val response = api.groupFaces(
            GroupFacesRequest(
                primaryFaceId = primaryFaceId,
                faceIds = faceIds
            )
        )
        val body = response.body()

        Timber.tag("FaceRepo").d("groupFaces: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // Success needs both a 2xx status and result == true in the body, so a 2xx reply whose
        // body says false goes to the error branch.
        if (response.isSuccessful && body?.result == true) {
            val result = toGroupFacesResult(body)
            Timber.tag("FaceRepo").d("groupFaces: SUCCESS - mainFaceId=${result.mainFace.id}, groupedCount=${result.groupedCount}")
            emit(RequestState.Success(result))
        } else {
            // When a body exists, its errorCode is formatted into the message; a null body, which
            // Retrofit returns for non-2xx replies, falls back to the generic grouping error.
            val errorMessage = body?.let { context.getString(R.string.error_code_format, it.errorCode) }
                ?: context.getString(R.string.people_error_group)
            Timber.tag("FaceRepo").e("groupFaces: FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "groupFaces: EXCEPTION - ${e.message}")
        // Exceptions from the call or the conversion are mapped to a message and emitted, so
        // collection finishes normally with an Error.
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
