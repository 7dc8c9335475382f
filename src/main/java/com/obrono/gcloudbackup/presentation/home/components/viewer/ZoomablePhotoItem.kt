package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.presentation.home.components.LargeThumbnailCache
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.ImageSource
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import timber.log.Timber

/**
 * Zoomable photo or video item for fullscreen viewer
 * Supports both images and videos based on PhotoModel.isVideo
 *
 * @param isCurrentPage Whether this item is the page on screen (videos play only then)
 * @param onPlayerCreated Callback invoked when ExoPlayer is initialized for videos
 * @param stableKey Key that restarts loading when it changes
 * @param mediaBottomPadding Space the media gives up at the bottom when it would reach the banner
 * @param onColdStorageVideoTap Tap on the play button of a cold storage video
 */
@Composable
fun ZoomablePhotoItem(
    photoModel: PhotoModel,
    isCurrentPage: Boolean,
    isAdShowing: Boolean,
    modifier: Modifier = Modifier,
    onTap: () -> Unit = {},
    showControls: Boolean = true,
    shouldShowAds: Boolean = false,
    onPlayerCreated: (ExoPlayer) -> Unit = {},
    stableKey: String = "default",
    isBannerVisible: Boolean = false,
    mediaBottomPadding: Dp = 0.dp,
    onColdStorageVideoTap: () -> Unit = {},
    isPendingDelete: Boolean = false
) {
    val photo = photoModel
    val sourceKey = stableKey
    val viewModel: HomeTabViewModel = hiltViewModel()
    val context = LocalContext.current
    val density = LocalDensity.current

    // Track container size
    val containerWidthPx = remember(photo.id, sourceKey) { mutableIntStateOf(0) }
    // Every piece of state here is keyed on photo.id and sourceKey, so switching photo or source
    // resets it and no source from the previous item stays on screen.
    val containerHeightPx = remember(photo.id, sourceKey) { mutableIntStateOf(0) }

    // Track loaded image/video source
    val currentSource = remember(photo.id, sourceKey) { mutableStateOf<ImageSource?>(null) }

    // Thumbnail URL used by the content
    val thumbnailUrl = remember(photo.id, sourceKey) { mutableStateOf<String?>(null) }
    val isLoadingVideoDownloadLink = remember(photo.id, sourceKey) { mutableStateOf(false) }

    // For cold storage videos: show video thumbnail as regular thumbnail
    val showAsRegularThumbnail = remember(photo.id, sourceKey) { mutableStateOf(false) }

    // For cold storage videos: show thumbnail with Play button instead of loading video URL
    val isColdStorageVideoThumbnail = remember(photo.id, sourceKey) { mutableStateOf(false) }

    // Resolve the source to display
    LaunchedEffect(photo.id, sourceKey) {
        // A local copy wins over every remote source and skips all network lookups, for images and
        // videos alike.
        val localPath = viewModel.getOriginalImagePath(photo.id)

        // PRIORITY 1: If local file exists, use it instantly (works for images and videos)
        if (!localPath.isNullOrEmpty()) {
            // The local path is wrapped in RemoteUrl like the remote URLs, so the content renders
            // every source through one path.
            currentSource.value = ImageSource.RemoteUrl(localPath)
            return@LaunchedEffect
        }

        // PRIORITY 2: Videos load a download link, or a thumbnail when in cold storage
        if (photo.isVideo) {
            // Check for cold storage - show thumbnail with Play button
            if (photo.isColdStorage == 1) {
                Timber.d("Cold storage video detected: ${photo.id}, showing thumbnail with play overlay")
                // Both flags are set before any URL is found, so thumbnail mode is shown even when
                // every fallback below is empty.
                isColdStorageVideoThumbnail.value = true
                showAsRegularThumbnail.value = true

                // Get video thumbnail from model properties, falling back to the view model
                val coldThumbUrl = photo.videoThumb?.takeIf { it.isNotEmpty() }
                    ?: photo.largeThumb?.takeIf { it.isNotEmpty() }
                    ?: photo.sharedItemMetadata?.videoThumbUrl?.takeIf { it.isNotEmpty() }
                    ?: photo.sharedItemMetadata?.largeThumbUrl?.takeIf { it.isNotEmpty() }
                    ?: viewModel.getThumbnailUrl(photo.id, isVideo = true, loadLargeThumbnail = true)
                // Set the thumbnail URL - no video player needed
                if (!coldThumbUrl.isNullOrEmpty()) {
                    currentSource.value = ImageSource.RemoteUrl(coldThumbUrl)
                }
                // Returns without touching isLoadingVideoDownloadLink, so it stays false and no
                // download link is requested for cold storage videos.
                return@LaunchedEffect
            }

            try {
                // Set before collecting. collect suspends until the flow completes, and every
                // success or failure emission clears the flag.
                isLoadingVideoDownloadLink.value = true
                viewModel.getVideoDownloadLink(photo.id)
                    .collect { result ->
                        when (result) {
                            is RequestState.Success -> {
                                result.data?.let {
                                    // A null link leaves currentSource unchanged, which is null on
                                    // a fresh key.
                                    currentSource.value = ImageSource.RemoteUrl(it)
                                }
                                isLoadingVideoDownloadLink.value = false
                            }
                            is RequestState.Error -> {
                                isLoadingVideoDownloadLink.value = false
                            }
                            else -> Unit
                        }
                    }
            } catch (e: Exception) {
                // Cancelling this effect on a key change surfaces inside collect as an exception,
                // so this block also runs then and clears the loading flag.
                Timber.e(e, "Error getting download link for video")
                isLoadingVideoDownloadLink.value = false
            }
            // Videos never reach the image priorities below, even when no link was loaded.
            return@LaunchedEffect
        }

        // PRIORITY 3 (Images): Check largeThumb for better quality in fullscreen viewer
        photo.largeThumb?.takeIf { it.isNotEmpty() }?.let { largeUrl ->
            currentSource.value = ImageSource.RemoteUrl(largeUrl)
            // Cached so Priority 4 can still find this URL on a later visit whose model has no
            // largeThumb.
            LargeThumbnailCache.put(photo.id, largeUrl) // Cache for future use
            return@LaunchedEffect // EXIT - Don't fetch anything else for images
        }

        // PRIORITY 4 (Images): Check cache for high-res version
        LargeThumbnailCache.get(photo.id)?.let { cachedUrl ->
            currentSource.value = ImageSource.RemoteUrl(cachedUrl)
            // A cache hit avoids the view model lookup below.
            return@LaunchedEffect // EXIT
        }

        // PRIORITY 5 (Images): Last resort - ask the view model
        val fallbackUrl = viewModel.getThumbnailUrl(photo.id, photo.isVideo, loadLargeThumbnail = true)
        // A null or empty fallback leaves currentSource null and caches nothing.
        if (!fallbackUrl.isNullOrEmpty()) {
            LargeThumbnailCache.put(photo.id, fallbackUrl) // Cache for future use
            currentSource.value = ImageSource.RemoteUrl(fallbackUrl)
        }
    }

    // fillMaxSize makes the box take the full incoming constraints, which the content measures
    // into containerWidthPx and containerHeightPx.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Extract BoxWithConstraints scope to pass to nested functions
        ZoomablePhotoItemContent(
            density = density,
            maxBottomPadding = mediaBottomPadding,
            onTap = onTap,
            imageWidth = containerWidthPx,
            imageHeight = containerHeightPx,
            photo = photo,
            context = context,
            isVisible = isCurrentPage,
            isAdShowing = isAdShowing,
            showControls = showControls,
            showBannerAd = shouldShowAds,
            onExoPlayerCreated = onPlayerCreated,
            stableKey = stableKey,
            isBannerVisible = isBannerVisible,
            isPendingDelete = isPendingDelete,
            isLoadingDownloadLink = isLoadingVideoDownloadLink,
            showVideoAsThumbnail = showAsRegularThumbnail,
            imageSource = currentSource,
            onColdStorageVideoTap = onColdStorageVideoTap,
            isColdStorageVideo = isColdStorageVideoThumbnail,
            thumbnailUrl = thumbnailUrl
        )(this)
    }
}
