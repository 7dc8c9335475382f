/*
 * Fetches all pages of an album's items from the server, stores them locally and reports the
 * outcome as a flow of RequestState values. It first reads the album's saved paging marker. If
 * there is one, the first request resumes from it; otherwise paging starts from the beginning.
 * Each page is mapped, written to the database in one batch and added to the result list. After
 * the last page a marker is saved for the next call, and Success carries only the items gathered
 * in this run; any exception ends in a mapped Error instead.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal fun AlbumRepositoryImpl.syncAlbumItems(
    albumId: Long
): Flow<RequestState<List<UserFileEntity>>> = flow {
    emit(RequestState.Loading)

    try {
        Timber.d("syncAlbumItems - Starting sync for album $albumId")

        val existingMarker = albumDao.getAlbumItemsMarker(albumId)
        // A null or empty stored marker both mean a full sync, so an empty string is never sent as
        // a resume point.
        val isIncrementalSync = !existingMarker.isNullOrEmpty()

        Timber.d("syncAlbumItems - ${if (isIncrementalSync) "Incremental" else "Full"} sync, marker: $existingMarker")

        val items = mutableListOf<UserFileEntity>()
        var marker: String? = existingMarker
        var finalMarker: String? = existingMarker

        do {
            // A null marker asks for the first page, and each page holds at most 1000 items.
            val response = api.getAlbumItems(
                albumId = albumId,
                nextMarker = marker,
                limit = 1000
            )

            if (response.items.isNotEmpty()) {
                val albumItems = mutableListOf<AlbumItemEntity>()
                val filesToInsert = mutableListOf<UserFileEntity>()
                val itemsFromResponse = mutableListOf<UserFileEntity>()

                for (item in response.items) {
                    // Mapping happens outside the inner try, so a mapping failure escapes to the
                    // outer catch and fails the whole sync.
                    val file = mapAlbumItemToUserFileEntity(item)
                    var created: UserFileEntity? = file

                    // An addedDate that OffsetDateTime.parse rejects (for example, one without an
                    // offset) drops only that item from the batch and from the result; the sync
                    // goes on.
                    try {
                        albumItems += AlbumItemEntity(
                            albumId = albumId,
                            fileId = file.id,
                            addedDate = OffsetDateTime.parse(item.addedDate).toInstant().toEpochMilli()
                        )
                        filesToInsert += file
                    } catch (e: Exception) {
                        Timber.e(e, "syncAlbumItems - Failed to parse album item for file ${file.id}")
                        created = null
                    }

                    created?.let { itemsFromResponse += it }
                }

                if (albumItems.isNotEmpty()) {
                    try {
                        // Files are inserted before the album links that point at them by fileId.
                        // A rethrown failure ends in Error, but pages stored before it stay
                        // stored.
                        userFileDao.insertFilesIfMissing(filesToInsert)
                        albumItemDao.insertAlbumItems(albumItems)
                        Timber.d("syncAlbumItems - Batch inserted ${filesToInsert.size} candidate files and ${albumItems.size} album items")
                    } catch (e: Exception) {
                        Timber.e(e, "syncAlbumItems - FAILED to batch insert files/album items")
                        throw e
                    }
                }

                items += itemsFromResponse
            }

            val hasMoreData = response.nextMarker != null

            if (!hasMoreData) {
                // The marker of the last requested page is stored; an incremental sync without one stores nothing
                if (marker == null && isIncrementalSync) {
                    finalMarker = null
                } else if (marker != null) {
                    finalMarker = marker
                }
                break
            }

            marker = response.nextMarker

        } while (marker != null)

        // Example: a full sync gets page one with marker null and next "m1", then page two with
        // marker "m1" and next null, so "m1" is saved. The next sync starts again at page two. A
        // full sync of a single page saves nothing.
        finalMarker?.let { markerValue ->
            albumDao.updateAlbumItemsMarker(albumId, markerValue)
            Timber.d("syncAlbumItems - Saved marker: ${albumDao.getAlbumItemsMarker(albumId)}")
        }

        Timber.i("syncAlbumItems - COMPLETE for album $albumId: ${items.size} items fetched (${if (isIncrementalSync) "incremental" else "full"})")

        emit(RequestState.Success(items))

    } catch (e: Exception) {
        Timber.e(e, "Failed to sync album items for album $albumId")
        emit(RequestState.Error(
            AlbumsErrorMapper.mapError(
                context = context,
                exception = e,
                operation = AlbumsErrorMapper.Operation.SYNC_ITEMS
            )
        ))
    }
}
