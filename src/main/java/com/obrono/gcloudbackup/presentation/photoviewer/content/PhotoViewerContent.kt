/*
 * Shows a full-screen, black-backed horizontal pager of media items and keeps a map from photo id
 * to the ExoPlayer each page reports. Pages add to that map through their player callback, and one
 * effect tells the caller which player belongs to the current page. A second effect releases
 * players whose photos have left the list. Bottom padding for the media is animated so content
 * clears the ad banner and bottom bar.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.content

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.presentation.home.components.viewer.ZoomablePhotoItem
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerUiState
import timber.log.Timber

/**
 * Renders the pager and manages player tracking, reporting and release. Every page receives the
 * same ui state, tap handler and pending-delete flag.
 */
@Composable
fun PhotoViewerContent(
    photos: List<PhotoModel>,
    uiState: PhotoViewerUiState,
    pagerState: PagerState,
    onTap: () -> Unit,
    onExoPlayerCreated: (photoId: Long, player: ExoPlayer?) -> Unit,
    onColdStorageVideoTap: () -> Unit,
    modifier: Modifier = Modifier,
    isPendingDelete: Boolean = false
) {
    // Map to track ExoPlayer instances for cleanup
    var currentExoPlayerMap by remember { mutableStateOf<Map<Long, ExoPlayer>>(emptyMap()) }

    // Report the current page's player when the page or the tracked players change
    LaunchedEffect(pagerState.currentPage, currentExoPlayerMap) {
        // getOrNull skips the report when the current page index is past the end, for example
        // right after a deletion shrinks the list.
        val newPhoto = photos.getOrNull(pagerState.currentPage)
        newPhoto?.let { photo ->
            val player = currentExoPlayerMap[photo.id]
            // Also called when no player is tracked for this id, so the caller then receives null.
            onExoPlayerCreated(photo.id, player)
        }
    }

    // IMPORTANT: Clean up ExoPlayer instances when photo list changes (item deleted)
    LaunchedEffect(photos) {
        // A set makes the membership checks below constant time per id.
        val currentIds = photos.map { it.id }.toSet()
        val idsToRemove = currentExoPlayerMap.keys.filter { it !in currentIds }

        // Only reassigns the map when something was removed, since a new map value restarts the
        // current-page effect above.
        if (idsToRemove.isNotEmpty()) {
            idsToRemove.forEach { photoId ->
                currentExoPlayerMap[photoId]?.let { exoPlayer ->
                    try {
                        // The steps run in order inside one try, so if one throws, the rest are
                        // skipped for that player, but its entry is still dropped below.
                        Timber.d("Releasing ExoPlayer for removed photo: $photoId")
                        // Stop playback first
                        exoPlayer.pause()
                        exoPlayer.stop()
                        exoPlayer.clearMediaItems()
                        // Release the player - this is critical to avoid leaks
                        exoPlayer.release()
                        Timber.d("ExoPlayer released for removed photo: $photoId")
                    } catch (e: Exception) {
                        Timber.e(e, "Error stopping ExoPlayer for photo: $photoId")
                    }
                }
            }
            // Update the map to remove released players
            currentExoPlayerMap = currentExoPlayerMap.filterKeys { it in currentIds }
        }
    }

    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Calculate bottom padding for media content to avoid ad banner and bottom bar overlap
    val mediaBottomPadding by animateDpAsState(
        targetValue = if (uiState.shouldShowAds) {
            if (uiState.showControls) {
                // With ads and controls shown, padding is bar height plus inset plus banner. With
                // controls hidden, it is only banner plus inset. Without ads it is 0. Each change
                // animates over 300 ms.
                ViewerConstants.BOTTOM_BAR_CONTENT_HEIGHT + navigationBarPadding + ViewerConstants.BANNER_HEIGHT_DP
            } else {
                ViewerConstants.BANNER_HEIGHT_DP + navigationBarPadding
            }
        } else {
            0.dp
        },
        animationSpec = tween(300),
        label = "mediaBottomPadding"
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Keys pages by photo id, falling back to the index, so page state follows its photo when
        // items are removed. One page on each side is composed, so neighbours can create and
        // register players too.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            key = { page -> photos.getOrNull(page)?.id ?: page }
        ) { page ->
            val photo = photos.getOrNull(page) ?: return@HorizontalPager
            // Part of the remember key below, so the callback is rebuilt when this page becomes or
            // stops being current.
            val isCurrentPage = page == pagerState.currentPage

            ZoomablePhotoItem(
                photoModel = photo,
                isCurrentPage = isCurrentPage,
                isAdShowing = uiState.isAdShowing,
                Modifier.fillMaxSize(),
                onTap = onTap,
                showControls = uiState.showControls,
                shouldShowAds = uiState.shouldShowAds,
                onPlayerCreated = remember(photo, isCurrentPage, onExoPlayerCreated) {
                    { player ->
                        // Store player reference for cleanup
                        currentExoPlayerMap = currentExoPlayerMap + (photo.id to player)
                        // Notify the caller if this is the current page
                        if (isCurrentPage) {
                            // Neighbour pages only register their player. The first effect reports
                            // it once the page becomes current.
                            onExoPlayerCreated(photo.id, player)
                        }
                    }
                },
                "viewer_${photo.id}",
                false,
                mediaBottomPadding = mediaBottomPadding,
                onColdStorageVideoTap = onColdStorageVideoTap,
                isPendingDelete = isPendingDelete
            )
        }

    }
}

/**
 * Builds the pager state whose page count follows the photo list size.
 */
@Composable
fun rememberViewerPagerState(
    photos: List<PhotoModel>,
    initialPageIndex: Int
): PagerState {
    // Clamps the start page, for example index 9 with 5 photos gives 4, and -1 gives 0. An empty
    // list yields bounds 0..0, so 0.
    val safeInitialPage = initialPageIndex.coerceIn(0, (photos.size - 1).coerceAtLeast(0))
    val pagerState = rememberPagerState(
        initialPage = safeInitialPage,
        initialPageOffsetFraction = 0f,
        pageCount = { photos.size }
    )

    // The pager starts with no offset into the clamped page.
    return pagerState
}
