package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.toEntity
import com.obrono.gcloudbackup.domain.model.SharedAlbumDetails
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.UserSessionManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException
import timber.log.Timber

class AlbumRepositoryImpl(
    private val context: Context,
    private val albumDao: AlbumDao,
    private val userFileDao: UserFileDao,
    private val api: Apis,
    private val userSessionManager: UserSessionManager
) : AlbumRepository {

    /**
     * Emits Loading first, then exactly one Success or Error.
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
                if (existingIds.toSet().contains(coverFileId)) {
                    coverFileId
                } else {
                    Timber.w("syncSingleAlbum - Album $albumId: coverFileId $coverFileId not in database, setting to null")
                    null
                }
            }

            // The session's user and device replace whatever the mapped DTO holds, and the cover
            // is replaced by the checked id.
            val albumEntity = detailsDto.toEntity().copy(
                userId = userId,
                deviceId = deviceId,
                coverFileId = validatedCoverFileId
            )

            // The album is stored before Success is emitted, so collectors see it already
            // persisted.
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
        return try {
            val albumDetailsDto = api.getAlbumDetails(shareToken = shareToken)
            
            val deviceId = userSessionManager.getCurrentDeviceId()
            val albumEntity = albumDetailsDto.toEntity().copy(deviceId = deviceId)
            
            val existingAlbum: AlbumEntity? = albumDao.getAlbumByShareToken(shareToken)
            // A locally stored album with this token takes precedence over the server copy, and
            // the fetched entity is used only when none exists. The owner name always comes from
            // the server response.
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
     * Any failure yields an empty list, the same as finding no matches.
     */
    override suspend fun searchAlbums(userId: Int, query: String, limit: Int): List<AlbumEntity> {
        return try {
            albumDao.searchAlbumsByName(userId, query, limit)
        } catch (e: Exception) {
            Timber.e(e, "Failed to search albums")
            emptyList()
        }
    }
}
