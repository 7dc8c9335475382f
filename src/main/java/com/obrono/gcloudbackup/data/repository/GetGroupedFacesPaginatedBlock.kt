/*
 * Fetches one page of grouped faces for a face id, sending a page size limit and an optional
 * marker to the repository's API. Like the unpaged block, it emits Loading to the collector and
 * then reports the outcome as Success or Error, using the API and string context held by the
 * shared repository. The Success result carries the response's nextMarker, the same kind of value
 * this block takes as its nextMarker argument. A null marker is passed through to the API call
 * unchanged.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Loads one paginated grouped-face page.
 */
internal class GetGroupedFacesPaginatedBlock(
    private val faceId: Long,
    private val limit: Int,
    private val nextMarker: String?,
    private val repository: FaceRepositoryImpl
) {
    suspend operator fun invoke(collector: FlowCollector<RequestState<GroupedFacesResult>>) {
        collector.emit(RequestState.Loading)
        Timber.tag("FaceRepo").d(
            "getGroupedFacesPaginated: Starting request faceId=$faceId, limit=$limit, nextMarker=$nextMarker"
        )
        try {
            val response = repository.api.listGroupedFaces(
                faceId,
                limit,
                nextMarker
            )
            val body = response.body()
            Timber.tag("FaceRepo").d(
                "getGroupedFacesPaginated: Response code=${response.code()}, " +
                    "isSuccessful=${response.isSuccessful}, " +
                    "bodyResult=${body?.result}, bodyErrorCode=${body?.errorCode}"
            )
            if (response.isSuccessful && body != null) {
                val primary = repository.toPerson(body.primaryFace)
                // A null grouped list gives an empty page, so currentPageCount becomes 0.
                val groupedPeople = body.groupedFaces?.map { repository.toPerson(it) } ?: emptyList()
                val currentPageCount = groupedPeople.size
                // Non-positive totals fall back to the page size: totalCount 0 with limit 20 and
                // 20 people returned gives 20, even if more pages follow.
                val serverTotal = body.totalCount.takeIf { it > 0 } ?: currentPageCount
                // hasMore depends only on the marker being present, not on comparing the page size
                // with serverTotal or limit.
                val hasMore = body.nextMarker != null

                Timber.tag("FaceRepo").d(
                    "getGroupedFacesPaginated: SUCCESS - primary=${primary.id}, " +
                        "groupedCount=$currentPageCount, totalCount=$serverTotal, hasMore=$hasMore"
                )
                collector.emit(
                    RequestState.Success(
                        GroupedFacesResult(
                            primary,
                            groupedPeople,
                            serverTotal,
                            body.nextMarker,
                            hasMore
                        )
                    )
                )
            } else {
                // Formats the body's error code when a body exists; without a body the generic
                // grouped-faces string is used.
                val error = body?.let {
                    it.errorCode.let { code ->
                        repository.context.getString(R.string.error_code_format, code)
                    }
                } ?: repository.context.getString(R.string.people_error_get_grouped)
                Timber.tag("FaceRepo").e("getGroupedFacesPaginated: FAILED - $error")
                collector.emit(RequestState.Error(error))
            }
        } catch (e: Exception) {
            Timber.tag("FaceRepo").e(e, "getGroupedFacesPaginated: EXCEPTION - ${e.message}")
            // Exceptions from the API call or the person mapping arrive here after Loading was
            // already emitted and are turned into a message by ErrorHandler.
            collector.emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }
}
