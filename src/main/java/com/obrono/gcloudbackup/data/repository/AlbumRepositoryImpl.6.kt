package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumFileWithDate
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.entity.AlbumAction
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.RemoveItemsFromAlbumRequest
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.DateTimeHelper
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

// This file is an excerpt of the class AlbumRepositoryImpl. It shows the part that removes files
// from an album, lists album files, and observes album files and album item sync.
// Members used here, declared in other parts:
//   suspend fun trackAlbumChange(albumId: Long, userId: Int, action: Int)
//   fun toAlbumFileItem(file: AlbumFileWithDate): AlbumFileItem
class AlbumRepositoryImpl @Inject constructor(
    private val context: Context,
    private val albumDao: AlbumDao,
    private val albumItemDao: AlbumItemDao,
    private val api: Apis,
) : AlbumRepository {

    override fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>): Flow<RequestState<Int>> = flow {
        emit(RequestState.Loading)
        try {
            // A missing local album throws here, before any API call, and is emitted as Error
            // through the catch below.
            val album = albumDao.getAlbumById(albumId) ?: throw IllegalArgumentException("Album not found")

            // Remove items via API
            val request = RemoveItemsFromAlbumRequest(
                albumId = albumId,
                itemIds = fileIds
            )
            // The server removal runs first; local rows are deleted only after this call and the
            // details fetch succeed, so a failure leaves the local album unchanged and emits
            // Error.
            api.removeItemsFromAlbum(request)

            // Fetch updated album details to get new cover and last modified date
            val albumDetails = api.getAlbumDetails(
                albumId = albumId
            )

            // Convert last modified date string to timestamp
            val timestamp = DateTimeHelper.parseISODateTime(albumDetails.lastModifiedDate) ?: -1L

            Timber.d("Parsed lastModified date: ${albumDetails.lastModifiedDate} to $timestamp")
            // Cover and counts are taken from the server's view after removal; an unparseable date
            // stores -1 as the timestamp.
            albumDao.updateAlbumCover(albumId, albumDetails.coverFileId, timestamp)

            // Update cached album counts
            albumDao.updateAlbumCounts(
                albumId = albumId,
                photosCount = albumDetails.photosCount,
                videosCount = albumDetails.videosCount,
                totalSize = albumDetails.totalSize,
                timestamp = timestamp
            )

            // Also update local database
            val removed = albumItemDao.removeFilesFromAlbum(albumId, fileIds)
            // A change is tracked only when local rows were actually deleted; ids not present
            // locally record nothing.
            if (removed > 0) {
                trackAlbumChange(albumId, album.userId, AlbumAction.ITEM_REMOVED.value)
            }

            Timber.d("Removed $removed files from album $albumId, updated cover to ${albumDetails.coverFileId}")
            // The count is local rows removed, which can be smaller than fileIds.size.
            emit(RequestState.Success(removed))
        } catch (e: Exception) {
            Timber.e(e, "Failed to remove files from album")
            val errorMessage = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.REMOVE_ITEMS)
            emit(RequestState.Error(errorMessage))
        }
    }

    override suspend fun getAlbumFiles(albumId: Long, page: Int, pageSize: Int): List<UserFileEntity> {
        return try {
            // Pages are zero-based: page 2 with pageSize 50 reads from offset 100. A failure
            // returns an empty list, the same as the end of the pages.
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
        val flow: Flow<List<AlbumFileWithDate>> = albumItemDao.observeAlbumFilesWithAddedDate(albumId)
        return flow.map { files -> files.map { toAlbumFileItem(it) } }
    }

    /**
     * The DAO call is deferred until the flow is collected.
     */
    override fun syncAlbumItems(albumId: Long): Flow<RequestState<List<UserFileEntity>>> = flow {
        emitAll(albumItemDao.syncAlbumItems(albumId))
    }
}
