package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.BatchDeleteResult
import com.obrono.gcloudbackup.domain.model.ai.BatchUngroupResult
import com.obrono.gcloudbackup.domain.model.ai.DeleteGroupResult
import com.obrono.gcloudbackup.domain.model.ai.FileFace
import com.obrono.gcloudbackup.domain.model.ai.GroupFacesResult
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.UpdatePersonRequest
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for all face-related operations.
 * Results are emitted as Flow<RequestState<T>>.
 */
interface FaceRepository {
    /**
     * Get list of persons (face groups)
     *
     * @param limit Maximum number of persons to return
     * @param nextMarker Pagination marker
     * @param search Optional search query (for searching persons by name)
     * @param showHiddenFaces Optional filter for hidden faces
     * @return RequestState Result containing PersonListResult with persons list and pagination
     */
    fun getPersonList(
        limit: Int = 20,
        nextMarker: String? = null,
        search: String? = null,
        showHiddenFaces: Boolean? = null
    ): Flow<RequestState<PersonListResult>>
    
    /**
     * Get photos for a specific person
     *
     * @param personId The person to get photos for
     * @param limit Maximum number of photos to return
     * @param nextMarker Pagination marker for next page
     * @return RequestState Result containing photos list and pagination info
     */
    fun getPersonPhotos(
        personId: Long,
        limit: Int = 50,
        nextMarker: String? = null
    ): Flow<RequestState<PersonPhotosResult>>

    /**
     * Get faces from a specific file
     *
     * @param fileId The file to get faces from
     * @param deviceId The device ID that owns the file
     * @return RequestState Result containing list of detected faces in the file
     */
    fun getFileFaces(
        fileId: Long,
        deviceId: Int
    ): Flow<RequestState<List<FileFace>>>

    /**
     * Edit person information
     *
     * @param request The person update request
     * @return RequestState Result containing updated person info
     */
    fun updatePersonInfo(
        request: UpdatePersonRequest
    ): Flow<RequestState<Person>>

    /**
     * Hide or unhide a person
     *
     * @param personId The person to hide/unhide
     * @param hidden true to hide, false to unhide
     * @return RequestState Result containing success status
     */
    fun setPersonHidden(
        personId: Long,
        hidden: Boolean
    ): Flow<RequestState<Unit>>

    /**
     * Delete a person group
     *
     * @param personId The person to delete
     * @return RequestState Result containing success status
     */
    fun deletePerson(personId: Long): Flow<RequestState<Unit>>
    
    /**
     * Get grouped faces (suggestions) for a face
     *
     * @param faceId The face to get suggestions for
     * @return RequestState Result containing primary and grouped faces
     */
    fun getGroupedFaces(faceId: Long): Flow<RequestState<GroupedFacesResult>>
    
    /**
     * Get paginated grouped faces (suggestions) for a face
     *
     * @param faceId The face to get suggestions for
     * @param limit Maximum number of faces to return
     * @param nextMarker Pagination marker for next page
     * @return RequestState Result containing primary and grouped faces with pagination
     */
    fun getGroupedFacesPaginated(
        faceId: Long,
        limit: Int = 50,
        nextMarker: String? = null
    ): Flow<RequestState<GroupedFacesResult>>

    /**
     * Get similar faces suggestions for a primary face
     *
     * @param faceId The primary face to get suggestions for
     * @param limit Maximum number of suggestions to return
     * @param nextMarker Pagination marker for next page
     * @return RequestState Result containing suggested similar faces
     */
    fun getSuggestedFaces(
        faceId: Long,
        limit: Int = 10,
        nextMarker: String? = null
    ): Flow<RequestState<SuggestedFacesResult>>

    /**
     * Ungroup a face from its person
     *
     * @param faceId The face to remove from grouping
     * @return RequestState Result containing the updated primary person
     */
    fun ungroupFace(faceId: Long): Flow<RequestState<Person>>

    /**
     * Ungroup multiple faces from their persons in batch
     *
     * @param primaryFaceId The primary face ID (for context)
     * @param faceIds List of face IDs to ungroup
     * @return RequestState Result containing batch ungroup information
     */
    fun ungroupFacesBatch(
        primaryFaceId: Long,
        faceIds: List<Long>
    ): Flow<RequestState<BatchUngroupResult>>

    /**
     * Dissolve a group - removes the primary face and ALL grouped faces from the person
     *
     * @param primaryFaceId The primary face to delete along with all its grouped faces
     * @return RequestState Result containing the number of faces removed
     */
    fun dissolveGroup(primaryFaceId: Long): Flow<RequestState<Int>>

    /**
     * Delete multiple persons in batch
     *
     * @param personIds List of person IDs to delete
     * @return RequestState Result containing deleted and failed IDs
     */
    fun deletePersons(personIds: List<Long>): Flow<RequestState<BatchDeleteResult>>

    /**
     * Delete a group from a person
     *
     * @param primaryFaceIds List of primary face IDs to delete
     * @return RequestState Result containing success status
     */
    fun deleteGroup(primaryFaceIds: List<Long>): Flow<RequestState<DeleteGroupResult>>

    /**
     * Combine multiple persons into one
     *
     * @param primaryPersonId The main person to keep
     * @param secondaryPersonIds List of person IDs to merge into primary
     * @return RequestState Result containing the updated primary person
     */
    fun combinePersons(
        primaryPersonId: Long,
        secondaryPersonIds: List<Long>
    ): Flow<RequestState<Person>>

    /**
     * Group faces together under a single person
     *
     * @param primaryFaceId The face ID of the primary person
     * @param faceIds List of face IDs to group with the primary person
     * @return RequestState Result containing grouping information
     */
    fun groupFaces(
        primaryFaceId: Long,
        faceIds: List<Long>
    ): Flow<RequestState<GroupFacesResult>>
}
