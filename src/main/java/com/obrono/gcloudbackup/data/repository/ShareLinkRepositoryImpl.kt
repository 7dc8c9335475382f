/*
 * Keeps the signed-in user's shared items in step between the remote API and the local Room
 * database, and exposes remote share-link calls and the opened-items table. Each network method
 * checks the response's result flag and turns both a false flag and any thrown exception into
 * RequestState.Error, so callers get a value instead of an exception. syncSharedItems fetches
 * every page of active items and then replaces the local table in one transaction. The observe
 * methods return Room-backed flows mapped to domain or legacy types, so the UI updates after a
 * sync or a local insert or delete. Legacy share-link methods call the shared-item code.
 */
package com.obrono.gcloudbackup.data.repository

import androidx.room.withTransaction
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.OpenedSharedItemDao
import com.obrono.gcloudbackup.data.local.dao.SharedItemDao
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.data.local.entity.ShareLinkEntity
import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkRequest
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkResponse
import com.obrono.gcloudbackup.data.remote.dto.DeactivateShareLinkRequest
import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserShareLinksResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserSharedItemsResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemStatus
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.domain.model.SharedItemTypeFilter
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.UserSessionManager
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * Holds no mutable state of its own; all persistent state lives in the DAOs and the preferences
 * written through setPreferenceUseCase. sharedItemDao is internal rather than private, so other
 * code in the module can reach the DAO directly.
 */
