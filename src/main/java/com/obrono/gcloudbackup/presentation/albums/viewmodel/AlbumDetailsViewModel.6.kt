package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.util.ErrorHandler
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * Maps each result of DownloadFilesWithManagerUseCase onto a BatchDownloadResult for the album
 * screen and keeps the download banner state in step with it.
 */
@HiltViewModel
class AlbumDetailsViewModel @Inject constructor(
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
) : ViewModel() {
    /**
     * Starts as Hidden. Each non-empty download call sets it to Downloading before the use case
     * runs. Only the outcomes where nothing was enqueued and files are in cold storage set it back
     * to Hidden.
     */
    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)

    /**
     * Download files using the download manager use case.
     *
     * @param photoIds List of photo IDs to download
     * @param hasVideos Whether the selection contains videos
     * @return BatchDownloadResult
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean
    ): BatchDownloadResult {
        // An empty selection returns before the banner is touched, so the banner keeps whatever
        // state it already had.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Show "Downloading..." banner immediately
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, hasVideos = false)

        return try {
            val result = downloadFilesWithManagerUseCase(photoIds, hasVideos)

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        // Nothing was enqueued, so no download will progress. Without this, the
                        // Downloading banner set above would stay on screen.
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        enqueuedCount = result.downloadIds.size,
                        totalFiles = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // totalFiles counts only enqueued and existing files, and cold-storage files
                    // are left out. For example, 2 enqueued and 3 existing give 5.
                    BatchDownloadResult.PartiallyCompleted(
                        enqueuedCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalFiles = result.downloadIds.size + result.existingFiles.size
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // Hide banner if all files are in cold storage
                    if (result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // Report partial completion with cold storage info
                    if (result.downloadIds.isNotEmpty()) {
                        // The total counts all three groups. For example, 3 enqueued, 2 existing
                        // and 4 in cold storage give 9.
                        BatchDownloadResult.PartiallyCompleted(
                            enqueuedCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalFiles = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    } else {
                        // Nothing was enqueued, so this reports Success with enqueuedCount 0 and
                        // totalFiles equal to the cold-storage count. Existing files are not
                        // counted in this branch.
                        BatchDownloadResult.Success(
                            enqueuedCount = 0,
                            totalFiles = result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch download: ${e.message}")
            // Map unknown exceptions to ErrorInfo
            val errorInfo = try {
                // Mapping has its own try, so a failure while mapping still yields the Failed
                // result below with a null errorInfo instead of throwing a second exception.
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            // An exception with no message still produces a non-null reason.
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Download files using the download manager use case.
     * This version accepts file metadata directly.
     *
     * @param photoIds List of photo IDs to download
     * @param hasVideos Whether the selection contains videos
     * @param fileMetadataMap Map of photoId -> FileMetadata
     * @return BatchDownloadResult
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean,
        fileMetadataMap: Map<Long, FileMetadata>
    ): BatchDownloadResult {
        // As in the overload above, an empty selection fails before the banner changes.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Show "Downloading..." banner immediately
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, hasVideos = false)

        return try {
            // Same flow as the overload above, except that fileMetadataMap is forwarded to the use
            // case and null is passed as its third argument.
            val result = downloadFilesWithManagerUseCase(photoIds, hasVideos, null, fileMetadataMap)

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        enqueuedCount = result.downloadIds.size,
                        totalFiles = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // Unlike the overload above, this branch forwards hasColdStorageFiles.
                    // totalFiles still excludes cold-storage files.
                    BatchDownloadResult.PartiallyCompleted(
                        enqueuedCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalFiles = result.downloadIds.size + result.existingFiles.size,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // Hide banner if all files are in cold storage
                    if (result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // Report partial completion with cold storage info
                    if (result.downloadIds.isNotEmpty()) {
                        // The total counts enqueued, existing and cold-storage files together. For
                        // example, 1 + 0 + 5 gives 6.
                        BatchDownloadResult.PartiallyCompleted(
                            enqueuedCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalFiles = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    } else {
                        // With nothing enqueued, totalFiles is only the cold-storage count.
                        BatchDownloadResult.Success(
                            enqueuedCount = 0,
                            totalFiles = result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch download: ${e.message}")
            // Map unknown exceptions to ErrorInfo
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            // Mapping failures above leave errorInfo null rather than replacing the original
            // exception's message.
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

}
