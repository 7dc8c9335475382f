package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import timber.log.Timber

/**
 * Drives batch downloads and restores through DownloadFilesWithManagerUseCase, turning each
 * use-case result into a BatchDownloadResult and keeping the download banner state in step with
 * it.
 */
class HomeTabViewModel(
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase
) : ViewModel() {

    /**
     * Starts Hidden. Each batch call sets it to Downloading before the use case runs and hides it
     * again when nothing was started or the call failed.
     */
    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)

    /**
     * Downloads files through [DownloadFilesWithManagerUseCase].
     *
     * @param photoIds List of photo IDs to download
     * @param isVideo Whether files are videos
     * @param fileMetadataMap Metadata for cloud files
     * @return BatchDownloadResult with the download status
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        isVideo: Boolean,
        fileMetadataMap: Map<Long, FileMetadata>
    ): BatchDownloadResult {
        // An empty list returns Failed before the banner is touched, so no empty Downloading
        // banner ever appears.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Set before the suspend call so the banner shows while it runs. The count is the
        // requested IDs, not the number that actually start.
        _downloadBannerState.value = DownloadBannerState.Downloading(
            totalFiles = photoIds.size,
            isRestore = false
        )

        return try {
            val result = downloadFilesWithManagerUseCase(
                photoIds = photoIds,
                isVideo = isVideo,
                restoreFolder = null,
                fileMetadataMap = fileMetadataMap
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // The banner is hidden only when cold-storage files left nothing to start. If
                    // any download started, it keeps the count it was given at the start.
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        started = result.downloadIds.size,
                        total = result.totalFiles,
                        hasColdStorage = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // This total leaves out cold-storage files: 3 started plus 2 existing gives 5.
                    BatchDownloadResult.PartiallyCompleted(
                        started = result.downloadIds.size,
                        skipped = result.existingFiles.size,
                        total = result.downloadIds.size + result.existingFiles.size
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    _downloadBannerState.value = DownloadBannerState.Hidden
                    BatchDownloadResult.Failed(
                        reason = result.reason,
                        errorInfo = result.errorInfo
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // If some downloads started, the banner stays Downloading with the original
                    // requested count.
                    if (result.downloadIds.isNotEmpty()) {
                        // Unlike PartiallyExists, this total counts cold-storage files: 3 started,
                        // 2 existing and 4 in cold storage give 9.
                        BatchDownloadResult.PartiallyCompleted(
                            started = result.downloadIds.size,
                            skipped = result.existingFiles.size,
                            total = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                        BatchDownloadResult.Failed(
                            "Files are in cold storage and need to be restored first"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the use case becomes Failed, so callers get a result instead of a
            // throw, and the banner is hidden.
            Timber.e(e, "Error in batch download: ${e.message}")
            _downloadBannerState.value = DownloadBannerState.Hidden
            // Mapping runs in its own try so a failure while mapping cannot escape this catch
            // block. errorInfo is then null.
            val errorInfo: ErrorInfo? = try {
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                Timber.w(mapError, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo = errorInfo)
        }
    }

    /**
     * Restores files through [DownloadFilesWithManagerUseCase], using the "restore" folder.
     *
     * @param photoIds List of photo IDs to restore
     * @param isVideo Whether files are videos
     * @return BatchDownloadResult with download status
     */
    suspend fun restoreFilesWithManager(
        photoIds: List<Long>,
        isVideo: Boolean
    ): BatchDownloadResult {
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to restore")
        }

        // Marks the banner as a restore, unlike a plain download.
        _downloadBannerState.value = DownloadBannerState.Downloading(
            totalFiles = photoIds.size,
            isRestore = true
        )

        return try {
            val result = downloadFilesWithManagerUseCase(
                photoIds = photoIds,
                isVideo = isVideo,
                restoreFolder = "restore"
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // For restores, cold-storage files reset the banner count to the downloads
                    // actually started. For example, 10 requested with 6 started shows 6.
                    if (result.hasColdStorageFiles) {
                        if (result.downloadIds.isEmpty()) {
                            _downloadBannerState.value = DownloadBannerState.Hidden
                        } else {
                            _downloadBannerState.value = DownloadBannerState.Downloading(
                                totalFiles = result.downloadIds.size,
                                isRestore = true
                           )
                        }
                    }
                    BatchDownloadResult.Success(
                        started = result.downloadIds.size,
                        total = result.totalFiles,
                        hasColdStorage = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles) {
                        if (result.downloadIds.isEmpty()) {
                            _downloadBannerState.value = DownloadBannerState.Hidden
                        } else {
                            _downloadBannerState.value = DownloadBannerState.Downloading(
                                totalFiles = result.downloadIds.size,
                                isRestore = true
                            )
                        }
                    }

                    // Same total rule as the download path: cold-storage files are not counted
                    // here.
                    BatchDownloadResult.PartiallyCompleted(
                        started = result.downloadIds.size,
                        skipped = result.existingFiles.size,
                        total = result.downloadIds.size + result.existingFiles.size,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    _downloadBannerState.value = DownloadBannerState.Hidden
                    BatchDownloadResult.Failed(
                        reason = result.reason,
                        errorInfo = result.errorInfo
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    if (result.downloadIds.isNotEmpty()) {
                        // The banner count is reset to the started downloads. The result total
                        // below still includes cold-storage files.
                        _downloadBannerState.value = DownloadBannerState.Downloading(
                            totalFiles = result.downloadIds.size,
                            isRestore = true
                        )
                        BatchDownloadResult.PartiallyCompleted(
                            started = result.downloadIds.size,
                            skipped = result.existingFiles.size,
                            total = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                        BatchDownloadResult.Failed(
                            "Files are in cold storage and need to be restored first"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch restore: ${e.message}")
            _downloadBannerState.value = DownloadBannerState.Hidden
            // Same guarded mapping as the download path: a mapping failure yields null errorInfo.
            val errorInfo: ErrorInfo? = try {
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                Timber.w(mapError, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo = errorInfo)
        }
    }

    // Emits Loading, then the states of the link lookup for one file, on the IO dispatcher.
    fun getVideoDownloadLink(fileId: Long):
            Flow<RequestState<String>> = flow {
        // Loading is emitted before the lookup, so collectors see it even if the use case fails at
        // once.
        emit(RequestState.Loading)
        try {
            // The use case takes a list. A single ID is wrapped, and each state it emits is passed
            // on unchanged.
            getDownloadLinkUseCase(listOf(fileId)).collect { result ->
                emit(result)
            }
        } catch (e: Exception) {
            // An exception becomes an Error state rather than ending the flow with a throw. A null
            // message falls back to "Unknown error".
            emit(RequestState.Error(e.message ?: "Unknown error"))
        }
    }.flowOn(Dispatchers.IO)

}
