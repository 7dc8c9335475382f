/*
 * Builds a cold Flow that fetches one page of faces suggested for a given face, emitting Loading
 * and then a Success page or an Error message. Paging uses markers: the caller passes the previous
 * page's marker, or null for the first page, and the result carries the marker for the next call.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFacesResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal fun FaceRepositoryImpl.getSuggestedFacesFlow(
    faceId: Long,
    limit: Int,
    nextMarker: String?
): Flow<RequestState<SuggestedFacesResult>> = flow {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("getSuggestedFaces: Starting request for faceId=$faceId, limit=$limit")

    try {
        // The API takes the marker before the limit, which is the reverse of this function's
        // parameter order.
        val response = api.getSuggestedFaces(faceId, nextMarker, limit)
        val body = response.body()

        Timber.tag("FaceRepo").d("getSuggestedFaces: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        if (response.isSuccessful && body?.result == true) {
            // A null faces list becomes an empty page instead of an error.
            val suggestions = body.faces?.map { it.toSuggestedFace() } ?: emptyList()
            // hasMore depends only on the marker, so a page with zero faces and a non-null marker
            // still reports true.
            val hasMore = body.nextMarker != null
            Timber.tag("FaceRepo").d("getSuggestedFaces: SUCCESS - suggestionsCount=${suggestions.size}, hasMore=$hasMore")
            emit(
                RequestState.Success(
                    SuggestedFacesResult(
                        suggestions = suggestions,
                        nextMarker = body.nextMarker,
                        hasMore = hasMore
                    )
                )
            )
        } else {
            val errorMessage = body?.let { context.getString(R.string.error_code_format, it.errorCode) }
                ?: context.getString(R.string.people_error_get_suggestions)
            Timber.tag("FaceRepo").e("getSuggestedFaces: FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "getSuggestedFaces: EXCEPTION - ${e.message}")
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
