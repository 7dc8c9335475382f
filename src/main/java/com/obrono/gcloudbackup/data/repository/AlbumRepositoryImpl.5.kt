package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.entity.AlbumAction
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.AddItemsToAlbumRequest
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.DateTimeHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class AlbumRepositoryImpl(
    private val context: Context,
    private val albumDao: AlbumDao,
    private val albumItemDao: AlbumItemDao,
    private val api: Apis
) : AlbumRepository {

    /**
     * This is a cold flow: nothing runs until it is collected, and each collection repeats both
     * API calls.
     */
    override fun addFilesToAlbum(
        albumId: Long,
        fileIds: List<Long>,
        coverFileId: Long?
    ): Flow<RequestState<AddItemsResult>> = flow {
        // Collectors always see Loading first, then exactly one Success or Error.
        emit(RequestState.Loading)

        // A missing album fails here, before any network call, so an unknown id never reaches the
        // backend.
        try {
            // Get album details (for user ID and name)
            val album = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            // Call API
            val request = AddItemsToAlbumRequest(
                albumId = albumId,
                fileIds = fileIds,
                frontImageId = coverFileId
            )
            // Local writes happen only after this call returns, so a failed request leaves the
            // cache untouched.
            val response = api.addItemsToAlbum(request)

            // Fetch backend album details to get updated metadata (cover, counts, timestamp)
            val albumDetailsDto = api.getAlbumDetails(albumId)

            // Parse new timestamp for cache update
            val newLastModified = DateTimeHelper.parseISODateTime(albumDetailsDto.lastModifiedDate) ?: -1L

            // Update local cache with backend's cover and counts, even if no items get inserted
            albumDao.updateAlbumCover(albumId, albumDetailsDto.coverFileId, newLastModified)
            // When the backend timestamp cannot be parsed, -1 is stored as the modified date.
            albumDao.updateAlbumCounts(
                albumId = albumId,
                photosCount = albumDetailsDto.photosCount,
                videosCount = albumDetailsDto.videosCount,
                totalSize = albumDetailsDto.totalSize,
                modifiedDate = newLastModified
            )

            // Insert album_items records
            val now = System.currentTimeMillis()
            // All rows from one request share the same added date.
            val albumItems = response.addedItems.map { fileId ->
                AlbumItemEntity(
                    albumId = albumId,
                    itemId = fileId,
                    addedDate = now
                )
            }
            if (albumItems.isNotEmpty()) {
                albumItemDao.insertAlbumItems(albumItems)
            }

            // Track as ITEM_ADDED action
            if (response.addedCount > 0) {
                // A request where every file was skipped records no change.
                trackAlbumChange(
                    albumId = albumId,
                    userId = album.userId,
                    action = AlbumAction.ITEM_ADDED.value
                )
            }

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
            // Every failure, including the missing-album case above, becomes a user-facing message
            // for the add-items operation.
            val errorMessage = AlbumsErrorMapper.mapError(
                context,
                e,
                AlbumsErrorMapper.Operation.ADD_ITEMS
            )
            emit(RequestState.Error(errorMessage))
        }
    }

}
