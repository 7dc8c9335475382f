/*
 * Creates a share link for the selected AI media files and reports each stage through a callback.
 * It signals loading first and calls the view model's share-link use case with the files' ids. It
 * then turns the outcome into either a success carrying the URL and item count, or an error
 * message.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult

import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal class CreateShareLinkAsyncAction(
    private val onResult: (CreateShareLinkResult) -> Unit,
    private val selectedPhotos: List<AIMediaFile>,
    private val model: AISearchResultsViewModel,
) {
    suspend fun run() {
        // Loading is always reported before any work, so the callback gets it ahead of the final
        // result.
        onResult(CreateShareLinkResult.Loading)

        try {
            val mediaIds = selectedPhotos.map { it.id }

            when (val result = model.createShareLinkUseCase(mediaIds)) {
                is RequestState.Success -> {
                    val webBaseUrl = "https://www.sharelinks.example/share/"
                    // The URL is the fixed base followed directly by the returned share token.
                    val shareUrl = "$webBaseUrl${result.data.shareToken}"
                    // The count is the number of ids sent, duplicates included.
                    onResult(CreateShareLinkResult.Success(shareUrl, mediaIds.size))
                }
                is RequestState.Error -> {
                    // An error without a message falls back to the localized share-link failure
                    // string.
                    onResult(CreateShareLinkResult.Error(result.message ?: model.context.getString(R.string.error_share_link_failed)))
                }
                else -> {
                    // Any other request state is treated as a failure.
                    onResult(CreateShareLinkResult.Error(model.context.getString(R.string.error_share_link_failed)))
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it stops the coroutine instead of becoming an error
            // result.
            throw e
        } catch (e: Exception) {
            Timber.tag("AISearchResultsVM").e(e, "Error creating share link")
            onResult(CreateShareLinkResult.Error(e.message ?: model.context.getString(R.string.error_share_link_failed)))
        }
    }
}
