package com.obrono.gcloudbackup.presentation.restore.viewmodel

import kotlin.coroutines.cancellation.CancellationException

// Earlier bodies of two ContactPreviewViewModel members, moved out of the class when the members
// were pointed at ContactPreviewLoader and DownloadUrlCollector. They call a download API
// (Flow<Result<...>>, TransferStatus, FileFormat) and link response fields (isValid, fileLinks)
// that the app no longer has, so this file stays out of the build (build-excluded.txt).

    /**
     * Download and parse contacts from the backed-up file
     */
    private fun loadContactPreview(fileId: Long) {
        // Only one load runs at a time; a new load cancels the previous download and parse.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(loadState = ContactPreviewLoadState.Loading) }

            try {
                // Get download URL
                val downloadUrl = getDownloadUrl(fileId)
                if (downloadUrl.isNullOrEmpty()) {
                    Timber.e("Failed to get download URL for fileId: $fileId")
                    _uiState.update {
                        it.copy(loadState = ContactPreviewLoadState.Error("Failed to get download link"))
                    }
                    return@launch
                }

                // Download file with progress tracking
                downloadFileUseCase.invoke(
                    url = downloadUrl,
                    targetFormat = FileFormat.VCARD
                ).collect { result ->
                    result.fold(
                        onSuccess = { progress ->
                            when (progress.status) {
                                // A LoadingProgress is built from the Loading or LoadingProgress state. A
                                // positive totalBytes from the transfer is used; otherwise the
                                // fileSize given to init is used as the total.
                                TransferStatus.DOWNLOADING -> {
                                    _uiState.update { state ->
                                        state.copy(
                                            loadState = if (progress.totalBytes > 0 && (state.loadState is ContactPreviewLoadState.Loading || state.loadState is ContactPreviewLoadState.LoadingProgress)) {
                                                ContactPreviewLoadState.LoadingProgress(
                                                    bytesDownloaded = progress.bytesTransferred,
                                                    totalBytes = progress.totalBytes
                                                )
                                            } else if (state.loadState is ContactPreviewLoadState.Loading || state.loadState is ContactPreviewLoadState.LoadingProgress) {
                                                ContactPreviewLoadState.LoadingProgress(
                                                    bytesDownloaded = progress.bytesTransferred,
                                                    totalBytes = state.fileSize
                                                )
                                            } else {
                                                state.loadState
                                            }
                                        )
                                    }
                                }

                                TransferStatus.COMPLETED -> {
                                    progress.filePath?.let { path ->
                                        val file = File(path)
                                        if (file.exists()) {
                                            // Check file size to prevent OOM
                                            val fileSize = file.length()
                                            if (fileSize > MAX_PREVIEW_FILE_SIZE) {
                                                Timber.w("File too large for preview: $fileSize bytes (max: $MAX_PREVIEW_FILE_SIZE)")
                                                // The sizes in the message use integer division by
                                                // 1024 twice, so fractions of a megabyte are
                                                // dropped.
                                                _uiState.update {
                                                    it.copy(
                                                        loadState = ContactPreviewLoadState.Error(
                                                            "File too large for preview (${fileSize / 1024 / 1024} MB). Maximum is ${MAX_PREVIEW_FILE_SIZE / 1024 / 1024} MB."
                                                        )
                                                    )
                                                }
                                                file.delete() // Clean up
                                                // Leaves the error state in place and skips parsing.
                                                // The download flow is still collected to its end.
                                                return@fold
                                            }

                                            // Mark as not loading before parsing
                                            _uiState.update {
                                                // The earlier list is cleared so chunked updates
                                                // from the parser start from an empty list.
                                                it.copy(
                                                    loadState = ContactPreviewLoadState.Loading,
                                                    contacts = emptyList()
                                                )
                                            }

                                            // Parse contacts with streaming - update UI in chunks
                                            val contacts = parseVCardFileWithProgress(file)

                                            // Cache the file and contacts for reuse
                                            cachedFile = file
                                            // All three cache fields are written together after a
                                            // successful parse, before Success is published.
                                            cachedFileId = fileId
                                            cachedContacts = contacts
                                            Timber.tag(TAG).d("📇 Cached contacts for fileId: $fileId (${contacts.size} contacts)")

                                            _uiState.update {
                                                // Selection is reset because stored indices point
                                                // into the old list.
                                                it.copy(
                                                    loadState = ContactPreviewLoadState.Success(contacts),
                                                    downloadedFile = file,
                                                    contacts = contacts,
                                                    isSelectionMode = false,
                                                    selectedContactIndices = emptySet()
                                                )
                                            }
                                        } else {
                                            Timber.e("File does not exist at path: $path")
                                            _uiState.update {
                                                it.copy(loadState = ContactPreviewLoadState.Error("File not found"))
                                            }
                                        }
                                    }
                                }

                                TransferStatus.FAILED -> {
                                    val errorMsg = progress.errorMessage ?: "Download failed"
                                    Timber.e("Download failed: $errorMsg")
                                    _uiState.update {
                                        it.copy(loadState = ContactPreviewLoadState.Error(errorMsg))
                                    }
                                }

                                else -> { /* Continue loading */
                                }
                            }
                        },
                        onFailure = { error ->
                            Timber.e(error, "Error downloading contact file")
                            _uiState.update {
                                it.copy(
                                    loadState = ContactPreviewLoadState.Error(
                                        error.message ?: "Download failed"
                                    )
                                )
                            }
                        }
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "Error loading contact preview")
                _uiState.update {
                    it.copy(loadState = ContactPreviewLoadState.Error(e.message ?: "Unknown error"))
                }
            }
        }
    }

    /**
     * Get download URL for the given file
     */
    private suspend fun getDownloadUrl(fileId: Long): String? {
        var downloadUrl: String? = null

        Timber.tag(TAG).i("📇 Requesting download URL for fileId: $fileId")
        // The whole flow is collected, and if it emits more than once, the last emission decides
        // the result.
        getDownloadLinkUseCase(
            listOf(fileId)
        ).collect { result ->
            Timber.tag(TAG).i("📇 Download link result received: success=${result.isSuccess}")
            result.fold(
                onSuccess = { response ->
                    Timber.tag(TAG).i("📇 Response: valid=${response.isValid}, message=${response.message}, fileLinks=${response.fileLinks}")
                    if (response.isValid && response.fileLinks.isNotEmpty()) {
                        // Only the first link of the map is used, matching the single id
                        // requested.
                        downloadUrl = response.fileLinks.values.firstOrNull()
                        Timber.tag(TAG).d("📇 Got download URL: $downloadUrl")
                    } else {
                        downloadUrl = null
                        Timber.tag(TAG).e("📇 Invalid response, no file URL in response.fileLinks")
                    }
                },
                onFailure = { ex ->
                    Timber.tag(TAG).e(ex, "📇 Failed to get download URL: ${ex.message}")
                    downloadUrl = null
                }
            )
        }
        return downloadUrl
    }
