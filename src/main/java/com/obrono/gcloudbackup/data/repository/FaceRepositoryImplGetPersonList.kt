/*
 * Fetches one page of people from the face API and reports it to the given collector as Loading,
 * followed by a Success or an Error. It runs as an extension on FaceRepositoryImpl, using its api
 * for the request and its context for error strings. DTO faces become domain persons through
 * toPerson, and paging state comes straight from the response.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import com.obrono.gcloudbackup.util.ErrorHandler

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

suspend fun FaceRepositoryImpl.getPersonList(
    limit: Int,
    nextMarker: String?,
    search: String?,
    showHiddenFaces: Boolean?,
    collector: FlowCollector<RequestState<PersonListResult>>
) {
    // Loading is emitted before the try, so a failure while emitting it reaches the caller instead
    // of becoming an Error state.
    collector.emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("getPersonList: Starting request with limit=$limit, nextMarker=$nextMarker, search=$search, showHidden=$showHiddenFaces")
    
    try {
        val response = api.listFaces(limit, nextMarker, search, showHiddenFaces)
        val body = response.body()
        
        Timber.tag("FaceRepo").d("getPersonList: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")
        Timber.tag("FaceRepo").d("getPersonList: Body result=${body?.result}, totalFaces=${body?.totalFaces}, facesCount=${body?.faces?.size}, nextMarker=${body?.nextMarker}")
        
        // The result flag must be exactly true. A null result is treated as a failure, just like
        // an HTTP error or a missing body.
        if (response.isSuccessful && body != null && body.result == true) {
            // A null faces list becomes an empty list, so a Success with zero persons is possible
            // and is only logged as a warning below.
            val persons = body.faces?.map { it.toPerson() } ?: emptyList()
            // Only the presence of a marker decides paging. For example, 20 faces with
            // totalFaces=50 but a null marker still gives hasMore=false.
            val hasMore = body.nextMarker != null
            
            Timber.tag("FaceRepo").d("getPersonList: SUCCESS - personsCount=${persons.size}, hasMore=$hasMore")
            
            if (persons.isEmpty()) {
                Timber.tag("FaceRepo").w("getPersonList: API returned SUCCESS but faces list is EMPTY!")
                Timber.tag("FaceRepo").w("getPersonList: Raw body faces=${body.faces}, totalFaces=${body.totalFaces}")
            } else {
                // Log first few persons
                body.faces?.take(3)?.forEachIndexed { index, faceDTO ->
                    Timber.tag("FaceRepo").d("getPersonList: Face[$index] id=${faceDTO.id}, name=${faceDTO.name}, photoCount=${faceDTO.photoCount}, thumbUrl=${faceDTO.thumbUrl?.take(50)}...")
                }
            }
            
            collector.emit(
                RequestState.Success(
                    PersonListResult(
                        persons = persons,
                        totalCount = body.totalFaces,
                        nextMarker = body.nextMarker,
                        hasMore = hasMore
                    )
                )
            )
        } else {
            // This branch also covers HTTP 200 with result false. Any body yields the formatted
            // errorCode message, and only a missing body falls back to the generic list error.
            val errorMessage = body?.let {
                context.getString(R.string.error_code_format, it.errorCode)
            } ?: context.getString(R.string.people_error_get_list)
            Timber.tag("FaceRepo").e("getPersonList: FAILED - $errorMessage, rawBody=${response.errorBody()?.string()}")
            collector.emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "getPersonList: EXCEPTION - ${e.message}")
        // Network, parsing and mapping exceptions are all turned into a user-facing message by
        // ErrorHandler.
        collector.emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
