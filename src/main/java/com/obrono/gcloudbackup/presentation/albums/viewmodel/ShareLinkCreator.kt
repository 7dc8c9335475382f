/*
 * Builds a share link for the chosen photos by passing their ids to the view model's share-link
 * use case. Each step is reported through the onResult callback: Loading first, then Success with
 * the link and file count, or Error with the message.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import timber.log.Timber

/**
 * Creates a share link for selected photos
 */
internal class ShareLinkCreator(
    private val viewModel: AlbumDetailsViewModel,
    private val selectedPhotos: List<PhotoModel>,
    private val onResult: (CreateShareLinkResult) -> Unit
) {

    suspend fun invoke() {
        // Loading is reported before the suspending call, which is why the Loading branch below
        // does nothing.
        onResult(CreateShareLinkResult.Loading)

        val fileIds = selectedPhotos.map { it.id }
        Timber.d("Creating share link for ${fileIds.size} files")

        when (val result = viewModel.createShareLinkUseCase(fileIds)) {
            is RequestState.Success -> {
                val shareToken = result.data.shareToken
                val filesCount = result.data.filesCount
                // The link is a fixed base followed by the server-issued token; filesCount comes
                // from the response, not from the size of the local list.
                val shareLink = "https://www.photo-share.example/share/$shareToken"

                Timber.d("Share link created successfully for $filesCount files")
                onResult(CreateShareLinkResult.Success(shareLink, filesCount))
            }

            is RequestState.Error -> {
                Timber.e("Failed to create share link: ${result.message}")
                onResult(CreateShareLinkResult.Error(result.message))
            }

            is RequestState.Loading -> {
                // Already handled
            }

            is RequestState.Idle -> {
                // Nothing to do
            }
        }
    }
}
