package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.util.UserSessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class AlbumDetailsViewModel @Inject constructor(
    private val albumsUseCase: AlbumsUseCase,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    companion object {
        /**
         * Decides whether the grid header checkbox should blink: only in grid mode, with a partial
         * selection over the full filtered set.
         */
        fun shouldBlinkHeaderCheckbox(
            selectedCount: Int,
            totalCount: Int,
            isGridMode: Boolean,
            allPhotosData: List<PhotoDateGroup>,
            matchesFilter: (PhotoModel) -> Boolean
        ): Boolean {
            if (!isGridMode || selectedCount <= 0) return false
            // With no grouped data the filter cannot be applied, so every item counts as matching.
            val filteredCount = if (allPhotosData.isEmpty()) {
                totalCount
            } else {
                allPhotosData
                    .asSequence()
                    .flatMap { group -> group.photos.asSequence() }
                    .count(matchesFilter)
            }
            // With totalCount 10, all 10 photos matching and 3 selected, this gives true. With 10
            // selected, or only 7 photos matching, it gives false. A totalCount of 0 skips the
            // equality check.
            return filteredCount != 0 && (totalCount == 0 || filteredCount == totalCount) && selectedCount < filteredCount
        }
    }

    // ===== ALBUM IDENTIFICATION =====
    private val _isSharedAlbum = MutableStateFlow(false)

    // ===== DATA SOURCES =====
    private val _albumItems = MutableStateFlow<List<AlbumFileItem>>(emptyList())
    val albumItems: StateFlow<List<AlbumFileItem>> = _albumItems
    private val _currentAlbum = MutableStateFlow<AlbumEntity?>(null)
    val currentAlbum: StateFlow<AlbumEntity?> = _currentAlbum
    private val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult
    private val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    private val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    private val _groupedAlbumItems = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    private val _selectedItemIds = MutableStateFlow<Set<Long>>(emptySet())

    fun areAnyPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val selectedIds = _selectedItemIds.value
        // An unknown year or date string returns false instead of failing.
        val group = _groupedAlbumItems
            .value[year]
            ?.firstOrNull { it.dateString == dateString }
            ?: return false

        return group.photos.any { photo -> photo.id in selectedIds }
    }

    suspend fun getThumbnailUrl(
        photoId: Long,
        isVideo: Boolean,
        loadLargeThumbnail: Boolean = false
    ): String? {
        return try {
            // Lookup runs against the current snapshot of album items, so IDs not yet loaded
            // return null.
            val albumItem = _albumItems.value.find { it.file.id == photoId }
            if (albumItem == null) {
                Timber.tag("AlbumDetailsViewModel")
                    .d("getThumbnailUrl - File not found in album items: $photoId")
                return null
            }

            // Video files always get videoThumb, whatever size is requested. Only non-video files
            // choose between largeThumb and smallThumb.
            val url = if (loadLargeThumbnail && isVideo) albumItem.file.videoThumb
            else if (loadLargeThumbnail) albumItem.file.largeThumb
            else if (isVideo) albumItem.file.videoThumb
            else albumItem.file.smallThumb

            Timber.tag("AlbumDetailsViewModel")
                .d("getThumbnailUrl - photoId: $photoId, isVideo: $isVideo, large: $loadLargeThumbnail, url: ${url?.take(50)}")
            return url

        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel")
                .e(e, "Error getting thumbnail URL for photo $photoId")
            null
        }
    }

    suspend fun getPhotoDetailsForAlbum(photoId: Long): PhotoDetailsResult? {
        return try {
            val albumItem = _albumItems.value.find { it.file.id == photoId }

            if (albumItem == null) {
                Timber.tag("AlbumDetailsViewModel").w("Photo details not found for ID: $photoId")
                null
            } else {
                val file = albumItem.file
                PhotoDetailsResult(
                    id = file.id,
                    title = file.name,
                    storageLocation = "Device ${file.deviceID}",
                    fileType = file.filePath,
                    size = file.size,
                    format = file.extension,
                    creationDate = file.creationDate,
                    null,
                    modificationDate = file.modificationDate,
                    null,
                    assetType = file.fileType,
                    isFavorite = if (_isSharedAlbum.value) 0 else file.isFavourite,
                    isOffline = file.isColdStorage,
                    isVideo = file.fileType == 3,
                    width = file.width,
                    height = file.height,
                    make = file.make,
                    model = file.model,
                    dateTaken = file.dateTaken,
                    gpsLatitude = file.gpsLatitude,
                    gpsLongitude = file.gpsLongitude,
                    location = file.location
                )
            }
        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel")
                .e(e, "Error getting photo details for album photo $photoId")
            null
        }
    }

    fun getAlbumItemById(photoId: Long): AlbumFileItem? {
        return try {
            _albumItems.value.find { it.file.id == photoId }
        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel").e(e, "Error getting album item by ID: $photoId")
            null
        }
    }

    // ===== EXISTING ALBUM LOGIC =====

    suspend fun isCurrentUserOwner(): Boolean {
        val currentUserId = userSessionManager.getCurrentUserId()
        // With no album loaded, nobody counts as owner, so owner-only actions do nothing.
        val album = _currentAlbum.value ?: return false
        return currentUserId == album.userId
    }

    // Up to four preview files: the cover file first, then the remaining items, newest first.
    private fun buildAlbumPreviewFiles(
        albumItems: List<AlbumFileItem>,
        coverFileId: Long?
    ): List<SharedItemPreviewFile> {
        if (albumItems.isEmpty()) return emptyList()

        val result = mutableListOf<SharedItemPreviewFile>()
        val usedIds = mutableSetOf<Long>()

        if (coverFileId != null) {
            // A cover ID that matches no item adds nothing, so the preview is just the four newest
            // items.
            albumItems.firstOrNull { it.file.id == coverFileId }?.let { item ->
                result += SharedItemPreviewFile(
                    id = item.file.id,
                    name = item.file.name ?: "",
                    fileType = item.file.fileType ?: 0,
                    smallThumb = item.file.smallThumb,
                    largeThumb = item.file.largeThumb,
                    videoThumb = item.file.videoThumb
                )
                // Recording the cover ID keeps it from appearing twice in the newest-first fill
                // below.
                usedIds.add(item.file.id)
            }
        }

        // A found cover leaves room for three more items. A missing or unmatched cover leaves room
        // for four.
        val remaining = 4 - result.size
        if (remaining > 0) {
            albumItems
                .filter { it.file.id !in usedIds }
                .sortedByDescending {
                    // Items with no creationDate are ordered by modificationDate. Items with
                    // neither date compare as null and sort after all dated items.
                    it.file.creationDate ?: it.file.modificationDate
                }
                .take(remaining)
                .forEach { item ->
                    result += SharedItemPreviewFile(
                        id = item.file.id,
                        name = item.file.name ?: "",
                        fileType = item.file.fileType ?: 0,
                        smallThumb = item.file.smallThumb,
                        largeThumb = item.file.largeThumb,
                        videoThumb = item.file.videoThumb
                    )
                }
        }

        return result
    }


    // ===== AlbumGrid Actions =====
    fun removeItemsFromAlbum(itemIds: List<Long>) {
        viewModelScope.launch {
            try {
                // Non-owners return silently, with only a log entry and no change to the album.
                if (!isCurrentUserOwner()) {
                    Timber.tag("AlbumDetailsViewModel")
                        .w("User is not the owner of this album, cannot remove items")
                    return@launch
                }

                // No request is made until an album is loaded.
                val albumId = _currentAlbum.value?.id ?: return@launch
                Timber.tag("AlbumDetailsViewModel")
                    .d("Removing ${itemIds.size} items from album $albumId")

                val response = albumsUseCase.removeFilesFromAlbum(albumId, itemIds)
                // Each emitted result is only logged. Album state is not updated here.
                response.collectLatest { result ->
                    Timber.tag("AlbumDetailsViewModel")
                        .d("Remove items from album $albumId: $result")
                }
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception removing items from album")
            }
        }
    }

    fun deleteFiles(fileIds: List<Long>, deleteOption: DeleteOption) {
        viewModelScope.launch {
            Timber.tag("AlbumDetailsViewModel")
                .d("Delete files requested: ${fileIds.size}, option: $deleteOption")
        }
    }

    fun handleBothDeletePermissionResult(fileIds: List<Long?>, permissionGranted: Boolean) {
        viewModelScope.launch {
            Timber.tag("AlbumDetailsViewModel")
                .d("Both-delete permission result for $fileIds: $permissionGranted")
        }
    }

    fun handleLocalDeletePermissionResult(fileIds: List<Long?>, permissionGranted: Boolean) {
        viewModelScope.launch {
            Timber.tag("AlbumDetailsViewModel")
                .d("Local-delete permission result for $fileIds: $permissionGranted")
        }
    }

    /**
     * Clears the result together with both pending ID lists, so no stale pending delete survives
     * into the next request.
     */
    fun clearDeleteResult() {
        _deleteResult.value = null
        _pendingBothDeleteFileIds.value = null
        _pendingLocalDeleteFileIds.value = null
    }
}
