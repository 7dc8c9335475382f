/*
 * Asks the remote API to ungroup a list of faces relative to a primary face, and emits Loading
 * followed by either a BatchUngroupResult or an Error. On failure, the Error keeps the HTTP status
 * and an API error code next to a user message, so callers can tell a not-found case from a stale
 * one. The api, toPerson and context members of impl do the network call, the conversion to Person
 * and the string lookup.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFacesBatchRequest
import com.obrono.gcloudbackup.domain.model.ai.BatchUngroupResult
import com.obrono.gcloudbackup.domain.model.ai.Person
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<RequestState<BatchUngroupResult>>.ungroupFacesBatchFlow(
    faceIds: List<Long>,
    primaryFaceId: Long,
    impl: FaceRepositoryImpl
) {
    // The require throws IllegalArgumentException before Loading is emitted, so an empty list
    // fails the collector instead of producing an Error state.
    require(faceIds.isNotEmpty()) { "faceIds must not be empty" }

    emit(RequestState.Loading)
    Timber.tag("FaceRepo").d("ungroupFacesBatch: Starting request primary=$primaryFaceId, faceIds=$faceIds")
    try {
        val request = UngroupFacesBatchRequest(
            primaryFaceId = primaryFaceId,
            faceIds = faceIds
        )
        val response = impl.api.ungroupFacesBatch(request)
        val body = response.body()

        Timber.tag("FaceRepo")
            .d("ungroupFacesBatch: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

        if (response.isSuccessful && body != null && body.result) {
            // A missing ungroupedFaces list becomes empty, while a missing primaryFace stays null.
            // ungroupedCount is copied from the body, not computed from the list size.
            val ungroupedPeople = body.ungroupedFaces?.map { impl.toPerson(it) } ?: emptyList()
            val primary = body.primaryFace?.let { impl.toPerson(it) }
            Timber.tag("FaceRepo")
                .d("ungroupFacesBatch: SUCCESS - ungroupedCount=${body.ungroupedCount}, primaryId=${primary?.id}")
            emit(
                RequestState.Success(
                    BatchUngroupResult(
                        ungroupedCount = body.ungroupedCount,
                        ungroupedFaces = ungroupedPeople,
                        primaryFace = primary
                    )
                )
            )
        } else {
            val httpCode = response.code()

            // With a parsed body, the error code is its errorCode converted to a string.
            val apiErrorCode: String? = if (body != null) {
                body.errorCode.toString()
            } else {
                // Without a parsed body, pull the error code out of the raw error JSON
                try {
                    val rawBody = response.errorBody()?.string()
                    Timber.tag("FaceRepo").e("ungroupFacesBatch: Raw error body: $rawBody")
                    // The regex captures the digits after error_code; for example, {"error_code":
                    // 17} yields "17". A missing error body or no match gives null, and a failed
                    // read is caught as null, so the Error is still emitted.
                    rawBody?.let { Regex(""""error_code"\s*:\s*(\d+)""").find(it)?.groupValues?.get(1) }
                } catch (_: Exception) { null }
            }

            // The user message depends only on the HTTP status: 404 and 422 have their own
            // strings, and any other status gets the generic ungroup text. apiErrorCode never
            // changes the message.
            val msg = when (httpCode) {
                404 -> impl.context.getString(R.string.unmerge_error_not_found)
                422 -> impl.context.getString(R.string.unmerge_error_stale)
                else -> impl.context.getString(R.string.people_error_ungroup)
            }
            Timber.tag("FaceRepo")
                .e("ungroupFacesBatch: FAILED - httpStatus=$httpCode, errorCode=$apiErrorCode, message=$msg")
            emit(RequestState.Error(msg, httpStatus = httpCode, errorCode = apiErrorCode))
        }
    } catch (e: Exception) {
        Timber.tag("FaceRepo").e(e, "ungroupFacesBatch: EXCEPTION - ${e.message}")
        // Unlike the single-face flow, an exception produces a fixed generic message with no HTTP
        // status or error code.
        emit(RequestState.Error(impl.context.getString(R.string.unmerge_error_generic)))
    }
}
