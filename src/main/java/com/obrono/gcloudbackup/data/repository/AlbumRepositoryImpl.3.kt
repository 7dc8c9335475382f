package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.album.AlbumDto
import com.obrono.gcloudbackup.data.remote.dto.album.toEntity
import com.obrono.gcloudbackup.domain.model.SortingFieldType
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import com.obrono.gcloudbackup.util.UserSessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class AlbumRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val albumDao: AlbumDao,
    private val userFileDao: UserFileDao,
    private val api: Apis,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userSessionManager: UserSessionManager
) : AlbumRepository {

    companion object {
        private const val ALBUMS_NEXT_MARKER_KEY = "albums_next_marker"
        private const val SYNC_SORTING_FIELD = "sync_sorting_field"
        /**
         * An empty stored marker means none; it becomes null before the first request.
         */
        private const val MARKER_RESET_VALUE = ""
    }

    /**
     * Sync user albums from server to local database
     * Only syncs after initial file sync is completed (sync mode = BY_ID)
     */
    override fun syncUserAlbums(): Flow<RequestState<List<AlbumEntity>>> = flow {
        emit(RequestState.Loading)

        try {
            // Check if initial file sync is completed
            // Albums should only be synced AFTER files are synced and available in database
            // to ensure cover files can be properly linked
            val sortingField = getPreferenceUseCase(
                key = SYNC_SORTING_FIELD,
                default = SortingFieldType.BY_DATE.value
            ).first()

            // Only BY_ID counts as completed. An unset preference falls back to BY_DATE and blocks
            // the sync.
            val isFileSyncCompleted = sortingField == SortingFieldType.BY_ID.value

            if (!isFileSyncCompleted) {
                Timber.w("syncUserAlbums - BLOCKED: Initial file sync not completed yet (sortingField=$sortingField). Albums cannot be synced until files are available in database.")
                // A blocked sync reports success with an empty list and leaves local albums
                // untouched.
                emit(RequestState.Success(emptyList()))
                return@flow
            }

            Timber.d("syncUserAlbums - Initial file sync completed, proceeding with album sync")

            val currentUserId = userSessionManager.getCurrentUserId()
            val currentDeviceId = userSessionManager.getCurrentDeviceId()

            Timber.d("syncUserAlbums - Starting sync for user $currentUserId")
            Timber.d("syncUserAlbums - Current device ID: $currentDeviceId")

            val allAlbums = mutableListOf<AlbumDto>()

            var nextMarker: String? = getPreferenceUseCase(
                key = ALBUMS_NEXT_MARKER_KEY,
                default = MARKER_RESET_VALUE
            ).first().takeIf { it.isNotEmpty() }

            Timber.d("syncUserAlbums - Starting with marker: ${nextMarker ?: "null (fresh start)"}")

            // Last usable marker a page was requested with; saved for the next cycle
            var lastValidMarker: String? = nextMarker

            // Pages from the stored marker until the server returns null or "-1". With a fresh
            // start, page 1 returns "a", the page fetched with "a" returns "b", and the page
            // fetched with "b" returns "-1". The last marker kept is "b", so the next cycle
            // fetches that last page again.
            do {
                val response = api.getUserAlbums(marker = nextMarker, perPage = 1000)
                allAlbums.addAll(response.albums)
                // Only a real marker counts here, so the first page of a fresh start (null) never
                // replaces the marker.
                if (!nextMarker.isNullOrEmpty() && nextMarker != "-1") {
                    lastValidMarker = nextMarker
                }
                nextMarker = response.nextMarker
                Timber.d("syncUserAlbums - Fetched ${response.albums.size} albums, nextMarker: $nextMarker")

                // Saving after each page means a failure mid-loop leaves the marker for the page
                // after the last one fetched.
                if (nextMarker != null && nextMarker != "-1") {
                    setPreferenceUseCase(ALBUMS_NEXT_MARKER_KEY, nextMarker)
                }

            } while (nextMarker != null && nextMarker != "-1")

            // This overwrites the per-page saves with the last marker a page was requested with.
            // When nothing qualified, the stored value is left as it was.
            if (!lastValidMarker.isNullOrEmpty()) {
                setPreferenceUseCase(ALBUMS_NEXT_MARKER_KEY, lastValidMarker)
            }
            Timber.d("syncUserAlbums - Sync complete, saved marker for next cycle: $lastValidMarker")

            // Save albums with deviceId and validate cover_file_id references
            // Check which cover files actually exist in database
            val coverFileIds = allAlbums.mapNotNull { it.coverFileId }.distinct()
            // The lookup is skipped when no album has a cover id.
            val existingCoverFiles = if (coverFileIds.isNotEmpty()) {
                userFileDao.getExistingFileIds(coverFileIds).toSet()
            } else {
                emptySet()
            }

            Timber.d("syncUserAlbums - Checking ${coverFileIds.size} cover files, ${existingCoverFiles.size} exist in database")

            var invalidCoverFileCount = 0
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
            if (albumIds.isEmpty()) {
                // No albums from server - delete all local albums for this user
                albumDao.deleteUserAlbums(userId = currentUserId)
            } else {
                albumDao.deleteUserAlbumsNotIn(
                    userId = currentUserId,
                    albumIds = albumIds
                )
            }

            Timber.d("Synced ${albumEntities.size} albums from server")
            emit(RequestState.Success(albumEntities))

        } catch (e: Exception) {
            Timber.e(e, "Failed to sync user albums")
            // Any exception, including one mid-page, ends as Error, and albums fetched so far are
            // not written.
            emit(RequestState.Error(AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.SYNC)))
        }
    }


}
