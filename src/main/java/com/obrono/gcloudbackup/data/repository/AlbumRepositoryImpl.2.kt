package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AlbumAction
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.DeleteAlbumRequest
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class AlbumRepositoryImpl(
    private val context: Context,
    private val albumDao: AlbumDao,
    private val userFileDao: UserFileDao,
    private val api: Apis
) : AlbumRepository {

    // ========== DELETE OPERATION ==========

    override fun deleteAlbum(albumId: Long): Flow<RequestState<Boolean>> = flow {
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
                // Tracking is skipped when the album was not stored locally, though the server
                // delete still ran.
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
        // A failed read also returns null, the same as "not found".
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
            // An empty ID list returns at once without querying.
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
            // Pages are zero-based: page 2 with pageSize 20 gives offset 40, rows 41–60.
            val offset = page * pageSize
            albumDao.getUserAlbumsPaginated(userId, pageSize, offset)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get paginated albums")
            emptyList()
        }
    }
}
