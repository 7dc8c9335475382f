/*
 * Builds a share link for the chosen photos by sending their ids to the view model's share-link
 * use case and reporting progress through a callback. The callback first receives Loading and then
 * at most one Success or Error. Any response other than Success or Error leaves the caller on
 * Loading.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult

import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * Create a share link for the provided photos and return the result via [onResult].
 * Extension function on PersonDetailViewModel for sharing functionality
 */
internal suspend fun PersonDetailViewModel.requestShareLink(
    selectedPhotos: List<AIMediaFile>,
    onResult: (CreateShareLinkResult) -> Unit
) {
    onResult(CreateShareLinkResult.Loading)
    try {
        val imageIds = selectedPhotos.map { it.id }
        val response = createShareLinkUseCase(imageIds)
        when (response) {
            is RequestState.Success -> {
                val shareToken = response.data.shareToken
                // The returned token is appended to a fixed share path. The count reported in
                // Success is the number of ids sent, so three selected photos give 3.
                val shareLink = "https://www.gcloudbackup.com/share/$shareToken"
                onResult(CreateShareLinkResult.Success(shareLink, imageIds.size))
            }
            is RequestState.Error -> {
                // If the error carries no message, the localized share-link failure text is used
                // instead.
                onResult(
                    CreateShareLinkResult.Error(
                        message = response.message ?: context.getString(R.string.error_create_share_link_failed)
                    )
                )
            }
            else -> { /* Other states - no action */ }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than turned into an Error result, so a cancelled
        // coroutine stops instead of reporting a failure.
        throw e
    } catch (e: Exception) {
        Timber.tag("PersonDetailVM").e(e, "Exception during share link creation")
        onResult(
            CreateShareLinkResult.Error(
                message = e.message ?: context.getString(R.string.error_create_share_link_failed)
            )
        )
    }
}
