package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumFileWithDate
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.AlbumStatistics
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.AlbumsErrorMapper
import java.time.OffsetDateTime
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
     * Load album items using a share token, following page markers until all pages are read.
     */
    override fun loadAlbumItemsWithToken(token: String): Flow<RequestState<List<AlbumFileItem>>> = flow {
        // Callers see Loading before the first network call, so they can show progress while every
        // page is fetched.
        emit(RequestState.Loading)

        try {
            Timber.d("loadAlbumItemsWithToken - Loading album items with share token")

            val allItems = mutableListOf<AlbumFileItem>()
            // A null marker asks for the first page, and the loop ends only when the response
            // returns a null marker.
            var nextMarker: String? = null

            do {
                val response = api.getAlbumItems(
                    shareToken = token,
                    nextMarker = nextMarker,
                    limit = 1000
                )

                // An empty page adds nothing but still hands over its marker, so paging continues
                // past it.
                if (response.items.isNotEmpty()) {
                    val items = response.items.map { item ->
                        try {
                            // The date must be ISO-8601 with an offset; it is converted to UTC
                            // epoch millis, so "+02:00" and "Z" forms of the same moment give
                            // equal values.
                            val addedDate = OffsetDateTime.parse(item.addedDate)
                                .toInstant()
                                .toEpochMilli()
                            AlbumFileItem(
                                file = mapAlbumItemToUserFileEntity(item),
                                addedDate = addedDate
                            )
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to parse addedDate for item ${item.id}")
                            // A date that fails to parse does not drop the item; it is stamped
                            // with the current time instead.
                            AlbumFileItem(
                                file = mapAlbumItemToUserFileEntity(item),
                                addedDate = System.currentTimeMillis()
                            )
                        }
                    }
                    allItems.addAll(items)
                }
                nextMarker = response.nextMarker
            } while (nextMarker != null)

            Timber.d("loadAlbumItemsWithToken - Loaded ${allItems.size} items")
            // Results are emitted once, after all pages; an exception on any later page discards
            // pages already read and emits only Error.
            emit(RequestState.Success(allItems))
        } catch (e: Exception) {
            Timber.e(e, "Failed to load album items with token")
            // The GET_ITEMS operation lets the mapper pick a message that fits item loading.
            val errorMessage = AlbumsErrorMapper.mapError(context, e, AlbumsErrorMapper.Operation.GET_ITEMS)
            emit(RequestState.Error(errorMessage))
        }
    }

    /**
     * Maps an album item DTO from the network response to a UserFileEntity.
     */
    private fun mapAlbumItemToUserFileEntity(
        item: com.obrono.gcloudbackup.data.remote.dto.album.AlbumFileItem
    ): com.obrono.gcloudbackup.data.local.entity.UserFileEntity {
        // The item comes from the server, so isUploaded is always true. filePath is lowercased,
        // and parentPath keeps the text before its last "/", so "a/b/c" becomes "a/b", while a
        // path without "/" is kept whole. Both fileFlags and flag take item.flag, and each
        // metadata field is null when metadata is absent.
        return com.obrono.gcloudbackup.data.local.entity.UserFileEntity(
            id = item.id,
            size = item.size,
            type = item.type,
            name = item.name,
            deviceID = item.deviceID,
            devicePath = item.devicePath,
            extension = item.extension,
            fileFlags = item.flag,
            filePath = item.filePath.lowercase(),
            flag = item.flag,
            parentPath = item.parentPath.substringBeforeLast("/"),
            s3Key = item.s3Key,
            userBackupPath = item.userBackupPath,
            userID = item.userID,
            fileType = item.fileType,
            smallThumb = item.smallThumb,
            largeThumb = item.largeThumb,
            creationDate = item.createDate,
            videoThumb = item.videoThumb,
            isColdStorage = item.isColdStorage,
            isFavourite = if (item.isFavorite) 1 else 0,
            modificationDate = item.modificationDate,
            isUploaded = true,
            width = item.metadata?.width,
            height = item.metadata?.height,
            make = item.metadata?.make,
            model = item.metadata?.model,
            dateTaken = item.metadata?.dateTaken,
            latitude = item.metadata?.latitude,
            longitude = item.metadata?.longitude,
            locationName = item.metadata?.locationName
        )
    }

    // ============ HELPER METHODS ============

    private fun AlbumFileWithDate.toAlbumFileItem(): AlbumFileItem {
        // Every stored column is copied into the entity, and addedDate travels beside it rather
        // than inside it.
        return AlbumFileItem(
            file = com.obrono.gcloudbackup.data.local.entity.UserFileEntity(
                id = this.id,
                userID = this.userID,
                deviceID = this.deviceID,
                name = this.name,
                parentPath = this.parentPath,
                devicePath = this.devicePath,
                size = this.size,
                type = this.type,
                fileType = this.fileType,
                fileFlags = this.fileFlags,
                s3Key = this.s3Key,
                filePath = this.filePath,
                userBackupPath = this.userBackupPath,
                localFilePath = this.localFilePath,
                extension = this.extension,
                flag = this.flag,
                creationDate = this.creationDate,
                formattedCreationDate = this.formattedCreationDate,
                modificationDate = this.modificationDate,
                formattedModificationDate = this.formattedModificationDate,
                year = this.year,
                month = this.month,
                day = this.day,
                smallThumb = this.smallThumb,
                largeThumb = this.largeThumb,
                videoThumb = this.videoThumb,
                isColdStorage = this.isColdStorage,
                isFavourite = this.isFavourite,
                isUploaded = this.isUploaded,
                lastUploadedChunkIndex = this.lastUploadedChunkIndex,
                contentUri = this.contentUri,
                isDeleted = this.isDeleted
            ),
            addedDate = this.addedDate
        )
    }

    /**
     * Check if a file is in a specific album.
     */
    override suspend fun isFileInAlbum(albumId: Long, fileId: Long): Boolean {
        // A failed query returns false, which callers cannot tell apart from the file not being in
        // the album.
        return try {
            albumItemDao.isFileInAlbum(albumId, fileId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to check if file is in album")
            false
        }
    }

    /**
     * Get all albums that contain a specific file.
     */
    override suspend fun getAlbumsContainingFile(fileId: Long): List<AlbumEntity> {
        // On failure the result is an empty list, the same as a file in no albums.
        return try {
            albumDao.getAlbumsContainingFile(fileId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get albums containing file")
            emptyList()
        }
    }

    /**
     * Calculate album statistics for an album.
     */
    override suspend fun calculateAlbumStatistics(albumId: Long): AlbumStatistics {
        return try {
            albumItemDao.getAlbumStatistics(albumId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to calculate album statistics")
            // On failure all-zero statistics are returned instead of an error.
            AlbumStatistics(0, 0, 0, 0L)
        }
    }
}
