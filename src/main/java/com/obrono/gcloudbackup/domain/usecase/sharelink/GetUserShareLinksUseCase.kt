/*
 * Fetches the user's share links through the repository and offers two helpers that split an
 * already fetched response by each link's isActive flag.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetUserShareLinksResponse
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class GetUserShareLinksUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(): RequestState<GetUserShareLinksResponse> {
        Timber.d("GetUserShareLinksUseCase: Fetching user share links")
        return shareLinkRepository.getUserShareLinks()
    }

    /**
     * Keeps the order of response.shareLinks; with getInactiveLinks it partitions the list, so
     * each link lands in exactly one of the two results.
     */
    fun getActiveLinks(response: GetUserShareLinksResponse): List<GetUserShareLinksResponse.ShareLinkInfo> {
        return response.shareLinks.filter { it.isActive }
    }

    fun getInactiveLinks(response: GetUserShareLinksResponse): List<GetUserShareLinksResponse.ShareLinkInfo> {
        return response.shareLinks.filter { !it.isActive }
    }
}
