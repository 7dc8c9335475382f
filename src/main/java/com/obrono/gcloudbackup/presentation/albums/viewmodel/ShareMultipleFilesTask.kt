/*
 * Shares the selected photos through the view model's share use case and hands the outcome to an
 * optional result callback. If the caller passes no progress callback, the download banner shows
 * progress instead: Preparing at 0, updated on each report, then hidden when the use case returns.
 * Names and thumbnails come from the given maps or are built from the view model's album items.
 * Any exception hides the banner and becomes a Failed result.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import timber.log.Timber

class ShareMultipleFilesTask(
    private val selectedPhotos: List<PhotoModel>,
    private val onProgressUpdate: ((Float) -> Unit)?,
    private val viewModel: AlbumDetailsViewModel,
    private val fileNamesMap: Map<Long, String>?,
    private val thumbnailUrlsMap: Map<Long, String>?,
    private val onResult: ((ShareMultipleFilesUseCase.ShareResult) -> Unit)?
) {
    suspend operator fun invoke() {
        try {
            // The use case gets only id and video-flag pairs; names and thumbnails travel
            // separately as maps keyed by id.
            val selectedItems = selectedPhotos.map { it.id to it.isVideo }
            Timber.d("Starting enhanced multi-file share for ${selectedPhotos.size} items")
            if (onProgressUpdate == null) {
                viewModel._downloadBannerState.value = DownloadBannerState.Preparing(selectedPhotos.size, 0f)
            }

            // A supplied map is used as is. Otherwise an item with no album item or file maps to
            // an empty string and is dropped by the filter, so the map can have fewer entries than
            // the selection.
            val fileNames = fileNamesMap ?: selectedPhotos.associate {
                val albumItem = viewModel.getAlbumItemById(it.id)
                it.id to (albumItem?.file?.name ?: "")
            }.filter { it.value.isNotEmpty() }
            val thumbnailUrls = thumbnailUrlsMap ?: selectedPhotos.associate {
                val albumItem = viewModel.getAlbumItemById(it.id)
                // Videos use the video thumbnail and other items use the large thumbnail.
                val thumbnailUrl = if (it.isVideo) {
                    albumItem?.file?.videoThumb
                } else {
                    albumItem?.file?.largeThumb
                }
                it.id to (thumbnailUrl ?: "")
            }.filter { it.value.isNotEmpty() }

            val result = viewModel.shareMultipleFilesUseCase(
                selectedPhotos = selectedItems,
                onProgressUpdate = { progress ->
                    Timber.d("📊 ViewModel received progress update: ${(progress * 100).toInt()}%")
                    // Without a caller callback, progress is shown in the download banner
                    onProgressUpdate?.invoke(progress)
                    ?: run {
                        viewModel._downloadBannerState.value = DownloadBannerState.Preparing(selectedPhotos.size, progress)
                    }
                },
                fileNamesMap = fileNames,
                thumbnailUrlsMap = thumbnailUrls
            )

            if (onProgressUpdate == null) {
                viewModel._downloadBannerState.value = DownloadBannerState.Hidden
            }
            onResult?.invoke(result)
        } catch (e: Exception) {
            Timber.e(e, "Error in enhanced multi-file share: ${e.message}")
            // Hidden here even when the caller supplied its own progress callback.
            viewModel._downloadBannerState.value = DownloadBannerState.Hidden
            // Reports zero successes out of the full selection size, whatever happened before the
            // exception.
            onResult?.invoke(ShareMultipleFilesUseCase.ShareResult.Failed(
                "Sharing failed: ${e.message}", 0, selectedPhotos.size
            ))
        }
    }
}
