/*
 * Fetches the grouped faces for one face id and reports progress to a flow collector as request
 * states. Invoking the block first emits Loading, then calls the repository's API with only the
 * face id. It converts the primary face and each grouped face through the repository's person
 * mapper and emits a Success carrying a GroupedFacesResult. An unsuccessful or bodiless response
 * becomes an Error with a localized message from the repository's context, and a thrown exception
 * becomes an Error mapped by ErrorHandler.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Loads people that belong to the same grouped identity set.
 */
internal class GetGroupedFacesBlock(
    private val faceId: Long,
    private val repository: FaceRepositoryImpl
) {
    suspend operator fun invoke(collector: FlowCollector<RequestState<GroupedFacesResult>>) {
        collector.emit(RequestState.Loading)
        Timber.tag("FaceRepo").d("getGroupedFaces: Starting request for faceId=$faceId")
        try {
            val response = repository.api.listGroupedFaces(faceId)
            val body = response.body()
            Timber.tag("FaceRepo").d(
                "getGroupedFaces: Response code=${response.code()}, " +
                    "isSuccessful=${response.isSuccessful}, " +
                    "bodyResult=${body?.result}, bodyErrorCode=${body?.errorCode}"
            )
            if (response.isSuccessful && body != null) {
                val primary = repository.toPerson(body.primaryFace)
                // A missing grouped list yields an empty list rather than a failure.
                val groupedPeople = body.groupedFaces?.map { repository.toPerson(it) } ?: emptyList()
                val currentPageCount = groupedPeople.size
                // A non-positive server total falls back to this page's size: totalCount 0 with 12
                // grouped people gives 12, while totalCount 40 stays 40.
                val serverTotal = body.totalCount.takeIf { it > 0 } ?: currentPageCount

                Timber.tag("FaceRepo").d(
                    "getGroupedFaces: SUCCESS - primary=${primary.id}, " +
                        "groupedCount=$currentPageCount, totalCount=$serverTotal"
                )
                // The last flag is true exactly when the response carried a next marker.
                collector.emit(
                    RequestState.Success(
                        GroupedFacesResult(
                            primary,
                            groupedPeople,
                            serverTotal,
                            body.nextMarker,
                            body.nextMarker != null
                        )
                    )
                )
            } else {
                // Formats the body's error code when a body is present; with no body the generic
                // grouped-faces string is used.
                val error = body?.let {
                    it.errorCode.let { code ->
                        repository.context.getString(R.string.error_code_format, code)
                    }
                } ?: repository.context.getString(R.string.people_error_get_grouped)
                Timber.tag("FaceRepo").e("getGroupedFaces: FAILED - $error")
                collector.emit(RequestState.Error(error))
            }
        } catch (e: Exception) {
            Timber.tag("FaceRepo").e(e, "getGroupedFaces: EXCEPTION - ${e.message}")
            collector.emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }
}
