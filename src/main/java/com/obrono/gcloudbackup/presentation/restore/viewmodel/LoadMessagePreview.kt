/*
 * Drives the preview of one backup file in steps. It resolves a download URL, reuses or downloads
 * a local copy, parses it into messages, groups them into threads, and publishes each stage to
 * _uiState as a MessagePreviewLoadState. Each exit leaves an Error or Success state, except
 * cancellation, which is rethrown. The file, its id and the messages go into the view model's
 * cached fields only after a non-empty parse.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.MessagePreviewLoadState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Load and parse message backup file for preview
 */
internal suspend fun MessagePreviewViewModel.loadMessagePreviewTask(fileId: Long) {
    try {
        Timber.d("Starting message preview load for fileId: $fileId")

        // Step 1: Get download URL
        val url = getDownloadUrl(fileId)
        // A null URL stops the load before any cache directory or download work.
        if (url == null) {
            Timber.e("Failed to get download URL for file $fileId")
            val errorMsg = getApplication<Application>().getString(R.string.preview_error_get_download_link)
            _uiState.update {
                it.copy(loadState = MessagePreviewLoadState.Error(errorMsg))
            }
            return
        }

        Timber.d("Got download URL for file $fileId")
        // Step 2: Download file or use cache
        val cacheDir = File(getApplication<Application>().getExternalFilesDir(null), "message_preview_temp")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
            Timber.d("Created preview cache directory: ${cacheDir.absolutePath}")
        }

        val tempFile = File(cacheDir, "preview_message_${fileId}.messages")
        // A file counts as cached only when it is non-empty, so an empty leftover at this path
        // falls through to a fresh download. The cached branch goes straight to Parsing(0, 0) and
        // never shows a Downloading state.
        val downloadedFile = if (tempFile.exists() && tempFile.length() > 0) {
            // File already cached, use it directly
            Timber.d("Using cached file: ${tempFile.absolutePath}")
            // Update state to show parsing
            _uiState.update {
                it.copy(loadState = MessagePreviewLoadState.Parsing(0, 0))
            }
            tempFile
        } else {
            // File not cached, download it
            _uiState.update {
                it.copy(loadState = MessagePreviewLoadState.Downloading(0.0f))
            }

            Timber.d("Downloading to: ${tempFile.absolutePath}")

            downloadFileUseCase.invoke(
                url = url,
                destinationPath = tempFile.absolutePath,
                onProgress = { downloaded, total ->
                    if (total > 0) {
                        // Progress is reported only when the total is positive, which avoids
                        // dividing by zero; for example, 512 of 2048 bytes gives 0.25.
                        val progress = downloaded.toFloat() / total.toFloat()
                        _uiState.update {
                            it.copy(loadState = MessagePreviewLoadState.Downloading(progress))
                        }
                    }
                }
            )
        }

        // This check covers both branches: the download result may be null, and a file that is
        // missing or empty counts as a failed download.
        if (downloadedFile == null || !downloadedFile.exists() || downloadedFile.length() == 0L) {
            Timber.e("Download failed or file is empty")
            val errorMsg = getApplication<Application>().getString(R.string.message_preview_download_failed)
            _uiState.update {
                it.copy(loadState = MessagePreviewLoadState.Error(errorMsg))
            }
            // Delete invalid file
            tempFile.delete()
            return
        }

        Timber.d("Download successful, file size: ${downloadedFile.length()} bytes")
        // Step 3: Parse file
        _uiState.update {
            // Resetting to Parsing(0, 0) here replaces the last Downloading fraction before the
            // parse callbacks start.
            it.copy(loadState = MessagePreviewLoadState.Parsing(0, 0))
        }

        val messages = parseMessageFile(downloadedFile) { parsed, total ->
            _uiState.update {
                it.copy(loadState = MessagePreviewLoadState.Parsing(parsed, total))
            }
        }

        // An empty result still ends in Success, but messageThreads and the cached fields keep
        // their previous values.
        if (messages.isEmpty()) {
            Timber.w("No messages found in file")
            _uiState.update {
                it.copy(
                    loadState = MessagePreviewLoadState.Success(emptyList()),
                    messages = emptyList()
                )
            }
            return
        }

        Timber.d("Successfully parsed ${messages.size} messages")
        // Step 4: Group messages into threads
        val threads = groupMessagesByContact(messages)
        Timber.d("Grouped into ${threads.size} conversation threads")

        // Cache it for later use (file stays in cache directory)
        cachedFile = downloadedFile
        // These fields are set after a non-empty parse and before the final state is published.
        cachedFileId = fileId
        cachedMessages = messages

        _uiState.update {
            it.copy(
                loadState = MessagePreviewLoadState.Success(messages),
                messages = messages,
                messageThreads = threads
            )
        }
    } catch (e: CancellationException) {
        // This catch must come before the general one because CancellationException is an
        // Exception; otherwise cancelling the coroutine would show up as an Error state.
        throw e
    } catch (e: Exception) {
        // Any other exception from the fetch, download or parse ends as Error. A null message
        // falls back to a fixed text.
        Timber.e(e, "Error loading message preview")
        _uiState.update {
            it.copy(
                loadState = MessagePreviewLoadState.Error(e.message ?: "Unknown error")
            )
        }
    }
}
