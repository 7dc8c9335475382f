package com.obrono.gcloudbackup.presentation.ai.viewmodel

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
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.UpdatePersonRequest
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun person(id: Long, grouped: Boolean = false, hidden: Boolean = false) =
    Person(id, "P$id", Relationship.UNKNOWN, null, 1, grouped = grouped, hidden = hidden)

/**
 * Face repository of the view model tests: records each call (name and arguments) and answers
 * Loading, then what [answer] gives for it.
 */
internal class FakeFaceRepository(var answer: (String, List<Any?>) -> RequestState<Any?>) : FaceRepository {
    val calls = mutableListOf<Pair<String, List<Any?>>>()

    fun calls(name: String) = calls.filter { it.first == name }.map { it.second }

    @Suppress("UNCHECKED_CAST")
    private fun <T> reply(name: String, vararg args: Any?): Flow<RequestState<T>> = flow {
        calls += name to args.toList()
        emit(RequestState.Loading)
        emit(answer(name, args.toList()) as RequestState<T>)
    }

    override fun getPersonList(limit: Int, nextMarker: String?, search: String?, showHiddenFaces: Boolean?) =
        reply<PersonListResult>("getPersonList", limit, nextMarker, search, showHiddenFaces)
    override fun getPersonPhotos(personId: Long, limit: Int, nextMarker: String?) =
        reply<PersonPhotosResult>("getPersonPhotos", personId, limit, nextMarker)
    override fun getFileFaces(fileId: Long, deviceId: Int) = reply<List<FileFace>>("getFileFaces", fileId, deviceId)
    override fun updatePersonInfo(request: UpdatePersonRequest) = reply<Person>("updatePersonInfo", request)
    override fun setPersonHidden(personId: Long, hidden: Boolean) = reply<Unit>("setPersonHidden", personId, hidden)
    override fun deletePerson(personId: Long) = reply<Unit>("deletePerson", personId)
    override fun getGroupedFaces(faceId: Long) = reply<GroupedFacesResult>("getGroupedFaces", faceId)
    override fun getGroupedFacesPaginated(faceId: Long, limit: Int, nextMarker: String?) =
        reply<GroupedFacesResult>("getGroupedFacesPaginated", faceId, limit, nextMarker)
    override fun getSuggestedFaces(faceId: Long, limit: Int, nextMarker: String?) =
        reply<SuggestedFacesResult>("getSuggestedFaces", faceId, limit, nextMarker)
    override fun ungroupFace(faceId: Long) = reply<Person>("ungroupFace", faceId)
    override fun ungroupFacesBatch(primaryFaceId: Long, faceIds: List<Long>) =
        reply<BatchUngroupResult>("ungroupFacesBatch", primaryFaceId, faceIds)
    override fun dissolveGroup(primaryFaceId: Long) = reply<Int>("dissolveGroup", primaryFaceId)
    override fun deletePersons(personIds: List<Long>) = reply<BatchDeleteResult>("deletePersons", personIds)
    override fun deleteGroup(primaryFaceIds: List<Long>) = reply<DeleteGroupResult>("deleteGroup", primaryFaceIds)
    override fun combinePersons(primaryPersonId: Long, secondaryPersonIds: List<Long>) =
        reply<Person>("combinePersons", primaryPersonId, secondaryPersonIds)
    override fun groupFaces(primaryFaceId: Long, faceIds: List<Long>) =
        reply<GroupFacesResult>("groupFaces", primaryFaceId, faceIds)
}
