/*
 * Fetches the user's shared items from the repository, either one page per call through invoke or
 * as a whole list through getAllItems. Both default to active items of every type, and both only
 * log and forward their arguments.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetUserSharedItemsResponse
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemStatus
import com.obrono.gcloudbackup.domain.model.SharedItemTypeFilter
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class GetUserSharedItemsUseCase @Inject constructor(
    private val repository: ShareLinkRepository
) {
    /**
     * nextMarker and limit are passed to the repository unchanged; null, the default marker, means
     * no marker is sent, and limit defaults to 100.
     */
    suspend operator fun invoke(
        itemStatus: SharedItemStatus = SharedItemStatus.ACTIVE,
        itemType: SharedItemTypeFilter = SharedItemTypeFilter.ALL,
        nextMarker: String? = null,
        limit: Int = 100
    ): RequestState<GetUserSharedItemsResponse> {
        Timber.d("GetUserSharedItemsUseCase: Fetching shared items (status=$itemStatus, type=$itemType, marker=$nextMarker)")
        return repository.getUserSharedItems(
            itemStatus = itemStatus,
            itemType = itemType,
            nextMarker = nextMarker,
            limit = limit
        )
    }

    /**
     * Returns a plain List<SharedItem> instead of the paged response and takes no marker or limit,
     * so how the full list is gathered is up to getAllUserSharedItems.
     */
    suspend fun getAllItems(
        itemStatus: SharedItemStatus = SharedItemStatus.ACTIVE,
        itemType: SharedItemTypeFilter = SharedItemTypeFilter.ALL
    ): RequestState<List<SharedItem>> {
        Timber.d("GetUserSharedItemsUseCase.getAllItems: Fetching all shared items (status=$itemStatus, type=$itemType)")
        return repository.getAllUserSharedItems(itemStatus, itemType)
    }
}
