/*
 * Loads a contact preview for one backup file and reports each stage through the view model's
 * shared `_uiState`. It asks the view model for a download URL, then downloads the vCard into an
 * app-specific cache directory or reuses a non-empty copy already there. It parses the file and
 * publishes Success with the contacts. Each stage replaces `loadState` in order: Downloading with
 * a fraction, Parsing, and then Success or Error. Only after Success does it fill the view model's
 * `cachedFile`, `cachedFileId` and `cachedContacts`, so those fields stay untouched on every
 * failure path.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class ContactPreviewLoader(
    private val viewModel: ContactPreviewViewModel,
    private val fileId: Long,
) {
    /**
     * Every handled failure sets an Error state and returns normally, so callers see problems only
     * through `_uiState`; cancellation is the one exception that escapes.
     */
    suspend fun run() {
        try {
            Timber.tag("ContactPreview").i("📇 Starting contact preview load for fileId: $fileId")
            // A null URL ends the load before any directory or file is created.
            val downloadUrl = viewModel.getDownloadUrl(fileId)
            if (downloadUrl == null) {
                Timber.tag("ContactPreview").e("📇 FAILED to get download URL for fileId: $fileId")
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        loadState =
                            ContactPreviewLoadState.Error(
                                viewModel.application.getString(R.string.preview_error_get_download_link),
                            ),
                    )
                }
                return
            }

            Timber.tag("ContactPreview").i("📇 Got download URL for fileId: $fileId")
            val tempDir =
                File(viewModel.application.getExternalFilesDir(null), "contact_preview_temp")
            if (!tempDir.exists()) {
                tempDir.mkdirs()
                Timber.d("Created preview cache directory: ${tempDir.absolutePath}")
            }
            // The name is keyed by `fileId`, so each backup file has its own cached copy, and
            // opening the same id again takes the reuse branch below.
            val tempFile = File(tempDir, "preview_contact_$fileId.vcf")
            // A non-empty file from an earlier download is reused instead of downloading again
            val file =
                if (tempFile.exists() && tempFile.length() > 0) {
                    Timber.d("Using cached file: ${tempFile.absolutePath}")
                    // The cached path skips Downloading entirely and goes straight to Parsing(0,
                    // 0).
                    viewModel._uiState.update { it.copy(loadState = ContactPreviewLoadState.Parsing(0, 0)) }
                    tempFile
                } else {
                    viewModel._uiState.update { it.copy(loadState = ContactPreviewLoadState.Downloading(0f)) }
                    Timber.d("Downloading to: ${tempFile.absolutePath}")
                    // The use case's return value becomes `file`, which may be null; the check
                    // after this block handles both branches the same way.
                    viewModel.downloadFileUseCase(
                        url = downloadUrl,
                        destinationPath = tempFile.absolutePath,
                        onProgress = { current, total ->
                            if (total > 0) {
                                val progress = current.toFloat() / total.toFloat()
                                viewModel._uiState.update { it.copy(loadState = ContactPreviewLoadState.Downloading(progress)) }
                            }
                        },
                    )
                }

            // A zero-length file counts as failure as well, matching the cache branch, which never
            // reuses an empty file.
            if (file == null || !file.exists() || file.length() == 0L) {
                Timber.tag("ContactPreview")
                    .e("📇 Download FAILED - file is null, doesn't exist, or empty for fileId: $fileId")
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        loadState =
                            ContactPreviewLoadState.Error(
                                viewModel.application.getString(R.string.contact_preview_download_failed),
                            ),
                    )
                }
                // Removes whatever was left at the temp path, so a missing or empty result leaves
                // no file behind for this id.
                tempFile.delete()
                return
            }

            Timber.tag("ContactPreview")
                .i("📇 Download complete for fileId: $fileId, size: ${file.length()} bytes")
            // Replaces the last Downloading value, or repeats the cached path's Parsing(0, 0),
            // before parsing begins.
            viewModel._uiState.update { it.copy(loadState = ContactPreviewLoadState.Parsing(0, 0)) }
            Timber.tag("ContactPreview").i("📇 Starting VCF parsing for fileId: $fileId")
            val contacts = viewModel.parseVCardFileWithProgress(file)
            // Zero contacts is only logged as a warning; the load still ends in Success with an
            // empty list.
            if (contacts.isEmpty()) {
                Timber.tag("ContactPreview")
                    .w("📇 Parsed 0 contacts from fileId: $fileId - file may be empty or corrupted")
            } else {
                Timber.tag("ContactPreview")
                    .i("📇 Successfully parsed ${contacts.size} contacts from fileId: $fileId")
            }

            // The same list goes into both the top-level `contacts` field and the Success state.
            viewModel._uiState.update {
                it.copy(
                    contacts = contacts,
                    loadState = ContactPreviewLoadState.Success(contacts),
                )
            }
            // These assignments run only after Success is published; no failure path reaches them.
            viewModel.cachedFile = file
            viewModel.cachedFileId = fileId
            viewModel.cachedContacts = contacts
            Timber.tag("ContactPreview")
                .i("📇 Contact preview complete - fileId: $fileId, contacts: ${contacts.size}")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the generic catch below does not turn a cancelled
            // coroutine into an Error state.
            throw e
        } catch (e: Exception) {
            Timber.tag("ContactPreview")
                .e(e, "📇 ERROR loading contact preview for fileId: $fileId - ${e.message}")
            // Any other exception, including one from parsing, becomes an Error state. A null message
            // falls back to "Unknown error".
            viewModel._uiState.update { currentState ->
                currentState.copy(
                    loadState = ContactPreviewLoadState.Error(e.message ?: "Unknown error"),
                )
            }
        }
    }
}
