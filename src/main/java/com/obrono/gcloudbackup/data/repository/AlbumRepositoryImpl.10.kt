package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.AlbumChangeDto
import com.obrono.gcloudbackup.data.remote.dto.album.toChangeEntityList
import com.obrono.gcloudbackup.domain.model.SortingFieldType
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class AlbumRepositoryImpl(
    private val context: Context,
    private val albumDao: AlbumDao,
    private val albumChangeDao: AlbumChangeDao,
    private val api: Apis,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) : AlbumRepository {

    /**
     * Emits Loading, then exactly one Success or Error. Any failure mid-paging discards every
     * change fetched in this call, but markers already saved stay saved.
     */
    override fun syncAlbumChanges(afterId: Long): Flow<RequestState<List<AlbumChangeEntity>>> = flow {
        emit(RequestState.Loading)

        try {
            // Albums require initial sync to be completed first
            val sortingField = getPreferenceUseCase("sync_sorting_field", SortingFieldType.BY_DATE.value).first()
            // Until the file sync sorts by ID, report success with no changes, so callers see
            // nothing to do rather than an error.
            if (sortingField != SortingFieldType.BY_ID.value) {
                Timber.w("syncAlbumChanges - BLOCKED: Initial file sync not completed yet (sortingField=$sortingField).")
                emit(RequestState.Success(emptyList()))
                return@flow
            }

            val allAlbumChanges = mutableListOf<AlbumChangeDto>()
            var lastValidMarker: String? = null

            // Get the marker we should start from (resume from where we left off)
            val savedMarker = getPreferenceUseCase("album_changes_next_marker", "").first()
            // An empty saved marker means a fresh start, so the first request goes out with a null
            // marker.
            val startMarker = savedMarker.takeIf { it.isNotEmpty() }
            lastValidMarker = startMarker

            Timber.d("syncAlbumChanges - Starting with marker: ${startMarker ?: "null (fresh start)"}")

            var currentMarker: String? = startMarker

            do {
                // Pages are requested 1000 at a time until nextMarker is null or "-1".
                val response = api.getAlbumChanges(currentMarker, 1000)

                allAlbumChanges.addAll(response.albumChanges)

                // Track the last valid marker from previous iteration
                if (!currentMarker.isNullOrEmpty() && currentMarker != "-1") {
                    // This holds the marker of the request just made, not the next one, so it
                    // always trails the progress saved below by one page.
                    lastValidMarker = currentMarker
                }

                // Get next marker from API (will be null or "-1" if end of list)
                currentMarker = response.nextMarker

                Timber.d("syncAlbumChanges - Fetched ${response.albumChanges.size} changes, nextMarker: ${currentMarker}")

                // Save progress as we go
                if (currentMarker != null && currentMarker != "-1") {
                    // Saved after each page, so a failure on a later page lets the next run resume
                    // here.
                    setPreferenceUseCase("album_changes_next_marker", currentMarker)
                }

                // Continue until nextMarker is null or "-1" (API indicator of end of list)
            } while (currentMarker != null && currentMarker != "-1")

            // Save the final marker for next cycle
            if (lastValidMarker != null && lastValidMarker.isNotEmpty()) {
                // This overwrites the per-page save, so the next cycle starts by re-requesting the
                // last page fetched. If the only request used a null marker, nothing is written
                // here.
                setPreferenceUseCase("album_changes_next_marker", lastValidMarker)
                Timber.d("syncAlbumChanges - Sync complete, saved marker for next cycle: $lastValidMarker")
            }

            // Convert DTOs to entities
            val changeEntities = allAlbumChanges.toChangeEntityList()
            // Filter by afterId
            val filteredEntities = changeEntities.filter { it.id > afterId }

            // Only changes with id greater than afterId are stored and emitted; none means no
            // insert.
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
     * Failures here and in the two methods below are logged and not rethrown.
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
            val currentTime = System.currentTimeMillis()
            albumDao.updateAlbumCover(albumId, coverFileId, currentTime)
        } catch (e: Exception) {
            Timber.e(e, "Failed to update album cover locally")
        }
    }

}
