package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.data.local.entity.ShareLinkEntity
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkResponse
import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserShareLinksResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserSharedItemsResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemStatus
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.domain.model.SharedItemTypeFilter
import kotlinx.coroutines.flow.Flow

/**
 * Two kinds of key are used here: share links and user shared items use Long ids, while opened
 * shared items are looked up and deleted by their String token. Calls that reach the server return
 * a RequestState, so callers must handle the failure state. Local-only deletes, saves and reads
 * return plain values or Unit, with no RequestState. Observers return Flow directly and may emit
 * again whenever the stored data changes. Paging follows one pattern: pass the nextMarker from the
 * previous response to get the next page. getSharedFilesByLinkId and getSharedFilesByToken default
 * limit to null. The shared-items calls default to ACTIVE status, ALL types and a limit of 100.
 * hasLocalData and hasLocalSharedItemsData are separate checks, one for share links and one for
 * shared items.
 */
interface ShareLinkRepository {

    /**
     * Create a share link for selected files
     * @param fileIds List of file IDs to share
     * @return CreateShareLinkResponse with the shared link details
     */
    suspend fun createShareLink(fileIds: List<Long>): RequestState<CreateShareLinkResponse>

    /**
     * Get all share links created by the current user
     */
    suspend fun getUserShareLinks(): RequestState<GetUserShareLinksResponse>

    /**
     * Observe share links from the local database
     * @return Flow of ShareLinkEntity list
     */
    fun observeUserShareLinks(): Flow<List<ShareLinkEntity>>

    /**
     * Check if local share links data exists in database
     */
    suspend fun hasLocalData(): Boolean

    /**
     * Insert a share link from API response into local database
     */
    suspend fun insertShareLinkFromResponse(response: CreateShareLinkResponse): RequestState<Unit>

    /**
     * Delete a share link locally from cache
     */
    suspend fun deleteShareLinkLocally(linkId: Long)

    /**
     * Sync share links from remote to local database
     */
    suspend fun syncShareLinks(): RequestState<Unit>

    /**
     * Deactivate (delete) a share link
     * @param shareLinkId The ID of the share link to deactivate
     * @return DefaultResponse with success/error details
     */
    suspend fun deactivateShareLink(shareLinkId: Long): RequestState<DefaultResponse>

    /**
     * Get shared files by link ID (owner access)
     * @param shareLinkId The ID of the share link
     * @param nextMarker Pagination marker
     * @param limit Maximum items per page
     * @return GetSharedFilesResponse with file list
     */
    suspend fun getSharedFilesByLinkId(
        shareLinkId: Long,
        nextMarker: String? = null,
        limit: Int? = null
    ): RequestState<GetSharedFilesResponse>

    /**
     * Get files shared via a token (public access)
     * @param token The public share token
     * @param nextMarker Pagination marker
     * @param limit Maximum items per page
     * @return GetSharedFilesResponse with file list
     */
    suspend fun getSharedFilesByToken(
        token: String?,
        nextMarker: String? = null,
        limit: Int? = null
    ): RequestState<GetSharedFilesResponse>

    /**
     * Save an opened shared item to local database
     */
    suspend fun saveOpenedSharedItem(item: OpenedSharedItemEntity)

    /**
     * Observe all opened shared items from local database
     */
    fun observeOpenedSharedItems(): Flow<List<OpenedSharedItemEntity>>

    /**
     * Get all opened shared items (non-flow)
     */
    suspend fun getAllOpenedSharedItems(): List<OpenedSharedItemEntity>

    /**
     * Get count of opened shared items
     */
    fun observeOpenedSharedItemsCount(): Flow<Int>

    /**
     * Delete an opened shared item
     */
    suspend fun deleteOpenedSharedItem(token: String)

    /**
     * Get a single opened shared item by token
     */
    suspend fun getOpenedSharedItemByToken(token: String): OpenedSharedItemEntity?

    /**
     * Get all user shared items, filtered by status and type
     * @param itemStatus The status to filter by
     * @param itemType The type filter
     * @param limit Maximum number of items to retrieve
     * @return RequestState with list of SharedItem domain objects
     */
    suspend fun getAllUserSharedItems(
        itemStatus: SharedItemStatus = SharedItemStatus.ACTIVE,
        itemType: SharedItemTypeFilter = SharedItemTypeFilter.ALL,
        limit: Int = 100
    ): RequestState<List<SharedItem>>

    /**
     * Observe all user shared items from the database as domain objects
     * @return Flow of SharedItem domain objects
     */
    fun observeUserSharedItems(): Flow<List<SharedItem>>

    /**
     * Observe user shared items filtered by type
     * @param type The shared item type to filter by
     * @return Flow of SharedItem domain objects matching the type
     */
    fun observeUserSharedItemsByType(type: SharedItemType): Flow<List<SharedItem>>

    /**
     * Get user shared items from API with pagination
     * @param itemStatus The status to filter by
     * @param itemType The type filter
     * @param nextMarker Pagination marker from previous response
     * @param limit Maximum items per page
     * @return RequestState with GetUserSharedItemsResponse
     */
    suspend fun getUserSharedItems(
        itemStatus: SharedItemStatus = SharedItemStatus.ACTIVE,
        itemType: SharedItemTypeFilter = SharedItemTypeFilter.ALL,
        nextMarker: String? = null,
        limit: Int = 100
    ): RequestState<GetUserSharedItemsResponse>

    /**
     * Insert a shared item from domain model into local database
     * @param item The SharedItem domain object
     * @return RequestState<Unit> for success/failure
     */
    suspend fun insertSharedItemFromDomain(item: SharedItem): RequestState<Unit>

    /**
     * Delete a shared item from local database
     * @param itemId The ID of the item to delete
     */
    suspend fun deleteSharedItemLocally(itemId: Long)

    /**
     * Sync shared items from remote to local database
     * @return RequestState<Unit> for success/failure
     */
    suspend fun syncSharedItems(): RequestState<Unit>

    /**
     * Check if local shared items data exists in database
     */
    suspend fun hasLocalSharedItemsData(): Boolean

}
