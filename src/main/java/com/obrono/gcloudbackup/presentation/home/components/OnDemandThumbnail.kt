package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * One manager instance is shared by every thumbnail in this file, so active-request tracking and
 * disposal apply across all of them.
 */
internal val requestManager = ThumbnailRequestManager.getInstance()

/**
 * A composable that lazily loads and displays thumbnail images from the API.
 *
 * Thumbnails are fetched when first displayed and support:
 * - Prefetching adjacent photos for smooth swipe navigation
 * - Caching via ThumbnailUrlCache
 * - Optional lazy loading
 * - Optional cross-fade animation
 */
@Composable
fun OnDemandThumbnail(
    photoId: Long,
    isVideo: Boolean,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    viewModel: HomeTabViewModel = hiltViewModel(),
    albumDetailsViewModel: AlbumDetailsViewModel? = null,
    sharedFilesViewModel: SharedFilesViewModel? = null,
    aiSearchResultsViewModel: AISearchResultsViewModel? = null,
    enableLazyLoading: Boolean = true,
    enableCrossFade: Boolean = false,
    loadThumbnail: Boolean = false, // when true, load the large thumbnail instead of the small one
    // Adjacent photo IDs for grid-aware prefetching; an empty list falls back to sequential prefetching
    adjacentPhotoIds: List<Long> = emptyList()
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val thumbnailUrl = remember(photoId) { mutableStateOf<String?>(null) }
    val isLoading = remember(photoId) { mutableStateOf(false) }
    val retryCount = remember { mutableStateOf(0) }

    // Cache key for this specific content type
    val cacheKey = remember(photoId, isVideo, loadThumbnail) {
        "${photoId}_${isVideo}_${loadThumbnail}"
    }

    // Load the thumbnail whenever the photo or the requested variant changes
    LaunchedEffect(photoId, isVideo, loadThumbnail) {
        // Check if already loaded
        if (thumbnailUrl.value != null) {
            return@LaunchedEffect
        }

        // Check cache first
        val cachedUrl = ThumbnailUrlCache.get(cacheKey)
        if (cachedUrl != null) {
            // A cache hit shows the URL at once and does not trigger prefetching.
            thumbnailUrl.value = cachedUrl
            return@LaunchedEffect
        }

        // Check if request is already active
        if (requestManager.isRequestActive(photoId)) {
            Timber.v("OnDemandThumbnail: Request already active for photo $photoId, waiting for it")
            // The active request (another instance's, or another variant's of this photo) caches
            // its URL when it ends: this instance then shows the one cached for its key, or loads
            // it below.
            requestManager.getActiveJob(photoId)?.join()
            ThumbnailUrlCache.get(cacheKey)?.let {
                thumbnailUrl.value = it
                return@LaunchedEffect
            }
        }

        // Determine priority based on loadThumbnail and enableLazyLoading
        val priority = when {
            // A large-thumbnail request is always VISIBLE. A small one is BACKGROUND only when
            // lazy loading is off.
            loadThumbnail -> ThumbnailRequestManager.Priority.VISIBLE
            enableLazyLoading -> ThumbnailRequestManager.Priority.VISIBLE
            else -> ThumbnailRequestManager.Priority.BACKGROUND
        }

        // Launch request for this specific photo
        isLoading.value = true
        // This uses the composition-scoped coroutine scope rather than the effect's own scope. A
        // key change does not cancel the request; it is cancelled only when this composable leaves
        // composition.
        coroutineScope.launch(Dispatchers.IO) {
            loadThumbnailJob(
                photoId = photoId,
                priority = priority,
                sharedFilesViewModel = sharedFilesViewModel,
                isVideo = isVideo,
                loadThumbnail = loadThumbnail,
                albumDetailsViewModel = albumDetailsViewModel,
                aiSearchResultsViewModel = aiSearchResultsViewModel,
                viewModel = viewModel,
                cacheKey = cacheKey,
                adjacentPhotoIds = adjacentPhotoIds,
                scope = coroutineScope,
                thumbnailUrl = thumbnailUrl,
                isLoading = isLoading,
                loadAttempts = retryCount
            )
        }
    }

    // Keyed on photoId: when the id changes, onDispose runs with the previous id before the new
    // effect starts, releasing that photo's request in the manager.
    DisposableEffect(photoId) {
        OnDemandThumbnailDisposable(photoId)
    }

    // Display thumbnail with a loading placeholder or error state
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val url = thumbnailUrl.value
        // The url takes precedence over loading. With neither a url nor a load in progress, the
        // broken-image icon is shown. This covers failures, null results and requests skipped
        // above.
        when {
            url != null -> {
                GlideImageLoader(
                    imageUrl = url,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = contentScale,
                    crossFade = enableCrossFade,
                )
            }

            isLoading.value -> {
                // Simple loading placeholder - minimal UI
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Show subtle loading indicator only for larger thumbnails
                    if (loadThumbnail) {
                        // The spinner is only drawn for the large variant. Small tiles show just
                        // the tinted background.
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
                        )
                    }
                }
            }

            else -> {
                // Minimal error state - simple and unobtrusive
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.BrokenImage,
                        contentDescription = "Preview unavailable",
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}

