/*
 * Fetches one page of photos matched to a person and emits Loading, then either a Success carrying
 * the files, the person and paging data, or an Error. Each file DTO is copied positionally into an
 * AIMediaFile. The person comes from the face object in the response when there is one, and
 * otherwise from a placeholder built from personId. The reported total prefers the person's photo
 * count and falls back to the size of the current page.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.util.ErrorHandler

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

suspend fun FaceRepositoryImpl.getPersonPhotos(
    personId: Long,
    limit: Int,
    nextMarker: String?,
    collector: FlowCollector<RequestState<PersonPhotosResult>>
) {
    collector.emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("getPersonPhotos: Starting request for personId=$personId, limit=$limit")
    
    try {
        val response = api.listMatchingFaces(personId, limit, nextMarker)
        val body = response.body()
        
        Timber.tag("FaceRepo").d("getPersonPhotos: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")
        Timber.tag("FaceRepo").d("getPersonPhotos: Body result=${body?.result}, filesCount=${body?.files?.size}, faceMatchCount=${body?.face?.matchCount}")
        Timber.tag("FaceRepo").d("getPersonPhotos: face object=${body?.face}, thumbUrl=${body?.face?.thumbUrl}")
        
        if (response.isSuccessful && body != null && body.result == true) {
            // Arguments are passed by position, so their order must match the AIMediaFile
            // constructor. A null files list becomes an empty page.
            val photos = body.files?.map {
                // Favorite flag is passed on as 1 or 0
                AIMediaFile(
                    it.id, it.name, it.size, it.modificationDate, it.deviceId, it.userId, it.type,
                    it.largeThumb, it.smallThumb, it.faceThumbUrl, if (it.isFavorite == true) 1 else 0
                )
            } ?: emptyList()
            val persistedPerson = body.face?.toPerson()
            // A positive photoCount wins, so 42 stays 42. A count of 0 or null, or a missing face,
            // falls back to this page's file count, so 15 returned files give 15 even if more
            // pages exist.
            val actualPhotoCount = persistedPerson?.photoCount?.takeIf { it > 0 } ?: photos.size
            // The placeholder keeps the requested id so callers can still display the page. It has
            // no name or thumbnail, and its photoCount is the page-size fallback.
            val person = persistedPerson ?: Person(
                id = personId,
                name = null,
                relationship = Relationship.UNKNOWN,
                thumbnailUrl = null,
                photoCount = actualPhotoCount,
                grouped = false,
                hidden = false
            )
            
            Timber.tag("FaceRepo").d("getPersonPhotos: Person resolved - id=${person.id}, name=${person.name}, fromApi=${body.face != null}")
            
            // As with the person list, paging depends only on whether a next marker is present.
            val hasMore = body.nextMarker != null
            
            Timber.tag("FaceRepo").d("getPersonPhotos: SUCCESS - filesCount=${photos.size}, personName=${person.name}, hasMore=$hasMore, actualCount=$actualPhotoCount")
            
            collector.emit(
                RequestState.Success(
                    PersonPhotosResult(
                        files = photos,
                        person = person,
                        totalCount = actualPhotoCount,
                        nextMarker = body.nextMarker,
                        hasMore = hasMore
                    )
                )
            )
        } else {
            // A body with result false yields the errorCode message, while a missing body gives
            // the generic photos error.
            val errorMessage = body?.let {
                context.getString(R.string.error_code_format, it.errorCode)
            } ?: context.getString(R.string.people_error_get_photos)
            Timber.tag("FaceRepo").e("getPersonPhotos: FAILED - $errorMessage")
            collector.emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "getPersonPhotos: EXCEPTION - ${e.message}")
        // Exceptions from the call or from mapping are logged with their stack trace and mapped to
        // a user message.
        collector.emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
