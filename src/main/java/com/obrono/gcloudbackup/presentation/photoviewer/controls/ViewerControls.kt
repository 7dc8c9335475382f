/*
 * Draws the control layer that sits over the viewer's media: a top bar with an anchored options
 * menu, video controls for videos, a delete countdown banner with an optional ad below it, and a
 * bottom action bar. Most taps become PhotoViewerEvent values sent to onEvent; back goes to
 * onClose, add-to-album to onNavigateToAddToAlbum, and video touches to
 * onVideoControlsInteraction. uiState drives every visibility and enabled flag. The only local
 * state is two animated bottom offsets, built from showControls, shouldShowAds and the navigation
 * bar inset, so the banners and video controls move with the bottom bar as it shows and hides.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.presentation.components.AnimatedDeleteCountdownBanner
import com.obrono.gcloudbackup.presentation.components.InnerBannerAd
import com.obrono.gcloudbackup.presentation.home.components.viewer.CustomVideoControlsOverlay
import com.obrono.gcloudbackup.presentation.home.components.viewer.PhotoViewerMoreMenu
import com.obrono.gcloudbackup.presentation.home.components.viewer.PhotoViewerTopBar
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerAnimations
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerEvent
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerUiState

/**
 * UI chrome wrapper that composes the photo viewer control overlays.
 *
 * Responsibilities:
 * - Places top bar controls and "more" menu.
 * - Renders delete-banner, optional ad banner, and bottom action bar.
 * - Renders custom video controls overlay when current media is a video.
 * - Resolves dynamic offsets (via insets and constants) for overlays.
 *
 * Inputs:
 * - uiState, optional media player, ad visibility flag, event sink, and
 *   close/navigation callbacks.
 *
 * @see ViewerBottomBar
 * @see CustomVideoControlsOverlay
 */