/**
 * Preloads adjacent thumbnails (for swipe navigation) in a single batch request.
 */
internal fun preloadAdjacentThumbnails(
    adjacentPhotoIds: List<Long>,
    viewModel: HomeTabViewModel,
    coroutineScope: CoroutineScope,
    loadThumbnail: Boolean = false
) {
    // The flag is set before launching and cleared in finally. It is therefore reset after
    // success, failure or cancellation.
    ThumbnailUrlCache.setBatchLoadingStatus(true)
    coroutineScope.launch(Dispatchers.IO) {
        try {
            // Filter out photo IDs that are already cached or being requested
            val photoIdsToLoad = adjacentPhotoIds.filter { photoId ->
                // Check if cached (try both video and non-video keys)
                val notCached = ThumbnailUrlCache.get("${photoId}_false_$loadThumbnail") == null &&
                        ThumbnailUrlCache.get("${photoId}_true_$loadThumbnail") == null
                val requestActive = requestManager.isRequestActive(photoId)
                notCached && !requestActive
            }

            if (photoIdsToLoad.isNotEmpty()) {
                // Batch load all thumbnails in a single request
                val thumbnailUrls = viewModel.getThumbnailUrlsBatch(photoIdsToLoad)

                thumbnailUrls.forEach { (photoId, urlData) ->
                    // Determine correct key and URL based on batch loading mode
                    val targetUrl = when {
                        // The choice depends on the type the batch reports. Videos always use
                        // videoThumb whichever variant is asked for. Images use largeThumb when
                        // loadThumbnail is true and smallThumb otherwise.
                        loadThumbnail && urlData.isVideo -> urlData.videoThumb
                        loadThumbnail && !urlData.isVideo -> urlData.largeThumb
                        !loadThumbnail && urlData.isVideo -> urlData.videoThumb
                        else -> urlData.smallThumb
                    }
                    // A missing URL is not cached, so a later on-screen request for that photo
                    // fetches it itself.
                    if (targetUrl != null) {
                        // The key uses the reported isVideo, so it matches the key that
                        // OnDemandThumbnail builds for that photo, e.g. "42_true_false".
                        ThumbnailUrlCache.put("${photoId}_${urlData.isVideo}_${loadThumbnail}", targetUrl)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error during grid-aware batch preloading thumbnails")
        } finally {
            ThumbnailUrlCache.setBatchLoadingStatus(false)
        }
    }
}

/**
 * Preloads the next N thumbnails after the current photo.
 * Used as fallback when no adjacent photo IDs are provided.
 */
private fun preloadNextThumbnails(
    currentPhotoId: Long,
    isVideo: Boolean,
    count: Int,
    viewModel: HomeTabViewModel,
    coroutineScope: CoroutineScope,
    loadThumbnail: Boolean = false
) {
    ThumbnailUrlCache.setBatchLoadingStatus(true)
    coroutineScope.launch(Dispatchers.IO) {
        try {
            // Collect photo IDs that need loading
            val photoIdsToLoad = mutableListOf<Long>()

            for (i in 1..count) {
                // For currentPhotoId 100 and count 8, the ids asked for are 101 to 108.
                val nextPhotoId = currentPhotoId + i
                // Only the key with the current photo's isVideo is checked. A neighbour cached
                // under the other type is requested again.
                val nextKey = "${nextPhotoId}_${isVideo}_${loadThumbnail}"

                // Skip if already cached
                if (ThumbnailUrlCache.get(nextKey) != null) {
                    continue
                }

                photoIdsToLoad.add(nextPhotoId)
            }

            if (photoIdsToLoad.isEmpty()) {
                // Returning here still runs the finally block, so the batch flag is cleared.
                return@launch
            }

            // Batch load all thumbnails in a single request
            val thumbnailUrls = viewModel.getThumbnailUrlsBatch(photoIdsToLoad)

            // Cache the results
            thumbnailUrls.forEach { (photoId, urlData) ->
                val targetUrl = when {
                    loadThumbnail && urlData.isVideo -> urlData.videoThumb
                    loadThumbnail && !urlData.isVideo -> urlData.largeThumb
                    !loadThumbnail && urlData.isVideo -> urlData.videoThumb
                    else -> urlData.smallThumb
                }
                if (targetUrl != null) {
                    ThumbnailUrlCache.put("${photoId}_${urlData.isVideo}_${loadThumbnail}", targetUrl)
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "Error during batch preloading thumbnails")
        } finally {
            ThumbnailUrlCache.setBatchLoadingStatus(false)
        }
    }
}
