package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

import javax.inject.Inject

import timber.log.Timber

/**
 * UseCase for fetching shared files.
 * Supports both token-based and link ID-based fetching with pagination.
 */
class GetSharedFilesUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    /**
     * Fetch shared files using a share token.
     *
     * @param token The share token
     * @param nextMarker Pagination token from previous response (null for first page)
     * @param limit Maximum number of files to return per page
     */
    suspend fun byToken(
        token: String,
        nextMarker: String? = null,
        limit: Int? = null
    ): RequestState<GetSharedFilesResponse> {
        // isBlank also rejects whitespace-only tokens, such as " ", before any request.
        if (token.isBlank()) {
            Timber.w("GetSharedFilesUseCase: Empty token provided")
            return RequestState.Error(
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "Invalid share token"
                )
            )
        }

        Timber.d("GetSharedFilesUseCase: Fetching shared files by token, nextMarker=$nextMarker, limit=$limit")

        return shareLinkRepository.getSharedFilesByToken(token, nextMarker, limit)
    }

    /**
     * Fetch shared files using a share link ID.
     *
     * @param shareLinkId The share link ID
     * @param nextMarker Pagination token from previous response (null for first page)
     * @param limit Maximum number of files to return per page
     */
    suspend fun byLinkId(
        shareLinkId: Long,
        nextMarker: String? = null,
        limit: Int? = null
    ): RequestState<GetSharedFilesResponse> {
        // Ids of zero or below return an Error without calling the repository.
        if (shareLinkId <= 0) {
            Timber.w("GetSharedFilesUseCase: Invalid share link ID: $shareLinkId")
            return RequestState.Error(
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "Invalid share link ID"
                )
            )
        }

        Timber.d("GetSharedFilesUseCase: Fetching shared files by link ID=$shareLinkId, nextMarker=$nextMarker, limit=$limit")

        return shareLinkRepository.getSharedFilesByLinkId(shareLinkId, nextMarker, limit)
    }

    /**
     * Check if there are more pages to fetch based on the response.
     */
    fun hasMorePages(response: GetSharedFilesResponse): Boolean {
        return response.nextMarker.isNotBlank() &&
                response.nextMarker != "-1" &&
                response.nextMarker != "0"
    }
}
