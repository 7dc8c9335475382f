package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.UserSessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class AlbumRepositoryImpl @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    private val albumChangeDao: AlbumChangeDao,
    private val userSessionManager: UserSessionManager,
) : AlbumRepository {

    override fun getAlbumChanges(afterId: Long, limit: Int): Flow<RequestState<List<AlbumChangeEntity>>> = flow {
        // Collectors always see Loading before Success or Error.
        emit(RequestState.Loading)
        try {
            // The user lookup sits inside the try, so its failure also ends as an Error state.
            val userId = userSessionManager.getCurrentUserId()
            val changes = albumChangeDao.getChangesAfterId(userId, afterId, limit)
            emit(RequestState.Success(changes))
        } catch (e: Exception) {
            Timber.e(e, "Failed to get album changes")
            emit(RequestState.Error(AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.CHANGES)))
        }
    }

    override suspend fun trackAlbumChange(albumId: Long, userId: Int, action: Int) {
        try {
            // Timestamp is stored in whole seconds, not milliseconds: a clock of 1700000000999 ms
            // becomes 1700000000.
            val change = AlbumChangeEntity(
                albumId = albumId,
                userId = userId,
                action = action,
                timestamp = System.currentTimeMillis() / 1000,
            )
            albumChangeDao.insertChange(change)
            Timber.d("Tracked album change: albumId=$albumId, action=$action")
        } catch (e: Exception) {
            Timber.e(e, "Failed to track album change")
        }
    }

}
