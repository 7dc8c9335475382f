/*
 * Turns face-recognition API calls into cold flows of RequestState, so each request runs only when
 * a collector starts the flow and runs again for every new collector. Some overrides build the
 * flow themselves; most hand the FlowCollector or this repository to helper functions, which can
 * reach context, api and the internal mappers because those are internal. Responses become Person
 * and result models through the extension mappers at the end, and missing timestamps and counts
 * fall back to 0.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.ai.CombineFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.FaceDto
import com.obrono.gcloudbackup.data.remote.dto.ai.FaceInfoUpdate
import com.obrono.gcloudbackup.data.remote.dto.ai.UpdateFaceInfoRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.SuggestedFaceDto
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceResponse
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
 * context is used only to load localized error strings; api is the remote interface every request
 * goes through.
 */
class FaceRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val api: Apis
) : FaceRepository {

    companion object {
        /**
         * Tag for the Timber logs written by combinePersons.
         */
        private const val TAG = "FaceRepo"
    }

    override fun getPersonList(
        limit: Int,
        nextMarker: String?,
        search: String?,
        showHiddenFaces: Boolean?
    ): Flow<RequestState<PersonListResult>> = flow {
        // The flow's own collector is passed in, so the helper emits its states straight into this
        // flow.
        getPersonList(limit, nextMarker, search, showHiddenFaces, this)
    }

    override fun getPersonPhotos(
        personId: Long,
        limit: Int,
        nextMarker: String?
    ): Flow<RequestState<PersonPhotosResult>> = flow {
        getPersonPhotos(personId, limit, nextMarker, this)
    }

    override fun updatePersonInfo(
        request: UpdatePersonRequest
    ): Flow<RequestState<Person>> = flow {
        // Loading is emitted before the network call, so a collector sees it before the request
        // can block.
        emit(RequestState.Loading)
        try {
            // A null body or a null face throws NullPointerException through the two !! operators.
            // The catch below turns that into an Error state, just as it does for a network
            // failure.
            val dto = api.updateFaceInfo(request.toDto()).body()!!.face!!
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
        Timber.tag(TAG).d("combinePersons: Starting request primaryId=%d, secondaryIds=%s", primaryPersonId, secondaryPersonIds)

        try {
            val response = api.combineFaces(
                CombineFacesRequest(
                    primaryFaceId = primaryPersonId,
                    faceIds = secondaryPersonIds
                )
            )
            val body = response.body()
            Timber.tag(TAG).d("combinePersons: Response code=%d, isSuccessful=%b", response.code(), response.isSuccessful)

            // Both conditions must hold. For example, an HTTP 200 whose body has result false, or
            // has no result, takes the error branch.
            if (response.isSuccessful && body?.result == true) {
                val mainFace = body.mainFace
                if (mainFace != null) {
                    val person = mainFace.toPerson()
                    Timber.tag(TAG).d("combinePersons: SUCCESS - groupedCount=%d, personId=%d", body.groupedCount, person.id)
                    emit(RequestState.Success(person))
                } else {
                    // The exception is thrown inside the try. The catch below logs it and emits it
                    // as an Error through ErrorHandler, so it never escapes the flow.
                    throw IllegalStateException(
                        context.getString(R.string.people_error_combine_no_main)
                    )
                }
            } else {
                // A server errorCode is formatted into the error_code_format string. When the body
                // or its errorCode is null, for example on an HTTP 500 where Retrofit leaves
                // body() null, the generic combine message is used.
                val message = body?.errorCode?.let { context.getString(R.string.error_code_format, it) }
                    ?: context.getString(R.string.people_error_combine)
                Timber.tag(TAG).e("combinePersons: FAILED - %s", message)
                emit(RequestState.Error(message))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "combinePersons: EXCEPTION - ${e.message}")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * The helper builds and returns the flow itself. Note that hidden is passed before personId,
     * the reverse of this method's parameter order.
     */
    override fun setPersonHidden(
        personId: Long,
        hidden: Boolean
    ): Flow<RequestState<Unit>> = setPersonHiddenFlow(hidden, personId)

    override fun deletePerson(personId: Long): Flow<RequestState<Unit>> = flow {
        // The label is required because inside the flow builder a plain this is the FlowCollector,
        // not the repository.
        deletePersonFlow(personId, this@FaceRepositoryImpl)
    }

    override fun deletePersons(personIds: List<Long>): Flow<RequestState<BatchDeleteResult>> = flow {
        deletePersonsFlow(personIds, this@FaceRepositoryImpl)
    }

    override fun groupFaces(
        primaryFaceId: Long,
        faceIds: List<Long>
    ): Flow<RequestState<GroupFacesResult>> = groupFacesFlow(primaryFaceId, faceIds)

    override fun ungroupFace(faceId: Long): Flow<RequestState<Person>> = flow {
        ungroupFaceFlow(faceId, this@FaceRepositoryImpl)
    }

    override fun getGroupedFaces(faceId: Long): Flow<RequestState<GroupedFacesResult>> = flow {
        // A block object is built from the id and repository, then invoked with the flow's
        // collector to do the emitting.
        GetGroupedFacesBlock(faceId, this@FaceRepositoryImpl)(this)
    }

    override fun ungroupFacesBatch(
        primaryFaceId: Long,
        faceIds: List<Long>
    ): Flow<RequestState<BatchUngroupResult>> = flow {
        // The helper takes faceIds first and primaryFaceId second, the reverse of this method's
        // parameters.
        ungroupFacesBatchFlow(faceIds, primaryFaceId, this@FaceRepositoryImpl)
    }

    override fun getGroupedFacesPaginated(
        faceId: Long,
        limit: Int,
        nextMarker: String?
    ): Flow<RequestState<GroupedFacesResult>> = flow {
        // Same pattern as getGroupedFaces, with the paging limit and marker passed through
        // unchanged.
        GetGroupedFacesPaginatedBlock(faceId, limit, nextMarker, this@FaceRepositoryImpl)(this)
    }

    override fun dissolveGroup(
        primaryFaceId: Long
    ): Flow<RequestState<Int>> = flow {
        dissolveGroupFlow(primaryFaceId, this@FaceRepositoryImpl)
    }

    override fun deleteGroup(
        primaryFaceIds: List<Long>
    ): Flow<RequestState<DeleteGroupResult>> = flow {
        deleteGroupFlow(primaryFaceIds, this@FaceRepositoryImpl)
    }

    override fun getSuggestedFaces(
        faceId: Long,
        limit: Int,
        nextMarker: String?
    ): Flow<RequestState<SuggestedFacesResult>> = getSuggestedFacesFlow(faceId, limit, nextMarker)

    override fun getFileFaces(
        fileId: Long,
        deviceId: Int
    ): Flow<RequestState<List<FileFace>>> = flow {
        getFileFacesFlow(fileId, deviceId, this@FaceRepositoryImpl)
    }

    /**
     * A null relationship becomes a null relation in the request. The thumbnail file id is sent as
     * the group's new primary file.
     */
    private fun UpdatePersonRequest.toDto(): UpdateFaceInfoRequest = UpdateFaceInfoRequest(
        faceId = personId,
        faceInfo = FaceInfoUpdate(
            name = name,
            relation = relationship?.value,
            newPrimaryFileId = thumbnailFileId
        )
    )

    /**
     * The JVM name is required because the extension FaceDto.toPerson() compiles to the same JVM
     * signature, toPerson(FaceDto), and the two would clash.
     */
    @JvmName("personOfFace")
    internal fun toPerson(dto: FaceDto): Person = dto.toPerson()

    /**
     * Renamed for the same signature clash, this time with UngroupFaceResponse.toPerson().
     */
    @JvmName("personOfUngroupedFace")
    internal fun toPerson(response: UngroupFaceResponse): Person = response.toPerson()

    /**
     * Renamed so it does not clash with the GroupFacesResponse.toGroupFacesResult() extension on
     * the JVM.
     */
    @JvmName("groupFacesResultOf")
    internal fun toGroupFacesResult(response: GroupFacesResponse): GroupFacesResult =
        response.toGroupFacesResult()

    // A positive match count takes precedence over the plain photo count
    internal fun FaceDto.toPerson(): Person = Person(
        id = id,
        name = name,
        relationship = Relationship.fromValue(relation),
        thumbnailUrl = thumbUrl,
        photoCount = matchCount?.takeIf { it > 0 } ?: photoCount,
        grouped = grouped,
        hidden = hidden,
        createdAt = createdAt ?: 0L,
        updatedAt = updatedAt ?: 0L
    )

    internal fun GroupFacesResponse.toGroupFacesResult(): GroupFacesResult {
        // A response without a main face cannot produce a result. The IllegalStateException
        // carries the same localized message that combinePersons uses.
        val mainPerson = mainFace?.toPerson()
            ?: throw IllegalStateException(
                context.getString(R.string.people_error_combine_no_main)
            )
        // groupedCount is copied from the response as it is.
        return GroupFacesResult(
            mainFace = mainPerson,
            groupedCount = groupedCount
        )
    }

    /**
     * The ungroup response carries no counts or timestamps, so photoCount, createdAt and updatedAt
     * are all set to 0.
     */
    internal fun UngroupFaceResponse.toPerson(): Person = Person(
        id = id,
        name = name,
        relationship = Relationship.fromValue(relation),
        thumbnailUrl = thumbUrl,
        photoCount = 0,
        grouped = grouped,
        hidden = hidden,
        createdAt = 0,
        updatedAt = 0
    )

    /**
     * The wrapped Person uses the same zero defaults as an ungrouped face, and distance is copied
     * from the DTO without change.
     */
    internal fun SuggestedFaceDto.toSuggestedFace(): SuggestedFace = SuggestedFace(
        person = Person(
            id = id,
            name = name,
            relationship = Relationship.fromValue(relation),
            thumbnailUrl = thumbUrl,
            photoCount = 0,
            grouped = grouped,
            hidden = hidden,
            createdAt = 0,
            updatedAt = 0
        ),
        distance = distance
    )

}
