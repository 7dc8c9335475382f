package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class HomeTabViewModel(
    private val context: Context,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase
) : ViewModel() {

    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)

    private val temporaryShareFiles = mutableSetOf<File>()


    fun shareMultipleFilesAsync(
        selectedPhotos: List<PhotoModel>,
        onShareReady: ((Intent) -> Unit)? = null,
        onProgressUpdate: ((Float) -> Unit)? = null,
        onResult: ((ShareMultipleFilesUseCase.ShareResult) -> Unit)? = null,
        fileNamesMap: Map<Long, String>? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ) {
        // This runs on Dispatchers.Default, so onResult is called off the main thread and callers
        // must switch threads before touching UI.
        viewModelScope.launch(Dispatchers.Default) {
            val result = shareMultipleFiles(selectedPhotos, onShareReady, onProgressUpdate, fileNamesMap, thumbnailUrlsMap)
            onResult?.invoke(result)
        }
    }

    /**
     * Shares the selected photos through ShareMultipleFilesUseCase.
     *
     * This method handles:
     * - Banner progress when no progress callback is provided
     * - Tracking of temporary files for cleanup
     * - Registering the sharing callback when a download has started
     */
    suspend fun shareMultipleFiles(
        selectedPhotos: List<PhotoModel>,
        onShareReady: ((Intent) -> Unit)? = null,
        onProgressUpdate: ((Float) -> Unit)? = null,
        fileNamesMap: Map<Long, String>? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ): ShareMultipleFilesUseCase.ShareResult {
        return try {
            // Each photo is passed as its id paired with its video flag.
            val photoIds = selectedPhotos.map { Pair(it.id, it.isVideo) }

            Timber.d("Starting enhanced multi-file share for ${selectedPhotos.size} items")

            // Only update banner progress if no external progress callback is provided
            if (onProgressUpdate == null) {
                _downloadBannerState.value = DownloadBannerState.Preparing(selectedPhotos.size, 0f)
            }

            val result = shareMultipleFilesUseCase.invoke(
                photoIds = photoIds,
                onProgressUpdate = { progress ->
                    val progressPercent = (progress * 100).toInt()

                    Timber.d("📊 ViewModel received progress update: $progressPercent%")


                    onProgressUpdate?.invoke(progress) ?: run {
                        // This branch runs only when onProgressUpdate is null, because invoking a
                        // present callback yields Unit, which is non-null and skips the run block.
                        _downloadBannerState.value = DownloadBannerState.Preparing(selectedPhotos.size, progress)
                        Timber.d("📊 ViewModel updated banner state with progress: $progressPercent%")
                    }
                },
                fileNamesMap = fileNamesMap,
                thumbnailUrlsMap = thumbnailUrlsMap
            )

            // Hide banner only if we were the one showing it
            if (onProgressUpdate == null) {
                // When the caller supplied its own progress callback, the banner was never shown,
                // so it is left untouched.
                _downloadBannerState.value = DownloadBannerState.Hidden
            }

            // Track temporary files for cleanup
            if (result is ShareMultipleFilesUseCase.ShareResult.ReadyToShare) {
                // Several shares can run at once on Default threads, so additions to the set are
                // serialized; being a set, a file reported twice is tracked once.
                synchronized(temporaryShareFiles) {
                    temporaryShareFiles.addAll(result.tempFiles)
                    Timber.d("Added ${result.tempFiles.size} temp files for cleanup tracking")
                }
            }

            // Register sharing callback if provided
            if (result is ShareMultipleFilesUseCase.ShareResult.DownloadStarted && onShareReady != null) {
                val photoIdsList = selectedPhotos.map { it.id }
                registerSharingCallback(photoIdsList, onShareReady)
                Timber.d("Registered sharing callback for ${photoIdsList.size} files")
            }

            result

        } catch (e: Exception) {
            Timber.e(e, "Error in enhanced multi-file share: ${e.message}")
            // On any failure the banner is hidden, even if the caller owned progress reporting.
            _downloadBannerState.value = DownloadBannerState.Hidden
            ShareMultipleFilesUseCase.ShareResult.Failed("Sharing failed: ${e.message}", 0, selectedPhotos.size)
        }
    }

    /**
     * Gets original image file path
     * Uses GetLocalFilePathByIdUseCase to get the actual physical file path
     */
    suspend fun getOriginalImagePath(photoId: Long): String? {
        return try {
            val path = getFilePathByIdUseCase(photoId)
            if (!path.isNullOrEmpty()) {
                // Verify file exists before returning
                val file = java.io.File(path)
                if (file.exists() && file.canRead()) {
                    return "file://$path"
                }
            }
            null
        } catch (e: Exception) {
            Timber.e(e, "Error getting original image path for photoId $photoId: ${e.message}")
            null
        }
    }

    // ========================================
    // CREATE SHARE LINK FUNCTION SECTION
    // ========================================

    /**
     * Creates a share link for the given photos and reports the result
     */
    fun createShareLinkAsync(
        selectedPhotos: List<PhotoModel>,
        onResult: (CreateShareLinkResult) -> Unit
    ) {
        // viewModelScope runs on the main dispatcher by default, so onResult can update UI
        // directly.
        viewModelScope.launch {
            createShareLink(selectedPhotos, onResult)
        }
    }

    /**
     * Creates an Android share intent for a share link
     */
    fun createShareLinkIntent(shareUrl: String): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareUrl)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_link_subject))
        }
    }

}