@Composable
fun ViewerControls(
    uiState: PhotoViewerUiState,
    player: ExoPlayer? = null,
    shouldShowAds: Boolean = false,
    onEvent: (PhotoViewerEvent) -> Unit,
    onClose: () -> Unit,
    onNavigateToAddToAlbum: (List<Long>, Long?) -> Unit,
    onVideoControlsInteraction: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Read again on each recomposition; if there is no navigation bar it is zero and both offsets
    // reduce to the constants alone.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Ad banner positioning: sits above the bottom bar while controls are shown, otherwise above the bottom inset
    // Animation duration: 300ms
    val adBottomOffset by animateDpAsState(
        targetValue = if (uiState.showControls) {
            // Example: with a 56dp bar height and a 24dp inset, the banner column's bottom padding
            // animates to 80dp, so the delete banner and ad sit just above the bottom bar instead
            // of under it.
            ViewerConstants.BOTTOM_BAR_CONTENT_HEIGHT + bottomInset
        } else {
            // With the bar hidden, only the inset is left, so the banners slide down to just above
            // the system navigation bar.
            bottomInset
        },
        animationSpec = tween(300),
        label = "adBottomOffset"
    )

    // Video controls positioning: lifts above the ad banner space or bottom inset
    // Keys off shouldShowAds
    val bannerHeight = if (shouldShowAds) ViewerConstants.BANNER_HEIGHT_DP else 0.dp
    // Animation duration: 300ms
    val videoControlsBottomOffset by animateDpAsState(
        targetValue = if (uiState.showControls) {
            // Layers from the bottom up are inset, bottom bar, ad banner, then extra padding.
            // Example: 24 + 56 + 50 + 8 gives 138dp. Without bannerHeight, the controls would
            // cover the ad.
            bannerHeight + ViewerConstants.BOTTOM_BAR_CONTENT_HEIGHT + bottomInset + ViewerConstants.VIDEO_CONTROLS_EXTRA_PADDING
        } else {
            // The controls are not visible when showControls is false, so this target mostly
            // matters during the exit animation. It stops them from sliding through the ad space.
            bannerHeight + bottomInset
        },
        animationSpec = tween(300),
        label = "videoControlsBottomOffset"
    )

    // Children are drawn in order, so the bottom action bar, added last, draws over the banner
    // column where the two overlap while animating.
    Box(modifier = modifier.fillMaxSize()) {
        // Top bar (wrapped in Box for More menu)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
        ) {
            // The top bar gets showControls and handles its own hiding, unlike the bottom
            // elements, which are wrapped in AnimatedVisibility here. Favorite is turned off for
            // shared albums.
            PhotoViewerTopBar(
                showControls = uiState.showControls,
                isFavorite = uiState.isFavorite,
                isFavoriteEnabled = !uiState.isSharedAlbum,
                onBackClick = onClose,
                onFavoriteClick = { onEvent(PhotoViewerEvent.ToggleFavorite) },
                onMoreClick = { onEvent(PhotoViewerEvent.ShowMoreMenu) }
            )

            // More options menu (anchored to the top end)
            PhotoViewerMoreMenu(
                expanded = uiState.showMoreMenu,
                onDismiss = { onEvent(PhotoViewerEvent.DismissMoreMenu) },
                onInfoClick = { onEvent(PhotoViewerEvent.ShowInfoClicked) },
                onDownloadClick = { onEvent(PhotoViewerEvent.DownloadClicked) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = ViewerConstants.MORE_MENU_TOP_OFFSET,
                        end = ViewerConstants.MORE_MENU_END_PADDING
                    )
            )
        }

        // Video controls, hidden while a delete is pending
        if (uiState.isVideo && player != null) {
            // Nothing is composed unless the item is a video and a player exists. While a delete
            // is pending, the controls are hidden even if showControls is true, which leaves room
            // for the countdown banner.
            AnimatedVisibility(
                visible = uiState.showControls && uiState.pendingDeleteOperation == null,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = videoControlsBottomOffset),
                enter = ViewerAnimations.enterFromBottom,
                exit = ViewerAnimations.exitToBottom
            ) {
                // Uses the same translucent black as the bottom bar, so the two panels match.
                CustomVideoControlsOverlay(
                    player = player,
                    shouldShowAds = shouldShowAds,
                    onInteraction = onVideoControlsInteraction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.6f))
                )
            }
        }

        // Delete banner stacked above ad banner (bottom)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(bottom = adBottomOffset),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Always composed, even when pendingDeleteOperation is null; the banner decides for
            // itself whether to show, and its Cancel sends CancelPendingDelete.
            AnimatedDeleteCountdownBanner(
                pendingOperation = uiState.pendingDeleteOperation,
                onCancel = { onEvent(PhotoViewerEvent.CancelPendingDelete) },
                modifier = Modifier.fillMaxWidth()
            )
            // The ad is placed under the delete banner in the same column, so both move together
            // on adBottomOffset. Its presence is the same shouldShowAds flag that reserves
            // bannerHeight for the video controls.
            if (shouldShowAds) {
                // Its height is expected to match the BANNER_HEIGHT_DP reserved above. If the two
                // differ, the video controls will either overlap the ad or float above it with a
                // gap.
                InnerBannerAd(modifier = Modifier.fillMaxWidth())
            }
        }

        // Bottom bar, shown together with the controls
        AnimatedVisibility(
            visible = uiState.showControls,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = ViewerAnimations.enterFromBottom,
            exit = ViewerAnimations.exitToBottom
        ) {
            // Editing is turned off for videos and all changes for shared albums. Add-to-album
            // does nothing when currentPhoto is null; otherwise it passes a one-item id list and
            // sourceAlbumId, which may be null.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Bottom action bar
                ViewerBottomBar(
                    isEditDisabled = uiState.isVideo,
                    isReadOnly = uiState.isSharedAlbum,
                    onShareClick = { onEvent(PhotoViewerEvent.ShareClicked) },
                    onAddToAlbumClick = {
                        uiState.currentPhoto?.let { photo ->
                            onNavigateToAddToAlbum(listOf(photo.id), uiState.sourceAlbumId)
                        }
                    },
                    onEditClick = { onEvent(PhotoViewerEvent.EditClicked) },
                    onDeleteClick = { onEvent(PhotoViewerEvent.DeleteClicked) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
