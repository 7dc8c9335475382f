/*
 * Renders one page of the full-screen photo pager. It picks the photo for the page index, reads
 * the shared controls and ad state, and gives a ZoomablePhotoItem its tap and player callbacks. A
 * tap flips the shared controls flag. When the item reports its video player, the player is stored
 * under the photo id. For the page being shown, that player is also published as the current
 * player.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.presentation.home.components.viewer.ZoomablePhotoItem
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

private class PhotoPagerItem(
    private val photos: List<PhotoModel>,
    private val pagerState: PagerState,
    private val showControlsState: MutableState<Boolean>,
    private val showBannerAd: Boolean,
    private val exoPlayersByPhotoId: MutableMap<Long, ExoPlayer?>,
    private val isBannerVisible: Boolean,
    private val isAdShowingState: MutableState<Boolean>,
    private val currentExoPlayerState: MutableState<ExoPlayer?>,
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // The page index must be within photos, or this lookup throws.
        val photo = photos[page]
        val isCurrentPage = pagerState.currentPage == page
        val isAdShowing = isAdShowingState.value
        // Remembered with no keys, which holds up because it toggles through the state object
        // rather than a captured value.
        val onTap = remember {
            {
                showControlsState.value = !showControlsState.value
            }
        }
        val areControlsVisible = showControlsState.value
        val showBannerAd = showBannerAd
        // Keyed on isCurrentPage, so after a swipe the callback is rebuilt with the new flag.
        val onPlayerReady = remember(exoPlayersByPhotoId, photo, isCurrentPage) {
            { player: ExoPlayer? ->
                onPlayerReady(exoPlayersByPhotoId, photo, isCurrentPage, currentExoPlayerState, player)
            }
        }
        ZoomablePhotoItem(
            photo = photo,
            isCurrentPage = isCurrentPage,
            isAdShowing = isAdShowing,
            onTap = onTap,
            areControlsVisible = areControlsVisible,
            showBannerAd = showBannerAd,
            onPlayerReady = onPlayerReady,
            sharedElementKey = "photo_${photo.id}",
            isBannerVisible = isBannerVisible,
        )
    }

    // Registers the player for the photo and makes it the current one when its page is shown.
    private fun onPlayerReady(
        exoPlayersByPhotoId: MutableMap<Long, ExoPlayer?>,
        photo: PhotoModel,
        isCurrentPage: Boolean,
        currentExoPlayerState: MutableState<ExoPlayer?>,
        player: ExoPlayer?,
    ) {
        exoPlayersByPhotoId[photo.id] = player
        if (isCurrentPage && player != null) {
            currentExoPlayerState.value = player
        }
    }
}
