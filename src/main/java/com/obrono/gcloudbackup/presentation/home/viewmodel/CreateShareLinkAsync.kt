/*
 * Creates a share link for the selected photos in viewModelScope on the main dispatcher and
 * reports through onResult: Loading at once, then Success with the link and file count, or Error
 * with the message.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

internal fun HomeTabViewModel.createShareLink(selectedPhotos: List<PhotoModel>, onResult: (CreateShareLinkResult) -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            onResult(CreateShareLinkResult.Loading)

            val fileIds = selectedPhotos.map { it.id }
            Timber.d("Creating share link for ${fileIds.size} files")

            // The call is awaited inside the coroutine, and a Loading or Idle answer sends no
            // second callback, so the caller is left at Loading.
            val requestState = createShareLinkUseCase(fileIds)
            when (requestState) {
                is RequestState.Success -> {
                    val response = requestState.data
                    // The link appends the response's share token to a fixed path, and the count
                    // passed on comes from the response rather than from fileIds.size.
                    val shareLink = "https://www.share-host.example/share/${response.shareToken}"
                    Timber.d("Share link created successfully: $shareLink for ${response.filesCount} files")
                    onResult(CreateShareLinkResult.Success(shareLink, response.filesCount))
                }

                is RequestState.Error -> {
                    Timber.e("Failed to create share link: ${requestState.message}")
                    onResult(CreateShareLinkResult.Error(requestState.message))
                }

                is RequestState.Loading -> {
                    // Already handled above
                }

                is RequestState.Idle -> {
                    // Do nothing for idle state
                }
            }
        }
    }
