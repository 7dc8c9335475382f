package com.obrono.gcloudbackup.presentation.albums.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteProgress
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class AlbumDetailsViewModel(
    val context: Context,
    val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    val _downloadBannerState: MutableStateFlow<DownloadBannerState>
) : ViewModel() {

    // --- Methods ---

    suspend fun restoreFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean = false
    ): BatchDownloadResult {
        // An empty list is rejected before the banner is touched, so no "Downloading 0" banner
        // ever appears.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to restore")
        }

        // The banner is shown before the use case runs. The branches below hide it only when
        // nothing was actually queued.
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, isRestore = true)

        return try {
            when (val result = downloadFilesWithManagerUseCase(photoIds, hasVideos, "restore")) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Every file was in cold storage and none was queued, so there is no download
                    // for the banner to track.
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        // Only cold storage files in a successful operation
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        successCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        // Only cold storage files remaining
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.PartiallyCompleted(
                        successCount = result.downloadIds.size,
                        alreadyExistsCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // With cold-storage files and nothing queued, the banner is hidden because no
                    // download will report progress.
                    if (result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    if (result.downloadIds.isNotEmpty()) {
                        BatchDownloadResult.PartiallyCompleted(
                            successCount = result.downloadIds.size,
                            alreadyExistsCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    } else {
                        // A batch with only cold-storage files counts as a success with 0
                        // downloaded, and the total is the cold-storage count.
                        BatchDownloadResult.Success(
                            successCount = 0,
                            totalCount = result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch restore: ${e.message}")
            // Mapping the exception can itself throw. In that case errorInfo falls back to null so
            // a Failed result is still returned.
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Show download progress banner
     */
    fun showDownloadBanner(count: Int, isRestore: Boolean = false) {
        _downloadBannerState.value = DownloadBannerState.Downloading(count, isRestore)
    }

    /**
     * Hide download progress banner
     */
    fun hideDownloadBanner() {
        _downloadBannerState.value = DownloadBannerState.Hidden
    }

    /**
     * Show instant success banner for files that already exist locally - NO DOWNLOAD
     */
    fun showDownloadCompleteForExistingFiles(count: Int, isRestore: Boolean = false) {
        _downloadBannerState.value = DownloadBannerState.Success(count, isRestore)
    }

    /**
     * Check which files exist locally in bulk
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> {
        return try {
            // On any error every requested id maps to false, meaning it is treated as not stored
            // locally. Duplicate ids collapse into one key.
            deleteLocalFilesOnlyUseCase.checkFilesExistLocally(fileIds)
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error checking local file existence")
            // Return all false on error (assume files don't exist)
            fileIds.associateWith { false }
        }
    }

    fun shareMultipleFilesAsync(
        selectedPhotos: List<PhotoModel>,
        onShareReady: ((Intent) -> Unit)? = null,
        onProgressUpdate: ((Float) -> Unit)? = null,
        onResult: ((ShareMultipleFilesUseCase.ShareResult) -> Unit)? = null,
        fileNamesMap: Map<Long, String>? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ) {
        // This runs on Dispatchers.Default, so the sharing work started here stays off the main
        // thread.
        viewModelScope.launch(Dispatchers.Default) {
            shareMultipleFilesInBackground(
                selectedPhotos,
                onProgressUpdate,
                onResult,
                fileNamesMap,
                thumbnailUrlsMap
            )
        }
    }

    fun createShareLinkAsync(
        selectedPhotos: List<PhotoModel>,
        onResult: (CreateShareLinkResult) -> Unit
    ) {
        viewModelScope.launch {
            val result = createShareLinkUseCase(selectedPhotos)
            onResult(result)

            // Selection mode ends after onResult is called, whether the link was created or not.
            _selectionState.value = _selectionState.value.copy(isSelectionMode = false)
        }
    }

    fun createShareLinkIntent(shareUrl: String): Intent {
        // The share URL is sent as the plain-text body, with a localized subject.
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareUrl)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_link_subject))
        }
    }

    /**
     * Applies an optimistic favorite update to the given photos and waits for the server result
     */
    suspend fun updatePhotosAndWaitForResult(
        photos: List<PhotoModel>,
        targetFavoriteState: Boolean
    ): SetFavoriteResult {
        return try {
            // This early return sits inside the try block, so an empty list reaches neither the
            // cache nor the server.
            if (photos.isEmpty()) {
                return SetFavoriteResult(
                    success = false,
                    successCount = 0,
                    failureCount = 0,
                    error = "No photos to process"
                )
            }

            // Apply optimistic update
            val optimisticPhotos = photos.map { it.copy(isFavorite = targetFavoriteState) }
            // The cache is updated before the server call, so the UI shows the new state right
            // away.
            updatePhotosInAlbumCache(optimisticPhotos)
            Timber.tag("AlbumDetailsViewModel").d("Applied optimistic update for ${photos.size} photos")

            // Execute API call and WAIT for result
            val selections = photos.associate { it.id to targetFavoriteState }
            var result: SetFavoriteResult? = null

            // collect suspends until the flow completes. If several terminal events arrive, the
            // last Completed or Error wins.
            setFavoriteUseCase(selections).collect { progress ->
                when (progress) {
                    is SetFavoriteProgress.Completed -> {
                        result = progress.result
                    }
                    is SetFavoriteProgress.Error -> {
                        // Revert and return failure
                        updatePhotosInAlbumCache(photos)
                        result = SetFavoriteResult(
                            success = false,
                            successCount = 0,
                            failureCount = photos.size,
                            error = "Failed to update favorites: ${progress.errorInfo.userMessage}"
                        )
                    }
                    else -> { /* Progress update, continue */
                    }
                }
            }

            // If the flow ends without a Completed or Error event, the call is reported as a
            // failure for every photo.
            result ?: SetFavoriteResult(
                success = false,
                successCount = 0,
                failureCount = photos.size,
                error = "Operation timed out"
            )
        } catch (e: Exception) {
            Timber.e(e, "Error in updatePhotosAndWaitForResult")
            // Revert optimistic update
            updatePhotosInAlbumCache(photos)
            SetFavoriteResult(
                success = false,
                successCount = 0,
                failureCount = photos.size,
                error = "Error: ${e.message}"
            )
        }
    }

}
