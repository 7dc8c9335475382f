package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * Holds the download banner state and turns download use case results into BatchDownloadResult
 * values for single restores and batch downloads.
 */
class HomeTabViewModel(
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase
) : ViewModel() {

    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)

    /**
     * Restores one item into the local path known for photoId. A non-empty file already at that
     * path counts as done, so no download is started.
     */
    suspend fun restoreMedia(
        photoId: Long,
        isVideo: Boolean
    ): BatchDownloadResult {
        // Any exception from the lookup, the file checks or the download becomes a Failed result
        // instead of reaching the caller.
        return try {
            _downloadBannerState.value = DownloadBannerState.Downloading(totalFiles = 1, isRestoring = true)

            val localFilePath = getFilePathByIdUseCase(photoId)
            if (localFilePath == null) {
                return BatchDownloadResult.Failed("Could not find server path for photo")
            }

            val file = java.io.File(localFilePath)
            // A zero-length file is treated as missing and is downloaded again.
            if (file.exists() && file.length() > 0) {
                Timber.d("File already exists at path: ${file.absolutePath}")
                return BatchDownloadResult.AlreadyExists(1)
            }

            // parentFile is null for a path with no directory part. In that case no directory is
            // created and a null target directory is passed on.
            val localDir = java.io.File(localFilePath).parentFile
            // The exists() check comes first because mkdirs() also returns false when the
            // directory is already there.
            if (localDir != null && !localDir.exists()) {
                val created = localDir.mkdirs()
                if (!created) {
                    Timber.e("Failed to create parent directory: ${localDir.absolutePath}")
                    return BatchDownloadResult.Failed("Failed to create directory")
                }
            }

            val result = downloadFilesWithManagerUseCase(
                fileIds = listOf(photoId),
                isVideo = isVideo,
                targetDirectoryPath = localDir?.absolutePath
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    BatchDownloadResult.Success(
                        result.downloadIds.size,
                        result.totalFiles,
                        result.hasColdStorageFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // The total counts only downloaded and existing files. For example, 3
                    // downloads and 2 existing files give a total of 5.
                    BatchDownloadResult.PartiallyCompleted(
                        result.downloadIds.size,
                        result.existingFiles.size,
                        result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    if (result.downloadIds.isNotEmpty()) {
                        // Here the total also counts cold storage files. For example, 2 downloads,
                        // 1 existing file and 3 cold files give a total of 6, of which only 5 are
                        // accounted for.
                        BatchDownloadResult.PartiallyCompleted(
                            result.downloadIds.size,
                            result.existingFiles.size,
                            result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        // No download was started, so every file not already present is in cold
                        // storage.
                        BatchDownloadResult.Failed("Files are in cold storage and need to be restored first")
                    }
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason)
                    BatchDownloadResult.Failed(
                        result.reason,
                        result.errorInfo
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error restoring media: ${e.message}")
            // Mapping is guarded so that a failure while mapping cannot escape this handler. In
            // that case the result carries a null errorInfo.
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (mapException: Exception) {
                Timber.w(mapException, "Failed to map exception to ErrorInfo")
                null
            }
            // An exception with no message still yields a readable reason.
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Downloads files through the download manager use case and shows the download banner.
     *
     * @param photoIds The IDs of the files to download
     * @param isVideo Whether these are video files
     * @return BatchDownloadResult indicating what happened
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        isVideo: Boolean
    ): BatchDownloadResult {
        // An empty list returns before the banner changes, so the banner never shows zero files.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Show downloading state initially
        _downloadBannerState.value = DownloadBannerState.Downloading(
            totalFiles = photoIds.size,
            isRestoring = false
        )

        return try {
            val result = downloadFilesWithManagerUseCase(photoIds, isVideo)
            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // The banner is hidden only when nothing was queued. Otherwise it stays in
                    // Downloading.
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        // Nothing is being downloaded, so hide the banner
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        result.downloadIds.size,
                        result.totalFiles,
                        result.hasColdStorageFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.PartiallyCompleted(
                        result.downloadIds.size,
                        result.existingFiles.size,
                        result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    if (result.downloadIds.isNotEmpty()) {
                        BatchDownloadResult.PartiallyCompleted(
                            result.downloadIds.size,
                            result.existingFiles.size,
                            result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        // No download was queued, so the Downloading banner set above is cleared.
                        _downloadBannerState.value = DownloadBannerState.Hidden
                        BatchDownloadResult.Failed("Files are in cold storage and need to be restored first")
                    }
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    _downloadBannerState.value = DownloadBannerState.Hidden
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch download: ${e.message}")
            // The banner is cleared before the error is mapped, so it is hidden even if mapping
            // fails.
            _downloadBannerState.value = DownloadBannerState.Hidden
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (mapException: Exception) {
                Timber.w(mapException, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

}
