package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.CreateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.UpdateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.toEntity
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.UserSessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

/**
 * Each write calls the remote API first, then mirrors the result into the local tables and records
 * an album change.
 */
class AlbumRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val albumDao: AlbumDao,
    private val albumItemDao: AlbumItemDao,
    private val albumChangeDao: AlbumChangeDao,
    private val userFileDao: UserFileDao,
    private val api: Apis,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userSessionManager: UserSessionManager
) : AlbumRepository {

    override fun createAlbum(
        name: String,
        description: String,
        fileIds: List<Long>,
        coverFileId: Long?
    ): Flow<RequestState<AlbumEntity>> = flow {
        // Collectors always receive Loading first, then exactly one Success or Error.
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
            // The remote call runs before any local write, so if it throws, nothing is inserted
            // and no change is tracked.
            val albumDto = api.createAlbum(createRequest)
            // The server response carries no owner, so the current session's user and device are
            // stamped onto the entity before it is stored.
            val album = albumDto.toEntity().copy(userId = userId, deviceId = deviceId)
            albumDao.insertAlbum(album)

            // Mirror initial items locally
            if (fileIds.isNotEmpty()) {
                val now = System.currentTimeMillis()
                // Items are keyed by the server-assigned album id, and all of them share one
                // createdAt taken once before mapping.
                val albumItems = fileIds.map { fileId ->
                    com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity(
                        albumId = album.id,
                        fileId = fileId,
                        createdAt = now
                    )
                }
                albumItemDao.insertAlbumItems(albumItems)
            }

            // Track album change
            trackAlbumChange(album.id, userId, com.obrono.gcloudbackup.data.local.entity.AlbumAction.CREATED.value)

            Timber.d("Album created successfully: id=${album.id}, name=${album.name}")
            emit(RequestState.Success(album))
        } catch (e: Exception) {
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
        try {
            // Get existing album to preserve userId and deviceId
            val existingAlbum = albumDao.getAlbumById(albumId)
                ?: throw IllegalArgumentException("Album not found")

            val updateRequest = UpdateAlbumRequest(
                id = albumId,
                name = name,
                description = description,
                coverFileId = coverFileId
            )

            val albumDto = api.updateAlbum(updateRequest)
            // The owner comes from the stored row rather than the current session, so an update
            // keeps the album's original userId and deviceId.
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

}
