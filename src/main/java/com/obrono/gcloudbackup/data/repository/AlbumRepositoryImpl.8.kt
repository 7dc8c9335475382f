package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.entity.AlbumAction
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.ShareAlbumRequest
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.ShareResult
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
     * Refresh album counts from the album's media items
     */
    override suspend fun refreshAlbumCounts(albumId: Long) {
        // Any failure is only logged, so the caller cannot tell that the stored counts were left
        // unchanged.
        try {
            val stats = albumItemDao.getAlbumStatistics(albumId)
            // lastSyncAt records the time of this recount.
            val now = System.currentTimeMillis()

            albumDao.updateAlbumCounts(
                albumId = albumId,
                totalPhotos = stats.photosCount,
                totalVideos = stats.videosCount,
                totalSize = stats.totalSize,
                lastSyncAt = now
            )

            Timber.d("Album $albumId counts updated: ${stats.photosCount} photos, ${stats.videosCount} videos, ${stats.totalSize} bytes")
        } catch (e: Exception) {
            Timber.e(e, "Failed to refresh album counts")
        }
    }

    override fun setAlbumSharing(
        albumId: Long,
        enableSharing: Boolean
    ): Flow<RequestState<ShareResult>> = flow {
        // Loading is emitted before any work. shareAlbum below emits no Loading.
        emit(RequestState.Loading)
        try {
            // The album is looked up before the network call, so a missing album fails without a
            // server request and ends as a mapped Error.
            val album = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            val request = ShareAlbumRequest(
                albumId = albumId,
                isShared = enableSharing
            )

            val response = api.shareAlbum(request)

            // Update local database with server response
            val serverCreatedAt = response.createdAt?.let {
                DateTimeHelper.parseISODateTime(it)
            }
            val now = System.currentTimeMillis()
            // The row stores the server's isShared and token, not the requested enableSharing.
            // lastModified uses the device clock, while shareCreatedAt comes from the server.
            albumDao.updateAlbumSharing(
                albumId = albumId,
                isShared = response.isShared,
                shareToken = response.shareToken,
                shareCreatedAt = serverCreatedAt,
                lastModified = now
            )

            // Track the change
            trackAlbumChange(albumId, album.userId, if (enableSharing) AlbumAction.SHARED.value else AlbumAction.UNSHARED.value)

            // The result is built from the response, not from the stored row.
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
            // Every failure, including a missing album, is mapped as a SHARE error.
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
        // The first emission is Success or Error. There is never a Loading state.
        try {
            val album = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            val request = ShareAlbumRequest(
                albumId = albumId,
                isShared = enableSharing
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

}