class ShareLinkRepositoryImpl @Inject constructor(
    private val api: Apis,
    private val db: AppDatabase,
    internal val sharedItemDao: SharedItemDao,
    private val openedSharedItemDao: OpenedSharedItemDao,
    private val userSessionManager: UserSessionManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) : ShareLinkRepository {
    
    // ========== Legacy ShareLink methods (delegates to SharedItem) ==========
    
    override fun observeUserShareLinks(): Flow<List<ShareLinkEntity>> = flow {
        // The user id is read once, when a collector starts the flow; if the session changes
        // later, that collection keeps observing the old user until it is collected again.
        val currentUserId = userSessionManager.getCurrentUserId()
        Timber.d("ShareLinkRepository: observeUserShareLinks (legacy) - delegating to shared items for userId=$currentUserId")
        
        // Each database emission is converted row by row into the legacy ShareLinkEntity, so
        // legacy screens see the same rows as observeUserSharedItems.
        emitAll(
            sharedItemDao.observeUserSharedItems(currentUserId)
                .map { entities -> entities.map { it.toShareLinkEntity() } }
        )
    }
    
    override suspend fun hasLocalData(): Boolean {
        // No user id is passed here, unlike the observe queries, so the result depends only on
        // what the DAO counts; any count above zero reports that local data exists.
        val count = sharedItemDao.getSharedItemsCount()
        Timber.d("ShareLinkRepository: hasLocalData (legacy) check - count=$count")
        return count > 0
    }
    
    override suspend fun syncShareLinks(): RequestState<Unit> {
        Timber.d("ShareLinkRepository: syncShareLinks (legacy) - delegating to syncSharedItems()")
        // Same result, logging and side effects as calling syncSharedItems directly, including the
        // preference writes and the full table replacement.
        return syncSharedItems()
    }
    
    override suspend fun deleteShareLinkLocally(linkId: Long) {
        Timber.d("ShareLinkRepository: deleteShareLinkLocally (legacy) - delegating to shared items - linkId=$linkId")
        // The legacy link id is used as the shared-item id, so this removes the same row
        // deleteSharedItemLocally would.
        sharedItemDao.deleteSharedItemById(linkId)
    }

    override suspend fun insertShareLinkFromResponse(response: CreateShareLinkResponse): RequestState<Unit> {
        return try {
            val currentUserId = userSessionManager.getCurrentUserId()
            // Arguments are positional, so their order must match the SharedItemEntity
            // constructor. The id, token, creation time and file count come from the create
            // response, the type is SHARE_LINK, and the literals true, 0, null, null and an empty
            // list fill the remaining fields.
            val entity = com.obrono.gcloudbackup.data.local.entity.SharedItemEntity(
                response.id,
                currentUserId,
                SharedItemType.SHARE_LINK.value,
                response.shareToken,
                true,
                response.createdAt,
                response.filesCount,
                0,
                null,
                null,
                emptyList()
            )
            // An upsert, so inserting the same response twice leaves one row rather than failing
            // on a duplicate id.
            sharedItemDao.upsertSharedItem(entity)
            Timber.d("ShareLinkRepository: Inserted new share link into shared_items - id=${response.id}, token=${response.shareToken}")
            RequestState.Success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "ShareLinkRepository: Exception inserting share link from response")
            // A database failure is logged and returned as an error state, so the create call that
            // came before it is not undone here.
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    // ========== New SharedItem methods ==========
    
    override suspend fun deleteSharedItemLocally(itemId: Long) {
        Timber.d("ShareLinkRepository: Deleting shared item locally - itemId=$itemId")
        sharedItemDao.deleteSharedItemById(itemId)
    }

    override suspend fun insertSharedItemFromDomain(item: SharedItem): RequestState<Unit> {
        return try {
            val currentUserId = userSessionManager.getCurrentUserId()
            // The current user id is attached during mapping, so the row shows up in this user's
            // observe queries.
            val entity = com.obrono.gcloudbackup.data.local.entity.SharedItemEntity.fromDomain(item, currentUserId)
            sharedItemDao.upsertSharedItem(entity)
            Timber.d("ShareLinkRepository: Inserted shared item locally - id=${item.id}, type=${item.type}")
            RequestState.Success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "ShareLinkRepository: Exception inserting shared item from domain")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override suspend fun createShareLink(fileIds: List<Long>): RequestState<CreateShareLinkResponse> {
        return try {
            val request = CreateShareLinkRequest(fileIds)
            // Only the server call happens here; nothing is written locally, so callers that want
            // the new link listed right away follow up with insertShareLinkFromResponse.
            val response = api.createShareLink(request)
            
            if (response.result) {
                Timber.d("Successfully created share link for ${fileIds.size} files")
                RequestState.Success(response)
            } else {
                // The server's errorCode is passed both as the code and as the third argument,
                // together with its message, to build the error info.
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                Timber.e("Failed to create share link: ${response.errorCode} - ${response.message}")
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in createShareLink")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override suspend fun getSharedFilesByToken(
        token: String?,
        nextMarker: String?,
        limit: Int?
    ): RequestState<GetSharedFilesResponse> {
        return try {
            // Named arguments leave shareLinkId to the API method's default, so this lookup goes
            // by token alone; a null token is passed through unchanged.
            val response = api.getSharedFiles(
                token = token,
                nextMarker = nextMarker,
                limit = limit
            )
            
            if (response.result) {
                Timber.d("Successfully fetched ${response.files.size} shared files by token")
                RequestState.Success(response)
            } else {
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                Timber.e("Failed to fetch shared files by token: ${response.errorCode} - ${response.message}")
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in getSharedFilesByToken")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override suspend fun getSharedFilesByLinkId(
        shareLinkId: Long,
        nextMarker: String?,
        limit: Int?
    ): RequestState<GetSharedFilesResponse> {
        return try {
            // Mirror of the token lookup: token is omitted and the link id is sent instead, with
            // the same paging arguments.
            val response = api.getSharedFiles(
                nextMarker = nextMarker,
                limit = limit,
                shareLinkId = shareLinkId
            )
            
            if (response.result) {
                Timber.d("Successfully fetched ${response.files.size} shared files by link ID: $shareLinkId")
                RequestState.Success(response)
            } else {
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                Timber.e("Failed to fetch shared files by link ID: ${response.errorCode} - ${response.message}")
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in getSharedFilesByLinkId")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override suspend fun getUserShareLinks(): RequestState<GetUserShareLinksResponse> {
        return try {
            // A single request with no paging parameters; the whole list comes from one response.
            val response = api.getUserShareLinks()
            
            if (response.result) {
                Timber.d("Successfully fetched ${response.shareLinks.size} user share links")
                RequestState.Success(response)
            } else {
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                Timber.e("Failed to fetch user share links: ${response.errorCode} - ${response.message}")
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in getUserShareLinks")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override suspend fun deactivateShareLink(shareLinkId: Long): RequestState<DefaultResponse> {
        return try {
            val request = DeactivateShareLinkRequest(shareLinkId)
            // Only the server is told; the local row stays until a later sync replaces the table
            // or the caller deletes it locally.
            val response = api.deactivateShareLink(request)
            
            if (response.result) {
                Timber.d("Successfully deactivated share link: $shareLinkId")
                RequestState.Success(response)
            } else {
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                Timber.e("Failed to deactivate share link: ${response.errorCode} - ${response.message}")
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in deactivateShareLink")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    // ========== New SharedItems API methods ==========
    
    override suspend fun getUserSharedItems(
        itemStatus: SharedItemStatus,
        itemType: SharedItemTypeFilter,
        nextMarker: String?,
        limit: Int
    ): RequestState<GetUserSharedItemsResponse> {
        return try {
            // Returns one page only; the caller passes the returned nextMarker back in to get the
            // next page. For every page in one call, see getAllUserSharedItems.
            val response = api.getUserSharedItems(
                itemStatus = itemStatus.value,
                itemType = itemType.value,
                nextMarker = nextMarker,
                limit = limit
            )
            
            if (response.result) {
                Timber.d("Successfully fetched ${response.sharedItems.size} shared items (status=$itemStatus, type=$itemType)")
                RequestState.Success(response)
            } else {
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                Timber.e("Failed to fetch shared items: ${response.errorCode} - ${response.message}")
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in getUserSharedItems")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override suspend fun getAllUserSharedItems(
        itemStatus: SharedItemStatus,
        itemType: SharedItemTypeFilter,
        limit: Int
    ): RequestState<List<SharedItem>> {
        // Loops on the server's marker until it is null, empty or "-1". Example: responses with
        // markers "a", "b" and then "-1" make three requests, and page ends at 4, so the log
        // reports 4 - 1 = 3 pages.
        return try {
            val allItems = mutableListOf<SharedItem>()
            var nextMarker: String? = null
            var page = 1
            
            do {
                Timber.d("Fetching shared items page $page with marker=$nextMarker")
                val response = api.getUserSharedItems(
                    itemStatus = itemStatus.value,
                    itemType = itemType.value,
                    nextMarker = nextMarker,
                    limit = limit
                )
                
                // The return leaves the loop and the method at once, discarding the items already
                // collected from earlier pages, so the caller gets either every page or an error.
                if (!response.result) {
                    val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                    Timber.e("Failed to fetch shared items on page $page: ${response.errorCode} - ${response.message}")
                    return RequestState.Error(errorInfo)
                }
                
                // DTOs are mapped to domain items page by page and appended in server order;
                // duplicates across pages are not removed.
                allItems.addAll(response.sharedItems.map { it.toDomain() })
                nextMarker = response.nextMarker
                
                Timber.d("Page $page fetched ${response.sharedItems.size} items, nextMarker=$nextMarker")
                page++
            } while (!nextMarker.isNullOrEmpty() && nextMarker != "-1")
            
            Timber.d("Fetched all ${allItems.size} shared items in ${page - 1} page(s)")
            RequestState.Success(allItems)
        } catch (e: Exception) {
            Timber.e(e, "Exception in getAllUserSharedItems")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    override fun observeUserSharedItems(): Flow<List<SharedItem>> = flow {
        // Same once-per-collection user id read as the legacy observer, but rows map to domain
        // SharedItem.
        val currentUserId = userSessionManager.getCurrentUserId()
        Timber.d("ShareLinkRepository: Observing shared items for userId=$currentUserId")
        
        emitAll(
            sharedItemDao.observeUserSharedItems(currentUserId)
                .map { entities -> entities.map { it.toDomain() } }
        )
    }
    
    override fun observeUserSharedItemsByType(type: SharedItemType): Flow<List<SharedItem>> = flow {
        // The type filter is passed to the DAO as type.value, so filtering happens in the query
        // rather than on the mapped list.
        val currentUserId = userSessionManager.getCurrentUserId()
        Timber.d("ShareLinkRepository: Observing shared items by type=$type for userId=$currentUserId")
        
        emitAll(
            sharedItemDao.observeUserSharedItemsByType(currentUserId, type.value)
                .map { entities -> entities.map { it.toDomain() } }
        )
    }
    
    override suspend fun hasLocalSharedItemsData(): Boolean {
        // Same count as hasLocalData, so the two methods always agree.
        val count = sharedItemDao.getSharedItemsCount()
        Timber.d("ShareLinkRepository: hasLocalSharedItemsData check - count=$count")
        return count > 0
    }
    
    override suspend fun syncSharedItems(): RequestState<Unit> {
        return try {
            // The user id is read once at the start, so every entity written by this sync is
            // tagged with the user who was signed in when it began.
            val currentUserId = userSessionManager.getCurrentUserId()
            Timber.d("ShareLinkRepository: Starting shared items sync for userId=$currentUserId")
            // This preference write happens before any network call, so it takes effect even when
            // a later page fails.
            setPreferenceUseCase("share_links_next_marker", "")
            
            // Fetch all active shared items from server page by page
            val allItems = mutableListOf<SharedItem>()
            // Same paging loop as getAllUserSharedItems, but fixed to active items of all types,
            // 100 per page.
            var nextMarker: String? = null
            var page = 1
            
            do {
                Timber.d("ShareLinkRepository: Fetching shared items page $page with marker=$nextMarker")
                val response = api.getUserSharedItems(
                    itemStatus = SharedItemStatus.ACTIVE.value,
                    itemType = SharedItemTypeFilter.ALL.value,
                    nextMarker = nextMarker,
                    limit = 100
                )

                // Returning here skips the table replacement below, so a failed page leaves the
                // existing local rows untouched.
                if (!response.result) {
                    val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, response.errorCode)
                    Timber.e("ShareLinkRepository: Shared items sync failed on page $page - ${response.errorCode}: ${response.message}")
                    return RequestState.Error(errorInfo)
                }
                
                // Collect items from this page
                allItems.addAll(response.sharedItems.map { it.toDomain() })
                // When the loop ends this is null, empty or "-1", so the value saved after it is
                // "-1" unless the server ended with an empty marker.
                nextMarker = response.nextMarker
                
                Timber.d("ShareLinkRepository: Page $page fetched ${response.sharedItems.size} shared items, nextMarker=$nextMarker")
                page++
            } while (!nextMarker.isNullOrEmpty() && nextMarker != "-1")
            
            // Store the final nextMarker for pagination (default to "-1" if none)
            setPreferenceUseCase("shared_items_next_marker", nextMarker ?: "-1")
            
            // Map to entities
            val entities = allItems.map { 
                // The mapping runs only after every page has arrived, so a mapping exception also
                // leaves the database unchanged and is reported through the catch below.
                com.obrono.gcloudbackup.data.local.entity.SharedItemEntity.fromDomain(it, currentUserId) 
            }
            
            // Replace local DB with fresh data
            db.withTransaction {
                // The transaction makes the DAO's replacement commit as one unit, so Room
                // observers are notified after the commit and never see a half-replaced table.
                sharedItemDao.replaceSharedItems(entities)
            }
            
            // The count comes from the entities list, so it is the number of rows handed to the
            // DAO, with page - 1 as the number of requests made.
            Timber.d("ShareLinkRepository: Synced ${entities.size} shared items to local DB in ${page - 1} page(s)")
            RequestState.Success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "ShareLinkRepository: Exception during shared items sync")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
    
    // ========== Opened Shared Items methods ==========
    
    override fun observeOpenedSharedItems(): Flow<List<OpenedSharedItemEntity>> {
        Timber.d("ShareLinkRepository: Observing opened shared items")
        // Returned directly with no user id filter or mapping, so the list holds whatever rows the
        // DAO's query selects.
        return openedSharedItemDao.observeOpenedSharedItems()
    }
    
    override fun observeOpenedSharedItemsCount(): Flow<Int> {
        Timber.d("ShareLinkRepository: Observing opened shared items count")
        // A separate count flow, so a badge can update without collecting the full list.
        return openedSharedItemDao.observeOpenedSharedItemsCount()
    }
    
    override suspend fun getOpenedSharedItemByToken(token: String): OpenedSharedItemEntity? {
        Timber.d("ShareLinkRepository: Getting opened shared item by token=$token")
        // Null means no opened item is stored for this token.
        return openedSharedItemDao.getByToken(token)
    }
    
    override suspend fun saveOpenedSharedItem(item: OpenedSharedItemEntity) {
        Timber.d("ShareLinkRepository: Saving opened shared item - token=${item.shareToken}, type=${item.type}")
        // An upsert, so saving an item that is already stored updates it instead of failing.
        openedSharedItemDao.upsertOpenedSharedItem(item)
    }
    
    override suspend fun deleteOpenedSharedItem(token: String) {
        Timber.d("ShareLinkRepository: Deleting opened shared item - token=$token")
        // Deletes by token, the same key used by getOpenedSharedItemByToken.
        openedSharedItemDao.deleteByToken(token)
    }
    
    override suspend fun getAllOpenedSharedItems(): List<OpenedSharedItemEntity> {
        Timber.d("ShareLinkRepository: Getting all opened shared items for refresh")
        // A one-time snapshot rather than a flow, for code that needs to walk every opened item
        // once.
        return openedSharedItemDao.getAllOpenedItems()
    }
}
