/*
 * Re-fetches server metadata for each shared item the user has opened, then either saves an
 * updated copy through the repository or removes the entry when the server reports it gone. invoke
 * loads the stored list and dispatches each entry by its type value. Share links are refreshed
 * through GetSharedFilesUseCase and albums through AlbumsUseCase. Both paths keep at most four
 * preview entries and fall back to the stored owner name when the server sends none. Items are
 * handled one at a time, and a failure on one is logged without stopping the rest.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject
import kotlinx.coroutines.flow.toList
import retrofit2.HttpException
import timber.log.Timber

/**
 * Use case for refreshing opened shared items data (owner name, item count, preview files) from the server.
 */
class RefreshOpenedItemsUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository,
    private val getSharedFilesUseCase: GetSharedFilesUseCase,
    private val albumsUseCase: AlbumsUseCase
) {
    companion object {
        private const val TAG = "RefreshOpenedItems"
        /**
         * Cap on stored preview entries per item. If a share link returns 10 files, only the first
         * 4 become previews, while its count still records 10.
         */
        private const val PREVIEW_FILES_LIMIT = 4
    }

    /**
     * Refreshes all opened shared items (share links and albums) by fetching fresh
     * metadata from the server.
     * @return Number of items successfully refreshed
     */
    suspend operator fun invoke(): Int {
        val openedItems = shareLinkRepository.getAllOpenedSharedItems()

        // Returning early only skips the logging; the caller gets 0, the same result as when every
        // item failed.
        if (openedItems.isEmpty()) {
            Timber.tag(TAG).d("No opened items to refresh")
            return 0
        }

        Timber.tag(TAG).d("Refreshing ${openedItems.size} opened items")
        var successCount = 0

        // Entries are refreshed one after another, so each network call finishes before the next
        // item starts.
        for (item in openedItems) {
            try {
                val result = when (item.type) {
                    SharedItemType.SHARE_LINK.value -> refreshShareLink(item)
                    SharedItemType.ALBUM.value -> refreshAlbum(item)
                    else -> {
                        Timber.tag(TAG).w("Unknown item type: ${item.type}")
                        false
                    }
                }
                // Only a true result is counted. Entries deleted because the server no longer has
                // them return false, so they do not count as refreshed.
                if (result) successCount++
            } catch (e: Exception) {
                // Catching here keeps one failing item from aborting the loop; that item stays as
                // stored.
                Timber.tag(TAG).e(e, "Exception refreshing token=${item.shareToken}")
            }
        }

        Timber.tag(TAG).d("Refresh complete: $successCount/${openedItems.size} items updated")
        return successCount
    }

    private suspend fun refreshShareLink(item: OpenedSharedItemEntity): Boolean {
        // States other than Success or Error return false and leave storage untouched.
        return when (val response = getSharedFilesUseCase.byToken(item.shareToken)) {
            is RequestState.Success -> {
                val data = response.data
                // Map the first files to preview files for display
                val previewFiles = data.files.take(PREVIEW_FILES_LIMIT).map { file ->
                    SharedItemPreviewFile(
                        id = file.id,
                        name = file.name,
                        type = file.fileType,
                        smallThumb = file.smallThumb,
                        largeThumb = file.largeThumb,
                        videoThumb = file.videoThumb
                    )
                }
                // filesCount is the size of the full file list, not the preview count. The owner
                // name falls back to the stored one when owner or its name is null.
                val updatedItem = item.copy(
                    ownerName = data.owner?.name ?: item.ownerName,
                    filesCount = data.files.size,
                    previewFiles = previewFiles
                )
                shareLinkRepository.saveOpenedSharedItem(updatedItem)
                Timber.tag(TAG).d("Refreshed share link: token=${item.shareToken}, count=${data.files.size}")
                true
            }
            is RequestState.Error -> {
                // If share link no longer exists, delete it from database
                val errorInfo = response.errorInfo
                // Only SHARE_LINK_NOT_FOUND removes the entry. Any other error, or a null
                // errorInfo, leaves the stored item unchanged.
                if (errorInfo != null && errorInfo.type == ErrorType.SHARE_LINK_NOT_FOUND) {
                    shareLinkRepository.deleteOpenedSharedItem(item.shareToken)
                    Timber.tag(TAG).d("Deleted deactivated share link: token=${item.shareToken}")
                } else {
                    Timber.tag(TAG).w("Failed to refresh share link: token=${item.shareToken}, error=${response.message}")
                }
                false
            }
            else -> false
        }
    }

    private suspend fun refreshAlbum(item: OpenedSharedItemEntity): Boolean {
        // There are three outcomes. The album is saved and true is returned. The entry is deleted
        // when no album data comes back or on HTTP 404, and false is returned. Otherwise the
        // failure is logged and false is returned.
        return try {
            // Try to fetch album details and items from server
            val albumData = albumsUseCase.getAlbumByShareToken(item.shareToken)

            if (albumData != null) {
                // Album details fetched successfully
                val album = albumData.album

                // Fetch items to get preview files
                val itemsResponse = albumsUseCase.loadAlbumItemsWithToken(item.shareToken)
                // toList collects the whole flow before choosing, so the flow must complete. If
                // every emission is Loading or Idle, first throws, and the generic catch below
                // turns that into false.
                val itemsState = itemsResponse.toList().first { it !is RequestState.Loading && it !is RequestState.Idle }

                // Calculate item count from counters
                val totalItemCount = album.photosCount + album.videosCount

                // Map items to preview files (only take first PREVIEW_FILES_LIMIT for display)
                val previewFiles = when (itemsState) {
                    is RequestState.Success -> {
                        // A missing name becomes an empty string and a missing type becomes 0. If
                        // the items request did not succeed, the previously stored previews are
                        // reused, so the album metadata is still saved.
                        itemsState.data.take(PREVIEW_FILES_LIMIT).map { albumItem ->
                            SharedItemPreviewFile(
                                id = albumItem.file.id,
                                name = albumItem.file.name ?: "",
                                type = albumItem.file.fileType ?: 0,
                                smallThumb = albumItem.file.smallThumb,
                                largeThumb = albumItem.file.largeThumb,
                                videoThumb = albumItem.file.videoThumb
                            )
                        }
                    }
                    else -> item.previewFiles
                }

                // filesCount comes from the album counters, not from the loaded items. For
                // example, 3 photos and 2 videos give 5.
                val updatedItem = item.copy(
                    name = album.name,
                    filesCount = totalItemCount,
                    previewFiles = previewFiles,
                    ownerName = albumData.ownerName ?: item.ownerName
                )
                shareLinkRepository.saveOpenedSharedItem(updatedItem)
                Timber.tag(TAG).d("Refreshed album: token=${item.shareToken}, name=${album.name}, count=$totalItemCount")
                true
            } else {
                // Album not found - delete from opened items
                shareLinkRepository.deleteOpenedSharedItem(item.shareToken)
                Timber.tag(TAG).d("Deleted deactivated album: token=${item.shareToken}")
                false
            }
        } catch (e: HttpException) {
            // Handle HTTP errors - 404 means album no longer shared
            if (e.code() == 404) {
                // HTTP 404 is treated like a missing album and removes the entry; other status
                // codes only log.
                shareLinkRepository.deleteOpenedSharedItem(item.shareToken)
                Timber.tag(TAG).d("Deleted deactivated album (404): token=${item.shareToken}")
            } else {
                Timber.tag(TAG).e(e, "HTTP error refreshing album: token=${item.shareToken}")
            }
            false
        } catch (e: Exception) {
            // Any other exception, including one thrown by first above, is logged and the stored
            // item is left unchanged.
            Timber.tag(TAG).e(e, "Failed to refresh album: token=${item.shareToken}")
            false
        }
    }
}
