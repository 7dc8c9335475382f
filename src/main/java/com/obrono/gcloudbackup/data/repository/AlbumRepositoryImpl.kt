/*
 * Implements the album repository on top of a remote album API and local tables for albums, album
 * items, album changes and user files. Most operations that change an album return cold flows.
 * Each emits Loading, calls the server, writes the server's answer into the local tables, records
 * a change row through trackAlbumChange, and ends with Success or an Error message built by
 * AlbumsErrorMapper. The sync methods page through server lists using markers kept in preferences,
 * and they run only once the saved sync sorting field equals BY_ID. Most other helpers wrap one
 * DAO call, log any failure and return an empty, zero, false or null fallback instead of throwing.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumFileWithDate
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.AlbumStatistics
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AlbumAction
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.repository.syncAlbumItems as syncAlbumItemsFlow
import com.obrono.gcloudbackup.data.remote.dto.album.AddItemsToAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.AlbumChangeDto
import com.obrono.gcloudbackup.data.remote.dto.album.AlbumDto
import com.obrono.gcloudbackup.data.remote.dto.album.CreateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.DeleteAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.RemoveItemsFromAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.ShareAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.UpdateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.toChangeEntityList
import com.obrono.gcloudbackup.data.remote.dto.album.toEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedAlbumDetails
import com.obrono.gcloudbackup.domain.model.SortingFieldType
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.ShareResult
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.UserSessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.OffsetDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import retrofit2.HttpException
import timber.log.Timber

/**
 * Hilt builds this class with the application context, which AlbumsErrorMapper uses to build error
 * messages. The context, the DAOs and the API are internal rather than private, so other code in
 * the same module that holds this instance can reach them.
 */
class AlbumRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val albumDao: AlbumDao,
    internal val albumItemDao: AlbumItemDao,
    private val albumChangeDao: AlbumChangeDao,
    internal val userFileDao: UserFileDao,
    internal val api: Apis,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userSessionManager: UserSessionManager
) : AlbumRepository {

    /**
     * Nothing runs until the flow is collected, and each collection sends a new create request.
     * The server's album is stored, its initial files are mirrored as album items, and a CREATED
     * change is recorded, in that order.
     */
    override fun createAlbum(
        name: String,
        description: String,
        fileIds: List<Long>,
        coverFileId: Long?
    ): Flow<RequestState<AlbumEntity>> = flow {
        emit(RequestState.Loading)
        try {
            val userId = userSessionManager.getCurrentUserId()
            val deviceId = userSessionManager.getCurrentDeviceId()
            val createRequest = CreateAlbumRequest(
                name = name,
                description = description,
                fileIds = fileIds,
                coverFileId = coverFileId
            )
            val albumDto = api.createAlbum(createRequest)
            // userId and deviceId are overwritten with the current session's values, whatever
            // toEntity produced, so the row carries the owner and device that created it.
            val album = albumDto.toEntity().copy(userId = userId, deviceId = deviceId)
            albumDao.insertAlbum(album)

            // Mirror initial items locally
            if (fileIds.isNotEmpty()) {
                // One timestamp is taken before mapping, so all initial items share the same
                // addedDate. With fileIds [7, 9], two rows are written, both with album.id and
                // that time. An empty list skips the insert entirely.
                val now = System.currentTimeMillis()
                val albumItems = fileIds.map { fileId ->
                    com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity(
                        albumId = album.id,
                        fileId = fileId,
                        addedDate = now
                    )
                }
                albumItemDao.insertAlbumItems(albumItems)
            }

            // Track album change
            trackAlbumChange(album.id, userId, com.obrono.gcloudbackup.data.local.entity.AlbumAction.CREATED.value)

            Timber.d("Album created successfully: id=${album.id}, name=${album.name}")
            emit(RequestState.Success(album))
        } catch (e: Exception) {
            // Any failure, from the session lookup through the local writes, ends in a single
            // Error state. It is mapped with the CREATE operation so the message fits album
            // creation.
            Timber.e(e, "Failed to create album")
            emit(RequestState.Error(AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.CREATE)))
        }
    }

    override fun updateAlbum(
        albumId: Long,
        name: String?,
        description: String?,
        coverFileId: Long?
    ): Flow<RequestState<AlbumEntity>> = flow {
        emit(RequestState.Loading)
        // The local album must exist first. A missing row throws before any network call and
        // surfaces as an Error, so an album that was never stored locally cannot be updated
        // through here. Null name, description or coverFileId values are passed as null in the
        // request.
        try {
            // Get existing album to preserve userId and deviceId
            val existingAlbum = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            val updateRequest = UpdateAlbumRequest(
                albumId = albumId,
                name = name,
                description = description,
                coverFileId = coverFileId
            )

            val albumDto = api.updateAlbum(updateRequest)
            // The server's reply supplies the album fields, but owner and device come from the row
            // read above. The row therefore keeps its stored device id rather than the current
            // session's.
            val album = albumDto.toEntity().copy(
                userId = existingAlbum.userId,
                deviceId = existingAlbum.deviceId
            )
            albumDao.insertAlbum(album)

            // Track album change
            trackAlbumChange(albumId, existingAlbum.userId, com.obrono.gcloudbackup.data.local.entity.AlbumAction.MODIFIED.value)

            Timber.d("Album updated successfully: id=$albumId")
            emit(RequestState.Success(album))
        } catch (e: Exception) {
            Timber.e(e, "Failed to update album")
            emit(RequestState.Error(AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.UPDATE)))
        }
    }


    // ========== DELETE OPERATION ==========

    override fun deleteAlbum(albumId: Long): Flow<RequestState<Boolean>> = flow {
        // The local row is read before the server call because albumDao.deleteAlbum removes it,
        // and its userId is needed for the DELETED change. If the album was never stored locally,
        // both deletes still run but no change is recorded. A server failure throws before the
        // local delete, so the row stays.
        emit(RequestState.Loading)

        try {
            // Get album before deletion for tracking
            val album = albumDao.getAlbumById(albumId)

            // Delete from API
            api.deleteAlbum(DeleteAlbumRequest(albumId))

            // Delete locally
            albumDao.deleteAlbum(albumId)

            // Track deletion
            album?.let {
                trackAlbumChange(albumId, it.userId, AlbumAction.DELETED.value)
            }

            Timber.d("Album deleted successfully: id=$albumId")
            emit(RequestState.Success(true))

        } catch (e: Exception) {
            Timber.e(e, "Failed to delete album")
            val message = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.DELETE)
            emit(RequestState.Error(message))
        }
    }

    // ========== HELPER OPERATIONS ==========

    override suspend fun getAlbumById(albumId: Long): AlbumEntity? {
        // Returns null both when no row matches and when the query throws, so callers cannot tell
        // the two apart.
        return try {
            albumDao.getAlbumById(albumId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get album by ID")
            null
        }
    }

    override fun observeAlbum(albumId: Long): Flow<AlbumEntity?> {
        return albumDao.getAlbumByIdFlow(albumId)
    }

    override suspend fun getFileById(fileId: Long): UserFileEntity? {
        return try {
            userFileDao.getFileById(fileId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get file by ID")
            null
        }
    }

    override suspend fun getFilesByIds(fileIds: List<Long>): List<UserFileEntity> {
        return try {
            // An empty id list returns at once, so the DAO is never called with an empty list.
            if (fileIds.isEmpty()) return emptyList()
            userFileDao.getFilesByIds(fileIds)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get files by IDs")
            emptyList()
        }
    }

    override fun observeUserAlbums(userId: Int): Flow<List<AlbumEntity>> {
        return albumDao.getUserAlbumsFlow(userId)
    }

    override suspend fun getUserAlbumsPaginated(
        userId: Int,
        page: Int,
        pageSize: Int
    ): List<AlbumEntity> {
        return try {
            // Pages are zero-based. Page 2 with pageSize 50 gives offset 100, so the DAO skips the
            // first 100 albums in its own order.
            val offset = page * pageSize
            albumDao.getUserAlbumsPaginated(userId, pageSize, offset)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get paginated albums")
            emptyList()
        }
    }


    /**
     * These are the preference keys for the album paging marker and for the sync sorting field.
     * MARKER_RESET_VALUE is the default read when no marker is saved; the takeIf in syncUserAlbums
     * turns that default into null.
     */
    companion object {
        private const val ALBUMS_NEXT_MARKER_KEY = "albums_next_marker"
        private const val SYNC_SORTING_FIELD = "sync_sorting_field"
        private const val MARKER_RESET_VALUE = ""
    }

    /**
     * Sync user albums from server to local database
     * Only syncs after initial file sync is completed (sync mode = BY_ID)
     */
    override fun syncUserAlbums(): Flow<RequestState<List<AlbumEntity>>> = flow {
        // Checks the sync gate, pages through all albums from the saved marker, and clears cover
        // ids that point at files missing locally. It then stores the albums and, only when the
        // run started from the first page, removes local albums the server no longer lists. When
        // the gate is closed it emits Success with an empty list rather than Error, so callers see
        // a finished sync that changed nothing.
        emit(RequestState.Loading)

        try {
            // Check if initial file sync is completed
            // Albums should only be synced AFTER files are synced and available in database
            // to ensure cover files can be properly linked
            val sortingField = getPreferenceUseCase(
                key = SYNC_SORTING_FIELD,
                defaultValue = SortingFieldType.BY_DATE.value
            ).first()

            // The gate opens only when the stored field equals BY_ID exactly. With nothing stored,
            // the default BY_DATE keeps it closed.
            val isFileSyncCompleted = sortingField == SortingFieldType.BY_ID.value

            if (!isFileSyncCompleted) {
                Timber.w("syncUserAlbums - BLOCKED: Initial file sync not completed yet (sortingField=$sortingField). Albums cannot be synced until files are available in database.")
                emit(RequestState.Success(emptyList()))
                return@flow
            }

            Timber.d("syncUserAlbums - Initial file sync completed, proceeding with album sync")

            val currentUserId = userSessionManager.getCurrentUserId()
            val currentDeviceId = userSessionManager.getCurrentDeviceId()

            Timber.d("syncUserAlbums - Starting sync for user $currentUserId")
            Timber.d("syncUserAlbums - Current device ID: $currentDeviceId")

            val allAlbums = mutableListOf<AlbumDto>()

            // A saved marker makes this run resume from that page. A saved value that is empty
            // becomes null, which asks the server for the first page.
            var nextMarker: String? = getPreferenceUseCase(
                key = ALBUMS_NEXT_MARKER_KEY,
                defaultValue = MARKER_RESET_VALUE
            ).first().takeIf { it.isNotEmpty() }

            Timber.d("syncUserAlbums - Starting with marker: ${nextMarker ?: "null (fresh start)"}")

            // Last usable marker a page was requested with; saved for the next cycle
            var lastValidMarker: String? = nextMarker
            // Whether this run began at the first page later decides whether stale local albums
            // may be deleted. A run that resumed from a marker has seen only part of the server's
            // list.
            val startedFresh = nextMarker == null

            // Paging trace from a fresh start: the first request uses null, so lastValidMarker
            // stays null, and the reply's marker "m1" is saved. The second request uses "m1",
            // which becomes lastValidMarker. If that reply's marker is "-1" or null, the loop ends
            // and "m1" is saved after it, so the next cycle re-requests that last page instead of
            // the first.
            do {
                val response = api.getUserAlbums(nextMarker = nextMarker, limit = 1000)
                allAlbums.addAll(response.albums)
                // Only the marker just used for a request is remembered. Null, empty and "-1"
                // never are, so the value saved after the loop names a page this run actually
                // requested.
                if (!nextMarker.isNullOrEmpty() && nextMarker != "-1") {
                    lastValidMarker = nextMarker
                }
                nextMarker = response.nextMarker
                Timber.d("syncUserAlbums - Fetched ${response.albums.size} albums, nextMarker: $nextMarker")

                // Saving the next marker after each page means that if a later page fails, the
                // marker of the first unfetched page is left stored and the next run resumes
                // there. The albums already collected in memory are not written, because the
                // exception skips the insert.
                if (nextMarker != null && nextMarker != "-1") {
                    setPreferenceUseCase(ALBUMS_NEXT_MARKER_KEY, nextMarker)
                }

            } while (nextMarker != null && nextMarker != "-1")

            // If a fresh run gets everything in one page, lastValidMarker is still null and
            // nothing is written here. The stored marker then stays empty, and the next run starts
            // fresh again.
            if (!lastValidMarker.isNullOrEmpty()) {
                setPreferenceUseCase(ALBUMS_NEXT_MARKER_KEY, lastValidMarker)
            }
            Timber.d("syncUserAlbums - Sync complete, saved marker for next cycle: $lastValidMarker")

            // Save albums with deviceId and validate cover_file_id references
            // Check which cover files actually exist in database
            val coverFileIds = allAlbums.mapNotNull { it.coverFileId }.distinct()
            // All cover ids are checked in one DAO call over the distinct ids. Example: covers 10,
            // 10 and 20, with only file 10 stored locally, give the query [10, 20] and the set
            // {10}. The album whose cover is 20 then gets a null cover, and invalidCoverFileCount
            // becomes 1.
            val existingCoverFiles = if (coverFileIds.isNotEmpty()) {
                userFileDao.getExistingFileIds(coverFileIds).toSet()
            } else {
                emptySet()
            }

            Timber.d("syncUserAlbums - Checking ${coverFileIds.size} cover files, ${existingCoverFiles.size} exist in database")

            var invalidCoverFileCount = 0
            // Every album is stamped with the current session's user and device, whatever the
            // server sent, and is given the validated cover in place of the server's.
            val albumEntities = allAlbums.map { albumDto ->
                val validCoverFileId = albumDto.coverFileId?.takeIf { existingCoverFiles.contains(it) }
                if (albumDto.coverFileId != null && validCoverFileId == null) {
                    invalidCoverFileCount++
                }
                albumDto.toEntity().copy(
                    userId = currentUserId,
                    deviceId = currentDeviceId,
                    coverFileId = validCoverFileId
                )
            }

            if (invalidCoverFileCount > 0) {
                Timber.w("syncUserAlbums - $invalidCoverFileCount albums had cover files not in database, set to null")
            }

            if (albumEntities.isNotEmpty()) {
                albumDao.insertAlbums(albumEntities)
            }

            // Delete albums that no longer exist on server
            val albumIds = albumEntities.map { it.id }
            // Deletion needs the full server list, and only a run that started at the first page
            // has it. If albums came back, local albums of this user whose ids are absent are
            // removed. If none came back, all of the user's local albums are removed. Runs that
            // resumed from a marker delete nothing.
            if (!startedFresh) {
                Timber.d("syncUserAlbums - Started from a saved marker, keeping local albums")
            } else if (albumIds.isEmpty()) {
                // No albums from server - delete all local albums for this user
                albumDao.deleteUserAlbums(userId = currentUserId)
            } else {
                albumDao.deleteUserAlbumsNotIn(
                    userId = currentUserId,
                    keepIds = albumIds
                )
            }

            Timber.d("Synced ${albumEntities.size} albums from server")
            emit(RequestState.Success(albumEntities))

        } catch (e: Exception) {
            Timber.e(e, "Failed to sync user albums")
            emit(RequestState.Error(AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.SYNC)))
        }
    }


    /**
     * Refreshes one album from its server details and stamps the session's user and device ids. It
     * keeps the cover only if that file exists locally, the same check syncUserAlbums makes. No
     * sync gate is checked here, so it runs whatever the state of the file sync.
     */
    override fun syncSingleAlbum(albumId: Long): Flow<RequestState<AlbumEntity>> = flow {
        emit(RequestState.Loading)
        try {
            val userId = userSessionManager.getCurrentUserId()
            val deviceId = userSessionManager.getCurrentDeviceId()

            val detailsDto = api.getAlbumDetails(albumId)
            
            // Check if coverFileId exists in database before using it
            val validatedCoverFileId = detailsDto.coverFileId?.let { coverFileId ->
                val existingIds = userFileDao.getExistingFileIds(listOf(coverFileId))
                // getExistingFileIds gets a one-element list, so the result holds the cover id
                // when that file is stored and is empty otherwise.
                if (existingIds.toSet().contains(coverFileId)) {
                    coverFileId
                } else {
                    Timber.w("syncSingleAlbum - Album $albumId: coverFileId $coverFileId not in database, setting to null")
                    null
                }
            }

            val albumEntity = detailsDto.toEntity().copy(
                userId = userId,
                deviceId = deviceId,
                coverFileId = validatedCoverFileId
            )

            albumDao.insertAlbum(albumEntity)
            Timber.d("syncSingleAlbum: Synced album $albumId from server")
            emit(RequestState.Success(albumEntity))
        } catch (e: Exception) {
            Timber.e(e, "Failed to sync single album $albumId")
            val errorMessage = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.SYNC)
            emit(RequestState.Error(errorMessage))
        }
    }

    override suspend fun getAlbumByShareToken(shareToken: String): SharedAlbumDetails? {
        // Fetches a shared album's details by token. A local row with the same token is returned
        // in place of the fetched one, but ownerName always comes from the server reply. The
        // fetched entity only gets the current device id and is never stored. HTTP errors are
        // rethrown with their status for the caller; any other failure is logged and becomes null.
        return try {
            val albumDetailsDto = api.getAlbumDetails(token = shareToken)
            
            val deviceId = userSessionManager.getCurrentDeviceId()
            val albumEntity = albumDetailsDto.toEntity().copy(deviceId = deviceId)
            
            val existingAlbum: AlbumEntity? = albumDao.getAlbumByShareToken(shareToken)
            val localAlbum: AlbumEntity = existingAlbum ?: albumEntity
                    
            Timber.d("Fetched album by share token: id=${albumEntity.id}")
            
            SharedAlbumDetails(
                album = localAlbum,
                ownerName = albumDetailsDto.ownerName
            )
        } catch (e: HttpException) {
            Timber.e(e, "HTTP error when getting album by share token: ${e.code()} ${e.message()}")
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Failed to get album by share token")
            null
        }
    }

    /**
     * Matching is left entirely to the DAO query over this user's local albums. An error gives an
     * empty list, which looks the same as no matches.
     */
    override suspend fun searchAlbums(userId: Int, query: String, limit: Int): List<AlbumEntity> {
        return try {
            albumDao.searchAlbumsByName(userId, query, limit)
        } catch (e: Exception) {
            Timber.e(e, "Failed to search albums")
            emptyList()
        }
    }


    override fun addFilesToAlbum(
        albumId: Long,
        fileIds: List<Long>,
        coverFileId: Long?
    ): Flow<RequestState<AddItemsResult>> = flow {
        emit(RequestState.Loading)

        // The steps run in order. The local album must exist, then the server adds the files, then
        // the album's details are fetched again. This lets the local cover, counts and modified
        // time follow the server even when every file was skipped.
        try {
            // Get album details (for user ID and name)
            val album = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            // Call API
            val request = AddItemsToAlbumRequest(
                albumId = albumId,
                fileIds = fileIds,
                coverFileId = coverFileId
            )
            val response = api.addItemsToAlbum(request)

            // Fetch backend album details to get updated metadata (cover, counts, timestamp)
            val albumDetailsDto = api.getAlbumDetails(albumId)

            // Parse new timestamp for cache update
            val newLastModified = DateTimeHelper.parseISODateTime(albumDetailsDto.lastModifiedDate) ?: -1L

            // Update local cache with backend's cover and counts, even if no items get inserted
            albumDao.updateAlbumCover(albumId, albumDetailsDto.coverFileId, newLastModified)
            // newLastModified falls back to -1 when parseISODateTime yields null, and that same
            // value goes to both the cover update and the counts update.
            albumDao.updateAlbumCounts(
                albumId = albumId,
                photosCount = albumDetailsDto.photosCount,
                videosCount = albumDetailsDto.videosCount,
                totalSize = albumDetailsDto.totalSize,
                lastModified = newLastModified
            )

            // Insert album_items records
            val now = System.currentTimeMillis()
            // Only ids the server reports as added become album items, all sharing one addedDate.
            // Ids in skippedItems get no local row from this call.
            val albumItems = response.addedItems.map { fileId ->
                AlbumItemEntity(
                    albumId = albumId,
                    fileId = fileId,
                    addedDate = now
                )
            }
            if (albumItems.isNotEmpty()) {
                albumItemDao.insertAlbumItems(albumItems)
            }

            // Track as ITEM_ADDED action
            if (response.addedCount > 0) {
                // The change is recorded from the server's addedCount. A request where every file
                // was skipped still refreshes the cache but records no ITEM_ADDED change.
                trackAlbumChange(
                    albumId = albumId,
                    userId = album.userId,
                    action = AlbumAction.ITEM_ADDED.value
                )
            }

            // albumName comes from the local row read at the start, not from the refreshed server
            // details.
            val result = AddItemsResult(
                addedCount = response.addedCount,
                skippedCount = response.skippedCount,
                addedItems = response.addedItems,
                skippedItems = response.skippedItems,
                albumId = albumId,
                albumName = album.name
            )

            Timber.d("Added ${response.addedCount} files to album $albumId, skipped ${response.skippedCount}, updated cover to ${albumDetailsDto.coverFileId}")
            emit(RequestState.Success(result))

        } catch (e: Exception) {
            Timber.e(e, "Failed to add files to album")
            val errorMessage = AlbumsErrorMapper.mapError(
                context,
                e,
                AlbumsErrorMapper.Operation.ADD_ITEMS
            )
            emit(RequestState.Error(errorMessage))
        }
    }


    override fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>): Flow<RequestState<Int>> = flow {
        emit(RequestState.Loading)
        try {
            // Follows the same steps as addFilesToAlbum. The local album must exist, the server
            // removes the files, and the refreshed details rewrite the cached cover, counts and
            // modified time. The time falls back to -1 when the date does not parse.
            val album = albumDao.getAlbumById(albumId) ?: throw IllegalArgumentException("Album not found")

            // Remove items via API
            val request = RemoveItemsFromAlbumRequest(
                albumId = albumId,
                fileIds = fileIds
            )
            api.removeItemsFromAlbum(request)

            // Fetch updated album details to get new cover and last modified date
            val albumDetails = api.getAlbumDetails(
                albumId = albumId
            )

            // Convert last modified date string to timestamp
            val timestamp = DateTimeHelper.parseISODateTime(albumDetails.lastModifiedDate) ?: -1L

            Timber.d("Parsed lastModified date: ${albumDetails.lastModifiedDate} to $timestamp")
            albumDao.updateAlbumCover(albumId, albumDetails.coverFileId, timestamp)

            // Update cached album counts
            albumDao.updateAlbumCounts(
                albumId = albumId,
                photosCount = albumDetails.photosCount,
                videosCount = albumDetails.videosCount,
                totalSize = albumDetails.totalSize,
                lastModified = timestamp
            )

            // Also update local database
            val removed = albumItemDao.removeFilesFromAlbum(albumId, fileIds)
            // The local delete uses the requested ids, so the emitted count is how many of them
            // this device had stored. With ids [3, 4] and only 3 stored, it is 1. ITEM_REMOVED is
            // recorded only when that count is above zero, even if the server removed files.
            if (removed > 0) {
                trackAlbumChange(albumId, album.userId, AlbumAction.ITEM_REMOVED.value)
            }

            Timber.d("Removed $removed files from album $albumId, updated cover to ${albumDetails.coverFileId}")
            emit(RequestState.Success(removed))
        } catch (e: Exception) {
            Timber.e(e, "Failed to remove files from album")
            val errorMessage = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.REMOVE_ITEMS)
            emit(RequestState.Error(errorMessage))
        }
    }

    override suspend fun getAlbumFiles(albumId: Long, page: Int, pageSize: Int): List<UserFileEntity> {
        return try {
            // Uses the same zero-based paging as the albums: page 1 with pageSize 30 skips the
            // first 30 files.
            albumItemDao.getAlbumFilesPaginated(albumId, pageSize, page * pageSize)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get album files")
            emptyList()
        }
    }

    override fun observeAlbumFiles(albumId: Long): Flow<List<UserFileEntity>> {
        return albumItemDao.getAlbumFilesFlow(albumId)
    }

    override fun observeAlbumFilesWithAddedDate(albumId: Long): Flow<List<AlbumFileItem>> {
        // The DAO's joined rows and this repository are passed to
        // ObserveAlbumFilesWithAddedDateFlow, which supplies the AlbumFileItem list. The internal
        // toAlbumFileItem below exposes the private row mapping to code in the same module.
        val flow: Flow<List<AlbumFileWithDate>> = albumItemDao.observeAlbumFilesWithAddedDate(albumId)
        return ObserveAlbumFilesWithAddedDateFlow(flow, this)
    }

    override fun syncAlbumItems(albumId: Long): Flow<RequestState<List<UserFileEntity>>> = flow {
        // The alias on the import matters here. Inside this class, a plain syncAlbumItems(albumId)
        // call would resolve to this member and call itself. The aliased name reaches the
        // package-level function instead, and its states are re-emitted unchanged.
        emitAll(syncAlbumItemsFlow(albumId))
    }


    /**
     * Load album items using a share token, following page markers until all pages are read.
     */
    override fun loadAlbumItemsWithToken(token: String): Flow<RequestState<List<AlbumFileItem>>> = flow {
        // Reads a shared album's items page by page, up to 1000 per page, using the token. It
        // builds AlbumFileItem objects in memory and stores nothing locally. The loop ends only
        // when the reply's nextMarker is null, and no progress is saved, so each collection starts
        // from the first page.
        emit(RequestState.Loading)

        try {
            Timber.d("loadAlbumItemsWithToken - Loading album items with share token")

            val allItems = mutableListOf<AlbumFileItem>()
            var nextMarker: String? = null

            do {
                val response = api.getAlbumItems(
                    token = token,
                    nextMarker = nextMarker,
                    limit = 1000
                )

                if (response.items.isNotEmpty()) {
                    val items = response.items.map { item ->
                        try {
                            // addedDate is parsed as an ISO-8601 timestamp with an offset and
                            // converted to epoch milliseconds. If parsing fails for one item, that
                            // item alone gets the current time and the rest of the page continues.
                            val addedDate = OffsetDateTime.parse(item.addedDate)
                                .toInstant()
                                .toEpochMilli()
                            AlbumFileItem(
                                file = mapAlbumItemToUserFileEntity(item),
                                addedDate = addedDate
                            )
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to parse addedDate for item ${item.id}")
                            AlbumFileItem(
                                file = mapAlbumItemToUserFileEntity(item),
                                addedDate = System.currentTimeMillis()
                            )
                        }
                    }
                    allItems.addAll(items)
                }
                nextMarker = response.nextMarker
            } while (nextMarker != null)

            Timber.d("loadAlbumItemsWithToken - Loaded ${allItems.size} items")
            emit(RequestState.Success(allItems))
        } catch (e: Exception) {
            Timber.e(e, "Failed to load album items with token")
            val errorMessage = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.GET_ITEMS)
            emit(RequestState.Error(errorMessage))
        }
    }

    /**
     * Maps an album item DTO from the network response to a UserFileEntity.
     */
    internal fun mapAlbumItemToUserFileEntity(
        item: com.obrono.gcloudbackup.data.remote.dto.album.AlbumFileItem
    ): com.obrono.gcloudbackup.data.local.entity.UserFileEntity {
        // Builds a local file row from a shared item. filePath is lowercased, and parentPath drops
        // its last slash-separated segment: "a/b/c" becomes "a/b", and a value without a slash is
        // kept whole. The boolean favourite becomes 1 or 0, flag fills both fileFlags and flag,
        // and isUploaded is always true. Metadata fields are null when the item has no metadata.
        return com.obrono.gcloudbackup.data.local.entity.UserFileEntity(
            id = item.id,
            size = item.size,
            type = item.type,
            name = item.name,
            deviceID = item.deviceID,
            devicePath = item.devicePath,
            extension = item.extension,
            fileFlags = item.flag,
            filePath = item.filePath.lowercase(),
            flag = item.flag,
            parentPath = item.parentPath.substringBeforeLast("/"),
            s3Key = item.s3Key,
            userBackupPath = item.userBackupPath,
            userID = item.userID,
            fileType = item.fileType,
            smallThumb = item.smallThumb,
            largeThumb = item.largeThumb,
            creationDate = item.createDate,
            videoThumb = item.videoThumb,
            isColdStorage = item.isColdStorage,
            isFavourite = if (item.isFavorite) 1 else 0,
            modificationDate = item.modificationDate,
            isUploaded = true,
            width = item.metadata?.width,
            height = item.metadata?.height,
            make = item.metadata?.make,
            model = item.metadata?.model,
            dateTaken = item.metadata?.dateTaken,
            gpsLatitude = item.metadata?.latitude,
            gpsLongitude = item.metadata?.longitude,
            location = item.metadata?.locationName
        )
    }

    // ============ HELPER METHODS ============

    internal fun toAlbumFileItem(file: AlbumFileWithDate): AlbumFileItem = file.toAlbumFileItem()

    /**
     * Copies each column of the joined row one to one into a UserFileEntity and keeps the join's
     * addedDate. UserFileEntity parameters not passed here, such as width, height and location,
     * keep their defaults.
     */
    private fun AlbumFileWithDate.toAlbumFileItem(): AlbumFileItem {
        return AlbumFileItem(
            file = com.obrono.gcloudbackup.data.local.entity.UserFileEntity(
                id = this.id,
                userID = this.userID,
                deviceID = this.deviceID,
                name = this.name,
                parentPath = this.parentPath,
                devicePath = this.devicePath,
                size = this.size,
                type = this.type,
                fileType = this.fileType,
                fileFlags = this.fileFlags,
                s3Key = this.s3Key,
                filePath = this.filePath,
                userBackupPath = this.userBackupPath,
                localFilePath = this.localFilePath,
                extension = this.extension,
                flag = this.flag,
                creationDate = this.creationDate,
                formattedCreationDate = this.formattedCreationDate,
                modificationDate = this.modificationDate,
                formattedModificationDate = this.formattedModificationDate,
                year = this.year,
                month = this.month,
                day = this.day,
                smallThumb = this.smallThumb,
                largeThumb = this.largeThumb,
                videoThumb = this.videoThumb,
                isColdStorage = this.isColdStorage,
                isFavourite = this.isFavourite,
                isUploaded = this.isUploaded,
                lastUploadedChunkIndex = this.lastUploadedChunkIndex,
                contentUri = this.contentUri,
                isDeleted = this.isDeleted
            ),
            addedDate = this.addedDate
        )
    }

    /**
     * Check if a file is in a specific album.
     */
    override suspend fun isFileInAlbum(albumId: Long, fileId: Long): Boolean {
        // A failed query reads as false, the same answer as a file that is not in the album.
        return try {
            albumItemDao.isFileInAlbum(albumId, fileId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to check if file is in album")
            false
        }
    }

    /**
     * Get all albums that contain a specific file.
     */
    override suspend fun getAlbumsContainingFile(fileId: Long): List<AlbumEntity> {
        // An error gives an empty list, the same answer as a file that is in no album.
        return try {
            albumDao.getAlbumsContainingFile(fileId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get albums containing file")
            emptyList()
        }
    }

    /**
     * Calculate album statistics for an album.
     */
    override suspend fun calculateAlbumStatistics(albumId: Long): AlbumStatistics {
        // On error every statistic is zero, the same as an empty album. The four values follow the
        // constructor order of AlbumStatistics.
        return try {
            albumItemDao.getAlbumStatistics(albumId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to calculate album statistics")
            AlbumStatistics(0, 0, 0, 0L)
        }
    }


    /**
     * Refresh album counts from the album's media items
     */
    override suspend fun refreshAlbumCounts(albumId: Long) {
        // Recomputes counts from the local album items rather than from the server, and stamps
        // lastModified with the device clock. Errors are logged and swallowed, so callers get no
        // signal when the counts were not refreshed.
        try {
            val stats = albumItemDao.getAlbumStatistics(albumId)
            val now = System.currentTimeMillis()

            albumDao.updateAlbumCounts(
                albumId = albumId,
                photosCount = stats.photosCount,
                videosCount = stats.videosCount,
                totalSize = stats.totalSize,
                lastModified = now
            )

            Timber.d("Album $albumId counts updated: ${stats.photosCount} photos, ${stats.videosCount} videos, ${stats.totalSize} bytes")
        } catch (e: Exception) {
            Timber.e(e, "Failed to refresh album counts")
        }
    }

    /**
     * Turns sharing on or off on the server, writes the server's isShared, token and creation time
     * locally, and returns the server's reply as a ShareResult. The recorded change is SHARED or
     * UNSHARED according to the requested flag, not according to response.isShared.
     */
    override fun setAlbumSharing(
        albumId: Long,
        enableSharing: Boolean
    ): Flow<RequestState<ShareResult>> = flow {
        emit(RequestState.Loading)
        try {
            val album = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            val request = ShareAlbumRequest(
                albumId = albumId,
                enableSharing = enableSharing
            )

            val response = api.shareAlbum(request)

            // Update local database with server response
            val serverCreatedAt = response.createdAt?.let {
                DateTimeHelper.parseISODateTime(it)
            }
            // lastModified uses the device clock, while shareCreatedAt is the server's time.
            // shareCreatedAt is null when the reply has no createdAt or parseISODateTime returns
            // null.
            val now = System.currentTimeMillis()
            albumDao.updateAlbumSharing(
                albumId = albumId,
                isShared = response.isShared,
                shareToken = response.shareToken,
                shareCreatedAt = serverCreatedAt,
                lastModified = now
            )

            // Track the change
            trackAlbumChange(albumId, album.userId, if (enableSharing) AlbumAction.SHARED.value else AlbumAction.UNSHARED.value)

            val result = ShareResult(
                success = response.success,
                isShared = response.isShared,
                shareToken = response.shareToken,
                albumName = response.albumName,
                message = response.message,
                createdAt = serverCreatedAt
            )

            Timber.d("Album sharing ${if (enableSharing) "enabled" else "disabled"}: id=$albumId")
            emit(RequestState.Success(result))
        } catch (e: Exception) {
            Timber.e(e, "Failed to update album sharing")
            val error = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.SHARE)
            emit(RequestState.Error(error))
        }
    }

    /**
     * Observe the shared albums of a user
     *
     * @param userId User ID to filter albums
     * @return Flow of list of shared albums
     */
    override fun observeSharedAlbums(userId: Int): Flow<List<AlbumEntity>> {
        // The flow comes straight from the DAO, with no error handling, and the shared-only filter
        // lives in its query.
        return albumDao.getSharedAlbumsFlow(userId)
    }

    /**
     * Share or unshare an album on the server and store the result locally
     * Returns the updated album entity on success
     */
    override fun shareAlbum(
        albumId: Long,
        enableSharing: Boolean
    ): Flow<RequestState<AlbumEntity>> = flow {
        // Makes the same server call and local writes as setAlbumSharing, but emits no Loading
        // state and returns the local row re-read after the update. If that re-read finds no row
        // it throws IllegalStateException, which, like every other failure here, becomes an Error
        // mapped with SHARE.
        try {
            val album = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            val request = ShareAlbumRequest(
                albumId = albumId,
                enableSharing = enableSharing
            )

            val response = api.shareAlbum(request)

            // Update local database with server response
            val serverCreatedAt = response.createdAt?.let {
                DateTimeHelper.parseISODateTime(it)
            }
            val now = System.currentTimeMillis()
            albumDao.updateAlbumSharing(
                albumId = albumId,
                isShared = response.isShared,
                shareToken = response.shareToken,
                shareCreatedAt = serverCreatedAt,
                lastModified = now
            )

            // Track the change
            trackAlbumChange(albumId, album.userId, if (enableSharing) AlbumAction.SHARED.value else AlbumAction.UNSHARED.value)

            // Fetch updated album entity
            val updatedAlbum = albumDao.getAlbumById(albumId)
                ?: throw IllegalStateException("Album disappeared after update")

            Timber.d("Album sharing ${if (enableSharing) "enabled" else "disabled"}: id=$albumId, isShared=${updatedAlbum.isShared}, hasToken=${updatedAlbum.shareToken != null}")
            emit(RequestState.Success(updatedAlbum))
        } catch (e: Exception) {
            Timber.e(e, "Failed to share album")
            val error = AlbumsErrorMapper.mapError(
                context,
                e,
                AlbumsErrorMapper.Operation.SHARE
            )
            emit(RequestState.Error(error))
        }
    }


    /**
     * Reads only locally stored changes for the current session user: up to limit rows after
     * afterId, in the DAO's order. No server call is made; syncAlbumChanges is what fills this
     * table from the server.
     */
    override fun getAlbumChanges(afterId: Long, limit: Int): Flow<RequestState<List<AlbumChangeEntity>>> = flow {
        emit(RequestState.Loading)
        try {
            val userId = userSessionManager.getCurrentUserId()
            val changes = albumChangeDao.getChangesAfterId(userId, afterId, limit)
            emit(RequestState.Success(changes))
        } catch (e: Exception) {
            Timber.e(e, "Failed to get album changes")
            emit(RequestState.Error(AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.CHANGES)))
        }
    }

    /**
     * Records one change row for the album. createDate is in seconds, not milliseconds:
     * 1700000000123 ms becomes 1700000000. Failures are logged and swallowed here, so a tracking
     * error cannot turn the calling operation into an Error.
     */
    override suspend fun trackAlbumChange(albumId: Long, userId: Int, action: Int) {
        try {
            val change = AlbumChangeEntity(
                albumId = albumId,
                userId = userId,
                action = action,
                createDate = System.currentTimeMillis() / 1000,
            )
            albumChangeDao.insertChange(change)
            Timber.d("Tracked album change: albumId=$albumId, action=$action")
        } catch (e: Exception) {
            Timber.e(e, "Failed to track album change")
        }
    }


    /**
     * Pages through the server's change list with the same gate and marker scheme as
     * syncUserAlbums, using the literal keys sync_sorting_field and album_changes_next_marker.
     * Only changes whose id is greater than afterId are stored and emitted.
     */
    override fun syncAlbumChanges(afterId: Long): Flow<RequestState<List<AlbumChangeEntity>>> = flow {
        emit(RequestState.Loading)

        try {
            // Albums require initial sync to be completed first
            val sortingField = getPreferenceUseCase("sync_sorting_field", SortingFieldType.BY_DATE.value).first()
            if (sortingField != SortingFieldType.BY_ID.value) {
                Timber.w("syncAlbumChanges - BLOCKED: Initial file sync not completed yet (sortingField=$sortingField).")
                emit(RequestState.Success(emptyList()))
                return@flow
            }

            val allAlbumChanges = mutableListOf<AlbumChangeDto>()
            var lastValidMarker: String? = null

            // Get the marker we should start from (resume from where we left off)
            val savedMarker = getPreferenceUseCase("album_changes_next_marker", "").first()
            val startMarker = savedMarker.takeIf { it.isNotEmpty() }
            // lastValidMarker starts as the saved marker. A resumed run whose first reply ends the
            // list therefore saves that same marker again. Example: starting at "m5" with a reply
            // marker of "-1", "m5" is saved.
            lastValidMarker = startMarker

            Timber.d("syncAlbumChanges - Starting with marker: ${startMarker ?: "null (fresh start)"}")

            var currentMarker: String? = startMarker

            do {
                // Each request asks for up to 1000 changes after currentMarker; a null marker asks
                // for the first page.
                val response = api.getAlbumChanges(currentMarker, 1000)

                allAlbumChanges.addAll(response.albumChanges)

                // Track the last valid marker from previous iteration
                if (!currentMarker.isNullOrEmpty() && currentMarker != "-1") {
                    lastValidMarker = currentMarker
                }

                // Get next marker from API (will be null or "-1" if end of list)
                currentMarker = response.nextMarker

                Timber.d("syncAlbumChanges - Fetched ${response.albumChanges.size} changes, nextMarker: ${currentMarker}")

                // Save progress as we go
                if (currentMarker != null && currentMarker != "-1") {
                    setPreferenceUseCase("album_changes_next_marker", currentMarker)
                }

                // Continue until nextMarker is null or "-1" (API indicator of end of list)
            } while (currentMarker != null && currentMarker != "-1")

            // Save the final marker for next cycle
            if (lastValidMarker != null && lastValidMarker.isNotEmpty()) {
                // Because only markers that were actually requested are kept, the next cycle
                // re-reads this run's last page rather than skipping past it.
                setPreferenceUseCase("album_changes_next_marker", lastValidMarker)
                Timber.d("syncAlbumChanges - Sync complete, saved marker for next cycle: $lastValidMarker")
            }

            // Convert DTOs to entities
            val changeEntities = allAlbumChanges.toChangeEntityList()
            // Filter by afterId
            val filteredEntities = changeEntities.filter { it.id > afterId }

            // Filtering happens only after all pages are fetched. With afterId 5 and server ids 4,
            // 5, 6 and 7, only 6 and 7 are inserted and emitted. An empty result skips the insert.
            if (filteredEntities.isNotEmpty()) {
                albumChangeDao.insertChanges(filteredEntities)
            }

            Timber.d("Synced ${filteredEntities.size} album changes from server")
            emit(RequestState.Success(filteredEntities))

        } catch (e: Exception) {
            Timber.e(e, "Failed to sync album changes")
            val errorMessage = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.CHANGES)
            emit(RequestState.Error(errorMessage))
        }
    }

    /**
     * The local-only writers from here on change just the database, with no server call and no
     * change tracking. Each logs and swallows its own failure, so callers cannot detect one.
     */
    override suspend fun insertAlbumLocal(album: AlbumEntity) {
        try {
            albumDao.insertAlbum(album)
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert album locally")
        }
    }

    override suspend fun insertAlbumsLocal(albums: List<AlbumEntity>) {
        try {
            albumDao.insertAlbums(albums)
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert albums locally")
        }
    }

    override suspend fun updateAlbumCoverLocal(albumId: Long, coverFileId: Long?) {
        try {
            // The cover change stamps lastModified with the device clock, and a null coverFileId
            // is passed through to the DAO unchanged.
            val currentTime = System.currentTimeMillis()
            albumDao.updateAlbumCover(albumId, coverFileId, currentTime)
        } catch (e: Exception) {
            Timber.e(e, "Failed to update album cover locally")
        }
    }


    override suspend fun getLatestLocalChangeTimestamp(): Long {
        return try {
            val userId = userSessionManager.getCurrentUserId()
            // Returns the latest stored timestamp for the session user, in the unit the change
            // rows hold; trackAlbumChange writes seconds. No rows and an error both give 0.
            albumChangeDao.getLatestChangeTimestamp(userId) ?: 0L
        } catch (e: Exception) {
            Timber.e(e, "Failed to get latest change timestamp")
            0
        }
    }

    override suspend fun insertAlbumChangesLocal(changes: List<AlbumChangeEntity>) {
        try {
            albumChangeDao.insertChanges(changes)
            Timber.d("Inserted ${changes.size} album changes locally")
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert album changes locally")
        }
    }

    override suspend fun insertAlbumItemsLocal(items: List<AlbumItemEntity>) {
        try {
            albumItemDao.insertAlbumItems(items)
            Timber.d("Inserted ${items.size} album items locally")
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert album items locally")
        }
    }

    override suspend fun removeAlbumItemsLocal(albumId: Long, fileIds: List<Long>) {
        try {
            // The log reports how many ids were requested, not how many rows the DAO removed.
            albumItemDao.removeFilesFromAlbum(albumId, fileIds)
            Timber.d("Removed ${fileIds.size} items from album $albumId")
        } catch (e: Exception) {
            Timber.e(e, "Failed to remove album items locally")
        }
    }

    override suspend fun deleteAlbumLocal(albumId: Long) {
        try {
            albumDao.deleteAlbum(albumId)
            Timber.d("Deleted album $albumId from local database")
        } catch (e: Exception) {
            Timber.e(e, "Failed to delete album locally")
        }
    }

    override suspend fun insertUserFilesLocal(files: List<UserFileEntity>) {
        try {
            userFileDao.insertFiles(files)
            Timber.d("Inserted ${files.size} user files locally")
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert user files locally")
        }
    }

    override suspend fun clearLocalAlbums() {
        try {
            // Albums, items and changes are cleared in that order. If one call throws, the later
            // ones are skipped and their data remains.
            albumDao.deleteAllAlbums()
            albumItemDao.deleteAllAlbumItems()
            albumChangeDao.deleteAllChanges()
            Timber.d("Cleared all local album data")
        } catch (e: Exception) {
            Timber.e(e, "Failed to clear local albums")
        }
    }

    override suspend fun countUserAlbums(userId: Int): Int {
        return try {
            // A failed count reads as 0, the same as a user with no albums.
            albumDao.countUserAlbums(userId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to count user albums")
            0
        }
    }
}
