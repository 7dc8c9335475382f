package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.ai.CombineFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.FaceDto
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.SuggestedFaceDto
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFacesRequest
import com.obrono.gcloudbackup.domain.model.ai.BatchDeleteResult
import com.obrono.gcloudbackup.domain.model.ai.BatchUngroupResult
import com.obrono.gcloudbackup.domain.model.ai.DeleteGroupResult
import com.obrono.gcloudbackup.domain.model.ai.FileFace
import com.obrono.gcloudbackup.domain.model.ai.GroupFacesResult
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFace
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.UpdatePersonRequest
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import com.obrono.gcloudbackup.util.ErrorHandler
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber
import javax.inject.Inject

/**
 * Every method returns a cold Flow that emits Loading, then exactly one Success or Error, and then
 * completes. Any Exception from the call or the mapping is turned into an Error instead of
 * propagating, and collecting the same flow again repeats the request.
 */
class FaceRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: Apis
) : FaceRepository {

    companion object {
        private const val TAG = "FaceRepo"
    }

    override fun getPersonList(
        limit: Int,
        nextMarker: String?,
        search: String?,
        showHiddenFaces: Boolean?
    ): Flow<RequestState<PersonListResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getListPeople(limit, nextMarker, search, showHiddenFaces)

            if (response.result) {
                // A null data list becomes an empty page, still reported as Success.
                val faces = response.data.orEmpty().map { it.toPerson() }
                // This local shadows the nextMarker parameter. From here on it is the server's
                // marker for the following page, not the one sent in the request.
                val nextMarker = response.marker
                val hasMore = response.more

                emit(
                    RequestState.Success(
                        PersonListResult(
                            faces = faces,
                            nextMarker = nextMarker,
                            hasMore = hasMore
                        )
                    )
                )
            } else {
                // The server's message is preferred. The localized fallback is used only when it
                // is null.
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_load)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun getPersonPhotos(
        personId: Long,
        limit: Int,
        nextMarker: String?
    ): Flow<RequestState<PersonPhotosResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getPersonPhotos(personId, limit, nextMarker)

            if (response.result) {
                val files = response.data.orEmpty().map { it.toFilePhoto() }
                emit(
                    RequestState.Success(
                        PersonPhotosResult(
                            files = files,
                            nextMarker = response.marker,
                            hasMore = response.more
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_load_photos)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun updatePersonInfo(
        request: UpdatePersonRequest
    ): Flow<RequestState<Person>> = flow {
        emit(RequestState.Loading)
        try {
            // There is no result flag check on this path. Any returned DTO is mapped to a Person,
            // and only thrown exceptions produce an Error.
            val dto = api.updatePersonInfo(request.toDto())
            emit(RequestState.Success(dto.toPerson()))
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun combinePersons(
        primaryPersonId: Long,
        secondaryPersonIds: List<Long>
    ): Flow<RequestState<Person>> = flow {
        emit(RequestState.Loading)
        // The primary and secondary ids are logged before the request so a failed merge can be
        // traced to its inputs.
        Timber.tag(TAG).d("combinePersons: Starting request primaryId=%d, secondaryIds=%s", primaryPersonId, secondaryPersonIds)

        try {
            val response = api.combineFaces(
                CombineFacesRequest(
                    primaryFaceId = primaryPersonId,
                    secondaryFaceIds = secondaryPersonIds
                )
            )
            val body = response.body()
            Timber.tag(TAG).d("combinePersons: Response code=%d, isSuccessful=%b", response.code(), response.isSuccessful)

            // combineFaces returns the HTTP response wrapper, so a non-2xx status does not throw
            // here. A failed status, a missing body or a false result all take the else branch.
            if (response.isSuccessful && body?.result == true) {
                val mainFace = body.mainFace
                if (mainFace != null) {
                    val person = mainFace.toPerson()
                    Timber.tag(TAG).d("combinePersons: SUCCESS - groupedCount=%d, personId=%d", body.groupedCount, person.id)
                    emit(RequestState.Success(person))
                } else {
                    // This throw is caught by the catch below, so the flow still ends with an
                    // Error built by ErrorHandler.mapException rather than failing the collector.
                    // A true result with no main face is treated as a failure.
                    throw IllegalStateException(
                        context.getString(R.string.people_error_combine_no_main)
                    )
                }
            } else {
                // A server error code is formatted into the message through a string resource.
                // Only when no code is present does the generic combine error apply.
                val message = body?.errorCode?.let { context.getString(R.string.error_code_format, it) }
                    ?: context.getString(R.string.people_error_combine)
                Timber.tag(TAG).e("combinePersons: FAILED - %s", message)
                emit(RequestState.Error(message))
            }
        } catch (e: Exception) {
            // Logged with the throwable before mapping, since the emitted Error carries only the
            // mapped message.
            Timber.tag(TAG).e(e, "combinePersons: EXCEPTION - ${e.message}")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun setPersonHidden(
        personId: Long,
        hidden: Boolean
    ): Flow<RequestState<Unit>> = flow {
        emit(RequestState.Loading)
        try {
            // The call's return value is ignored, so Success means only that the call did not
            // throw.
            api.setPersonHidden(personId, hidden)
            emit(RequestState.Success(Unit))
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun deletePerson(
        personId: Long
    ): Flow<RequestState<Unit>> = flow {
        emit(RequestState.Loading)
        try {
            // As with setPersonHidden, Success is emitted whenever the call returns without
            // throwing.
            api.deletePerson(personId)
            emit(RequestState.Success(Unit))
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun deletePersons(
        personIds: List<Long>
    ): Flow<RequestState<BatchDeleteResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.deletePersons(DeleteFacesRequest(faceIds = personIds))
            // A true result can still carry failedIds, so partial deletion is reported as Success.
            // Callers must inspect failedIds.
            if (response.result) {
                emit(
                    RequestState.Success(
                        BatchDeleteResult(
                            deleted = response.success,
                            failedIds = response.failedIds
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_delete)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun groupFaces(
        primaryFaceId: Long,
        faceIds: List<Long>
    ): Flow<RequestState<GroupFacesResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.groupFaces(
                GroupFacesRequest(
                    primaryFaceId = primaryFaceId,
                    faceIds = faceIds
                )
            )
            if (response.result) {
                // The mapping may throw; see toGroupFacesResult.
                emit(RequestState.Success(response.toGroupFacesResult()))
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_group)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun ungroupFace(
        faceId: Long
    ): Flow<RequestState<Person>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.ungroupFace(UngroupFaceRequest(id = faceId))
            if (response.result) {
                emit(RequestState.Success(response.toPerson()))
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_ungroup)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun getGroupedFaces(
        faceId: Long
    ): Flow<RequestState<GroupedFacesResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getGroupedFaces(faceId)
            if (response.result) {
                // totalFound is the number of faces in this response, not a server-side total.
                val faces = response.data.orEmpty().map { it.toPerson() }
                emit(
                    RequestState.Success(
                        GroupedFacesResult(
                            faces = faces,
                            totalFound = faces.size
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_grouped)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun ungroupFacesBatch(
        primaryFaceId: Long,
        faceIds: List<Long>
    ): Flow<RequestState<BatchUngroupResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.ungroupFaces(
                UngroupFacesRequest(
                    primaryFaceId = primaryFaceId,
                    faceIds = faceIds
                )
            )
            // As with batch delete, ids that failed to ungroup arrive inside a Success through
            // failedIds.
            if (response.result) {
                emit(
                    RequestState.Success(
                        BatchUngroupResult(
                            faces = response.data.orEmpty().map { it.toPerson() },
                            failedIds = response.failedIds
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_ungroup_batch)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun getGroupedFacesPaginated(
        faceId: Long,
        limit: Int,
        nextMarker: String?
    ): Flow<RequestState<GroupedFacesResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getGroupedFacesPaginated(faceId, limit, nextMarker)
            if (response.result) {
                // totalFound counts only this page. A page of 20 with hasMore true reports 20 even
                // if more faces follow.
                val faces = response.data.orEmpty().map { it.toPerson() }
                emit(
                    RequestState.Success(
                        GroupedFacesResult(
                            faces = faces,
                            totalFound = faces.size,
                            nextMarker = response.marker,
                            hasMore = response.more
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_grouped)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun dissolveGroup(
        primaryFaceId: Long
    ): Flow<RequestState<Int>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.dissolveGroup(primaryFaceId)
            if (response.result) {
                // The emitted Int is the server's success value, passed through unchanged.
                emit(RequestState.Success(response.success))
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_dissolve)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun deleteGroup(
        primaryFaceIds: List<Long>
    ): Flow<RequestState<DeleteGroupResult>> = flow {
        emit(RequestState.Loading)
        try {
            // The group ids travel in the same request type used for deleting persons. Only the
            // endpoint differs.
            val response = api.deleteGroup(DeleteFacesRequest(faceIds = primaryFaceIds))
            if (response.result) {
                emit(
                    RequestState.Success(
                        DeleteGroupResult(
                            success = response.success,
                            failedIds = response.failedIds
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_delete_group)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun getSuggestedFaces(
        faceId: Long,
        limit: Int,
        nextMarker: String?
    ): Flow<RequestState<SuggestedFacesResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getSuggestedFaces(
                faceId = faceId,
                limit = limit,
                marker = nextMarker
            )
            if (response.result) {
                // Suggestions keep the server's order. No sorting by distance is done here.
                val suggestions = response.data.orEmpty().map { it.toSuggestedFace() }
                emit(
                    RequestState.Success(
                        SuggestedFacesResult(
                            suggestions = suggestions,
                            nextMarker = response.marker,
                            hasMore = response.more
                        )
                    )
                )
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_suggested)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override fun getFileFaces(
        fileId: Long,
        deviceId: Int
    ): Flow<RequestState<List<FileFace>>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getFileFaces(
                fileType = 1,
                deviceId = deviceId,
                fileId = fileId
            )
            if (response.result) {
                // The ids come from a comma-separated string and each becomes the FileFace fileId,
                // not the fileId argument. Pieces that don't parse as Long (blank, padded with
                // spaces, non-numeric) are dropped without error, and an empty string gives an
                // empty list. For example, deviceId 3 and data "12,x,15" give (12, "3:12") and
                // (15, "3:15").
                val files = response.data.split(',')
                    .mapNotNull { it.toLongOrNull() }
                    .map { id -> FileFace(fileId = id, composedId = "$deviceId:$id") }
                emit(RequestState.Success(files))
            } else {
                emit(
                    RequestState.Error(
                        message = response.errorMessage
                            ?: context.getString(R.string.people_error_file_faces)
                    )
                )
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    // A positive match count takes precedence over the plain photo count
    private fun FaceDto.toPerson(): Person = Person(
        id = id,
        name = name,
        relationship = Relationship.fromValue(relation),
        thumbUrl = thumbUrl,
        photoCount = matchCount?.takeIf { it > 0 } ?: photoCount,
        grouped = grouped,
        hidden = hidden,
        createdAt = createdAt ?: 0L,
        updatedAt = updatedAt ?: 0L
    )

    private fun GroupFacesResponse.toGroupFacesResult(): GroupFacesResult {
        // Throws when mainFace is null even though the server reported success. groupFaces calls
        // this inside its try, so the caller gets an Error, not a Success without a main face.
        val mainPerson = mainFace?.toPerson()
            ?: throw IllegalStateException(
                context.getString(R.string.people_error_combine_no_main)
            )
        return GroupFacesResult(
            mainFace = mainPerson,
            groupedCount = groupedCount
        )
    }

    /**
     * photoCount, createdAt and updatedAt are always 0 from this mapping. A Person built here
     * cannot be told apart from one whose real values are zero.
     */
    private fun UngroupFaceResponse.toPerson(): Person = Person(
        id = id,
        name = name,
        relationship = Relationship.fromValue(relation),
        thumbUrl = thumbUrl,
        photoCount = 0,
        grouped = grouped,
        hidden = hidden,
        createdAt = 0,
        updatedAt = 0
    )

    /**
     * As with UngroupFaceResponse, the Person fields not carried by this DTO are fixed at 0. Only
     * distance is specific to a suggestion.
     */
    private fun SuggestedFaceDto.toSuggestedFace(): SuggestedFace = SuggestedFace(
        person = Person(
            id = id,
            name = name,
            relationship = Relationship.fromValue(relation),
            thumbUrl = thumbUrl,
            photoCount = 0,
            grouped = grouped,
            hidden = hidden,
            createdAt = 0,
            updatedAt = 0
        ),
        distance = distance
    )

}
