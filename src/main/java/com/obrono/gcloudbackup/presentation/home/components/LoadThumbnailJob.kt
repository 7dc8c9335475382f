package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Loads the thumbnail URL for [photoId] from the first available view model, registers the
 * running job with the request manager, updates the UI state on the main thread and, on the
 * home tab, preloads the thumbnails of adjacent photos.
 */
internal suspend fun CoroutineScope.loadThumbnailJob(
    photoId: Long,
    priority: ThumbnailRequestManager.Priority,
    sharedFilesViewModel: SharedFilesViewModel?,
    isVideo: Boolean,
    loadThumbnail: Boolean,
    albumDetailsViewModel: AlbumDetailsViewModel?,
    aiSearchResultsViewModel: AISearchResultsViewModel?,
    viewModel: HomeTabViewModel,
    cacheKey: String,
    adjacentPhotoIds: List<Long>,
    scope: CoroutineScope,
    thumbnailUrl: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    loadAttempts: MutableState<Int>
) {
    try {

        // The job is registered so the request manager can cancel it later;
        // OnDemandThumbnailDisposable does this through cancelRequest.
        val currentJob = coroutineContext[Job]
        currentJob?.let { requestManager.registerRequest(photoId, priority, it) }


        // The first non-null view model wins, in this order, and the home tab view model is the
        // fallback.
        val url = when {
            sharedFilesViewModel != null -> sharedFilesViewModel.getThumbnailUrl(photoId, isVideo, loadThumbnail)
            albumDetailsViewModel != null -> albumDetailsViewModel.getThumbnailUrl(photoId, isVideo, loadThumbnail)
            aiSearchResultsViewModel != null -> aiSearchResultsViewModel.getThumbnailUrl(photoId, isVideo, loadThumbnail)
            else -> viewModel.getThumbnailUrl(photoId, isVideo, loadThumbnail)
        }

        if (url != null) {
            ThumbnailUrlCache.put(cacheKey, url)

            withContext(Dispatchers.Main) {
                // In a URL each literal "+" is percent-encoded as a space, so "a+b.jpg" becomes
                // "a%20b.jpg"; a data: URI is kept as it is (its base64 holds "+").
                val encodedUrl = if (url.startsWith("data:")) url else url.replace("+", "%20")
                // Resets attempts on success
                resetThumbnailLoad(encodedUrl, thumbnailUrl, isLoading, loadAttempts)
            }

            requestManager.completeRequest(photoId)
        } else {
            withContext(Dispatchers.Main) {
                retryNullThumbnailUrl(photoId, loadAttempts, isLoading, thumbnailUrl)
            }
        }

        // Preloading happens only on the home tab, and never while a batch load is in progress.
        if (!ThumbnailUrlCache.getBatchLoadingStatus() && albumDetailsViewModel == null && sharedFilesViewModel == null && aiSearchResultsViewModel == null) {
            if(adjacentPhotoIds.isNotEmpty()){
                preloadAdjacentThumbnails(adjacentPhotoIds, viewModel, scope, loadThumbnail)
            }
        }
    } catch (e: CancellationException) {
        // This catch must stay above the Exception catch, or cancellation would be swallowed
        // there. The rethrow lets cancellation propagate.
        Timber.d("OnDemandThumbnail: Load cancelled for photo $photoId (cell left viewport)")
        withContext(NonCancellable + Dispatchers.Main) {
            stopLoading(isLoading)
        }
        // Release the request in the manager
        requestManager.completeRequest(photoId)
        throw e
    } catch (e: Exception) {
        // Other failures end here and are recorded through setLoadFailed.
        Timber.e(e, "Error loading thumbnail for photo $photoId")
        withContext(Dispatchers.Main) {
            retryThumbnailError(photoId, loadAttempts, isLoading)
        }
        // Don't rethrow
    }
}
