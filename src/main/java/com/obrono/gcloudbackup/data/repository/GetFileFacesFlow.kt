/*
 * Fetches the faces detected in one file for one device, converts each response entry into a
 * domain FileFace with its Boundaries, and emits the results to a flow collector. Loading is
 * emitted first. A Success with the face list follows when the response passes its checks, and an
 * Error with a localized message follows otherwise. Both the API client and the context for
 * message strings come from the passed FaceRepositoryImpl.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Boundaries
import com.obrono.gcloudbackup.domain.model.ai.FileFace
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Fetches the detected faces of a file and emits the loading, success or error state.
 */
internal suspend fun FlowCollector<RequestState<List<FileFace>>>.getFileFacesFlow(
    fileId: Long,
    deviceId: Int,
    repository: FaceRepositoryImpl
) {
    emit(RequestState.Loading)
    Timber.tag("FaceRepo")
        .d("getFileFaces: Starting request for fileId=$fileId, deviceId=$deviceId")

    try {
        // fileId and deviceId are passed to listFileFaces unchanged.
        val response = repository.api.listFileFaces(fileId, deviceId)
        val body = response.body()

        Timber.tag("FaceRepo")
            .d("getFileFaces: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        // The response counts as successful only when the HTTP call succeeded, a body was parsed
        // and the body's result flag is true.
        if (response.isSuccessful && body != null && body.result) {
            // A successful body whose faces list is null yields an empty list, so Success is
            // emitted with zero faces rather than Error. Fields are copied one to one, apart from
            // matchingFace becoming matchingFaceId and thumbUrl becoming thumbnailUrl.
            val faces = body.faces?.map { dto ->
                FileFace(
                    id = dto.id,
                    name = dto.name,
                    boundaries = Boundaries(
                        x = dto.boundaries.x,
                        y = dto.boundaries.y,
                        width = dto.boundaries.width,
                        height = dto.boundaries.height
                    ),
                    isPrimary = dto.isPrimary,
                    matchingFaceId = dto.matchingFace,
                    hidden = dto.hidden,
                    relation = dto.relation,
                    thumbnailUrl = dto.thumbUrl
                )
            } ?: emptyList()

            Timber.tag("FaceRepo").d("getFileFaces: SUCCESS - facesCount=${faces.size}")
            emit(RequestState.Success(faces))
        } else {
            // A parsed body's errorCode is formatted into the message. Without a body, the generic
            // file-faces error string is used.
            val errorMessage = body?.let {
                repository.context.getString(R.string.error_code_format, it.errorCode)
            } ?: repository.context.getString(R.string.people_error_get_file_faces)
            Timber.tag("FaceRepo").e("getFileFaces: FAILED - $errorMessage")
            emit(RequestState.Error(errorMessage))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "getFileFaces: EXCEPTION - ${e.message}")
        // Exceptions thrown during the call or while mapping faces are turned into an Error
        // through ErrorHandler.mapException.
        emit(RequestState.Error(ErrorHandler.mapException(e)))
    }
}
