/*
 * Renders one item of a fullscreen photo and video viewer as a composable function object that
 * runs inside a BoxWithConstraints scope. It chooses between a loading spinner, a zoomable image,
 * a zoomable video thumbnail with an optional play overlay, and a video player. The choice depends
 * on the MutableState holders passed in, which this code only reads, except imageWidth and
 * imageHeight. Whichever child loads content writes its pixel size into those two, and they feed a
 * banner-overlap check that animates a bottom padding under the item. Taps reach onTap from the
 * container, from zoomable content only while it is unzoomed, and from the video player.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.ImageSource
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import net.engawapg.lib.zoomable.ScrollGesturePropagation
import net.engawapg.lib.zoomable.rememberZoomState
import net.engawapg.lib.zoomable.zoomable

/**
 * Zoomable photo item content composable
 * Handles image/video display with zoom and gestures
 */
internal class ZoomablePhotoItemContent(
    private val density: Density,
    private val maxBottomPadding: Dp,
    private val onTap: () -> Unit,
    private val imageWidth: MutableIntState,
    private val imageHeight: MutableIntState,
    private val photo: PhotoModel,
    private val context: Context,
    private val isVisible: Boolean,
    private val isAdShowing: Boolean,
    private val showControls: Boolean,
    private val showBannerAd: Boolean,
    private val onExoPlayerCreated: (ExoPlayer) -> Unit,
    private val stableKey: String,
    private val isBannerVisible: Boolean,
    private val isPendingDelete: Boolean,
    private val isLoadingDownloadLink: MutableState<Boolean>,
    private val showVideoAsThumbnail: MutableState<Boolean>,
    private val imageSource: MutableState<ImageSource?>,
    private val onColdStorageVideoTap: () -> Unit,
    private val isColdStorageVideo: MutableState<Boolean>,
    private val thumbnailUrl: MutableState<String?>
) : @Composable (BoxWithConstraintsScope) -> Unit {

    /**
     * Computes the overlap flag and the animated bottom padding first, then builds one container
     * Box whose content is picked from photo.isVideo and the current state values on every
     * recomposition.
     */
    @Composable
    override operator fun invoke(scope: BoxWithConstraintsScope) {
        // These are the measured limits of the enclosing BoxWithConstraints in pixels, so the
        // overlap check works in the same unit as the image size reported by the loaders.
        val maxWidthPx = scope.constraints.maxWidth.toFloat()
        val maxHeightPx = scope.constraints.maxHeight.toFloat()
        // The padding is converted to pixels with the given density so that every number passed to
        // the overlap check is in pixels.
        val maxBottomPaddingPx = with(density) { maxBottomPadding.toPx() }
        
        // Whether the fitted image would overlap the bottom banner area
        val imageOverlapsBanner by remember(
            imageWidth.value,
            imageHeight.value,
            maxWidthPx,
            maxHeightPx,
            maxBottomPaddingPx
        ) {
            // The remember keys rebuild this derived state whenever a size, a limit or the padding
            // changes, and reading the int states inside derivedStateOf also tracks later writes
            // to them.
            derivedStateOf {
                // A zero width or height means nothing has reported a size yet, and a zero padding
                // leaves nothing to avoid, so the result is false. For example, before the first
                // image load the width is 0, the flag is false and the padding target is 0.dp.
                if (imageWidth.value > 0 && imageHeight.value > 0 && maxBottomPadding > 0.dp) {
                    // The answer is delegated entirely to ViewerConstants, with the available
                    // area, the content size and the padding all in pixels.
                    ViewerConstants.calculateImageOverlapsBanner(
                        maxWidthPx,
                        maxHeightPx,
                        imageWidth.value,
                        imageHeight.value,
                        maxBottomPaddingPx
                    )
                } else false
            }
        }
        
        // Animates between the two targets over 300 ms, so the item shrinks or grows from the
        // bottom gradually when the overlap flag flips instead of jumping.
        val animatedBottomPadding by animateDpAsState(
            targetValue = if (imageOverlapsBanner) {
                // When there is overlap, the whole item is inset by the full banner height.
                maxBottomPadding
            } else {
                // With no overlap the item keeps the full height.
                0.dp
            },
            label = "imagePadding",
            animationSpec = tween(300) // Smooth 300ms animation
        )
        
        val bottomPadding = animatedBottomPadding
        
        // Tap handler on the whole item, without ripple
        val interactionSource = remember { MutableInteractionSource() }
        // Padding is applied before clickable, so the clickable area is the inset region and taps
        // in the padded bottom strip do not call onTap. The interaction source with no indication
        // keeps taps free of a ripple.
        val containerModifier = Modifier
            .fillMaxSize()
            .padding(bottom = bottomPadding)
            .clickable(
                interactionSource = interactionSource,
                indication = null, // No ripple effect
                onClick = remember(onTap) { { onTap() } }
            )
        
        // Children that do not fill the box, such as the bare spinners in the fallback branches,
        // are drawn at the bottom centre because of this alignment.
        Box(
            modifier = containerModifier,
            contentAlignment = Alignment.BottomCenter
        ) {
            // For videos: show loading, thumbnail image, or video player
            // Otherwise: show image with zoom
            if (photo.isVideo) {
                // Step 1: Loading state
                if (isLoadingDownloadLink.value) {
                    // The column fills the item and centres its content, so this spinner sits in
                    // the middle despite the container's bottom alignment.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The spinner size and stroke width come from ViewerConstants, as they do
                        // for the other compact spinners in this file.
                        CircularProgressIndicator(
                            modifier = Modifier.size(ViewerConstants.COMPACT_LOADING_INDICATOR_SIZE),
                            color = Color.White,
                            strokeWidth = ViewerConstants.LOADING_INDICATOR_STROKE_WIDTH
                        )
                    }
                }
                // Step 2: Show the video's thumbnail image with zoom
                else if (showVideoAsThumbnail.value && imageSource.value != null) {
                    // This branch is reached only when the link is not loading, the thumbnail flag
                    // is set and a source exists. Its centred Box lets the play overlay sit on top
                    // of the image.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // imageSource.value is read again here, so the null case still needs a
                        // branch of its own.
                        when (val source = imageSource.value) {
                            is ImageSource.LocalFile -> {
                                // The authority must match a FileProvider declared as the package
                                // name plus ".provider", and getUriForFile throws
                                // IllegalArgumentException for a file outside that provider's
                                // configured paths.
                                val fileUri = FileProvider.getUriForFile(
                                    context,
                                    "${context.packageName}.provider",
                                    source.file
                                )
                                // Each when branch has its own zoom state, so moving from a local
                                // file to a remote URL starts again at scale 1.
                                val zoomState = rememberZoomState()
                                // The loader gets the content URI as a string, fits the whole
                                // image in the box, and reports its size through onImageLoaded.
                                GlideImageLoader(
                                    imageUrl = fileUri.toString(),
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .zoomable(
                                            zoomState = zoomState,
                                            scrollGesturePropagation = ScrollGesturePropagation.ContentEdge,
                                            onTap = remember(zoomState, onTap) { { _ ->
                                                if (zoomState.scale <= 1.01f) {
                                                    // A single tap reaches the item's tap handler only
                                                    // while the image is effectively unzoomed. The 1.01
                                                    // margin lets a scale of 1.005 count as unzoomed,
                                                    // while at scale 2 the tap is ignored so panning is
                                                    // not disturbed.
                                                    onTap()
                                                }
                                            }},
                                            onDoubleTap = remember(zoomState) { { tapOffset ->
                                                if (zoomState.scale > 1.01f) {
                                                    // A double tap on a zoomed image returns it to its
                                                    // base scale.
                                                    zoomState.reset()
                                                } else {
                                                    // Otherwise the image zooms to DOUBLE_TAP_ZOOM_SCALE
                                                    // around the tapped point, with an animation of
                                                    // ZOOM_ANIMATION_DURATION_MS.
                                                    zoomState.changeScale(ViewerConstants.DOUBLE_TAP_ZOOM_SCALE, tapOffset, animationSpec = tween(ViewerConstants.ZOOM_ANIMATION_DURATION_MS))
                                                }
                                            }}
                                        ),
                                    contentScale = ContentScale.Fit,
                                    isFullscreenMode = true,
                                    onImageLoaded = remember(imageWidth, imageHeight) { { width, height ->
                                        imageWidth.value = width
                                        // Writing the loaded size updates the shared int states,
                                        // which reruns the banner-overlap check above.
                                        imageHeight.value = height
                                    }}
                                )
                            }
                            is ImageSource.RemoteUrl -> {
                                // The remote branch mirrors the local one but passes the URL
                                // straight through, with no FileProvider step.
                                val zoomState = rememberZoomState()
                                GlideImageLoader(
                                    imageUrl = source.url,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .zoomable(
                                            zoomState = zoomState,
                                            scrollGesturePropagation = ScrollGesturePropagation.ContentEdge,
                                            onTap = remember(zoomState, onTap) { { _ ->
                                                if (zoomState.scale <= 1.01f) {
                                                    // The same 1.01 scale margin decides whether the tap
                                                    // counts as a plain tap or a tap on a zoomed image.
                                                    onTap()
                                                }
                                            }},
                                            onDoubleTap = remember(zoomState) { { tapOffset ->
                                                if (zoomState.scale > 1.01f) {
                                                    // The zoomed-in case resets, so a second double tap
                                                    // always undoes the first.
                                                    zoomState.reset()
                                                } else {
                                                    // Zoom in around the tap point, animated the same
                                                    // way as in the local-file branch.
                                                    zoomState.changeScale(ViewerConstants.DOUBLE_TAP_ZOOM_SCALE, tapOffset, animationSpec = tween(ViewerConstants.ZOOM_ANIMATION_DURATION_MS))
                                                }
                                            }}
                                        ),
                                    contentScale = ContentScale.Fit,
                                    isFullscreenMode = true,
                                    onImageLoaded = remember(imageWidth, imageHeight) { { width, height ->
                                        imageWidth.value = width
                                        // The size is stored so that the padding also adjusts for
                                        // remote thumbnails.
                                        imageHeight.value = height
                                    }}
                                )
                            }
                            // A source that became null since the check shows a default-sized
                            // spinner centred in this Box.
                            null -> {
                                CircularProgressIndicator(
                                    color = Color.White
                                )
                            }
                        }

                        // Play button overlay for Cold Storage videos
                        if (isColdStorageVideo.value) {
                            // The play overlay has its own interaction source so that its clicks,
                            // without a ripple, are kept apart from the container's tap handling.
                            val playInteractionSource = remember { MutableInteractionSource() }
                            // Remembered per callback instance, so the click lambda stays the same
                            // across recompositions until onColdStorageVideoTap changes.
                            val playOnTap = remember(onColdStorageVideoTap) { { onColdStorageVideoTap() } }
                            // A 72dp translucent black circle is declared after the image in the
                            // same centred Box, so it draws on top in the centre. Taps inside it
                            // go to onColdStorageVideoTap.
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                                    .clickable(
                                        interactionSource = playInteractionSource,
                                        indication = null,
                                        onClick = playOnTap
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // The 48dp icon sits inside the 72dp circle. Its "Play"
                                // description is what accessibility services announce.
                                Icon(
                                    imageVector = Icons.Outlined.PlayArrow,
                                    contentDescription = "Play",
                                    modifier = Modifier.size(48.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }
                // Step 3: Show video player
                else {
                    // Video player (ExoPlayer)
                    if (imageSource.value != null) {
                        val modifier = Modifier.fillMaxSize()
                        // The video player is chosen from the source type, either a content URI
                        // for a local file or a plain URL for a remote one.
                        when (val source = imageSource.value) {
                            is ImageSource.LocalFile -> {
                                // The same FileProvider authority rule applies here as in the
                                // thumbnail branch.
                                val fileUri = FileProvider.getUriForFile(
                                    context,
                                    "${context.packageName}.provider",
                                    source.file
                                )
                                // onExoPlayerCreated is forwarded only for a non-null player. The
                                // stableKey is handed over as the tag, and the visibility, ad,
                                // control and pending-delete flags pass through unchanged.
                                VideoPlayer(
                                    videoUri = fileUri,
                                    modifier = Modifier.fillMaxSize(),
                                    isVisible = isVisible,
                                    isAdShowing = isAdShowing,
                                    thumbnailUrl = thumbnailUrl.value,
                                    onClick = onTap,
                                    showControls = showControls,
                                    onExoPlayerCreated = { player -> player?.let(onExoPlayerCreated) },
                                    tag = stableKey,
                                    onVideoSizeKnown = remember(imageWidth, imageHeight) { { width, height ->
                                        imageWidth.value = width
                                        // The reported video size goes into the same int states as
                                        // image sizes, so the banner padding works the same way
                                        // for playing video.
                                        imageHeight.value = height
                                    }},
                                    isPendingDelete = isPendingDelete
                                )
                            }
                            is ImageSource.RemoteUrl -> {
                                // The remote variant differs from the local one only in passing
                                // videoUrl instead of videoUri.
                                VideoPlayer(
                                    videoUrl = source.url,
                                    modifier = Modifier.fillMaxSize(),
                                    isVisible = isVisible,
                                    isAdShowing = isAdShowing,
                                    thumbnailUrl = thumbnailUrl.value,
                                    onClick = onTap,
                                    showControls = showControls,
                                    onExoPlayerCreated = { player -> player?.let(onExoPlayerCreated) },
                                    tag = stableKey,
                                    onVideoSizeKnown = remember(imageWidth, imageHeight) { { width, height ->
                                        imageWidth.value = width
                                        // The video size is stored here too, which drives the
                                        // overlap padding.
                                        imageHeight.value = height
                                    }},
                                    isPendingDelete = isPendingDelete
                                )
                            }
                            null -> {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(ViewerConstants.COMPACT_LOADING_INDICATOR_SIZE),
                                    color = Color.White,
                                    strokeWidth = ViewerConstants.LOADING_INDICATOR_STROKE_WIDTH
                                )
                            }
                        }
                    } else {
                        // With no source yet, this compact spinner has no full-size wrapper, so it
                        // sits at the bottom centre of the container.
                        CircularProgressIndicator(
                            modifier = Modifier.size(ViewerConstants.COMPACT_LOADING_INDICATOR_SIZE),
                            color = Color.White,
                            strokeWidth = ViewerConstants.LOADING_INDICATOR_STROKE_WIDTH
                        )
                    }
                } // end else (show video player)
            } else {
                // For images: show image with zoom
                when (val source = imageSource.value) {
                    is ImageSource.LocalFile -> {
                        // Use FileProvider URI from local file
                        val fileUri = FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.provider",
                            source.file
                        )
                        // For still images the zoom state lives directly in the container Box,
                        // with no extra centring Box.
                        val zoomState = rememberZoomState()
                        // The zoom and tap behaviour is the same as for video thumbnails, but no
                        // play overlay is drawn.
                        GlideImageLoader(
                            imageUrl = fileUri.toString(),
                            modifier = Modifier
                                .fillMaxSize()
                                .zoomable(
                                    zoomState = zoomState,
                                    scrollGesturePropagation = ScrollGesturePropagation.ContentEdge,
                                    onTap = remember(zoomState, onTap) { { _ ->
                                        if (zoomState.scale <= 1.01f) {
                                            // A tap toggles the viewer only while the scale is at
                                            // most 1.01, meaning effectively unzoomed.
                                            onTap()
                                        }
                                    }},
                                    onDoubleTap = remember(zoomState) { { tapOffset ->
                                        if (zoomState.scale > 1.01f) {
                                            // A double tap resets a zoomed image back to the base
                                            // scale.
                                            zoomState.reset()
                                        } else {
                                            // From the base scale, a double tap zooms in around
                                            // the tapped point.
                                            zoomState.changeScale(ViewerConstants.DOUBLE_TAP_ZOOM_SCALE, tapOffset, animationSpec = tween(ViewerConstants.ZOOM_ANIMATION_DURATION_MS))
                                        }
                                    }}
                                ),
                            contentScale = ContentScale.Fit,
                            isFullscreenMode = true,
                            onImageLoaded = remember(imageWidth, imageHeight) { { width, height ->
                                imageWidth.value = width
                                // The decoded size feeds the banner-overlap check that drives the
                                // bottom padding.
                                imageHeight.value = height
                            }}
                        )
                    }
                    is ImageSource.RemoteUrl -> {
                        // The remote image branch has its own zoom state, separate from the
                        // local-file one.
                        val zoomState = rememberZoomState()
                        // The URL goes straight to the loader, with the same fit, fullscreen flag
                        // and zoom handlers as the local-file branch.
                        GlideImageLoader(
                            imageUrl = source.url,
                            modifier = Modifier
                                .fillMaxSize()
                                .zoomable(
                                    zoomState = zoomState,
                                    scrollGesturePropagation = ScrollGesturePropagation.ContentEdge,
                                    onTap = remember(zoomState, onTap) { { _ ->
                                        if (zoomState.scale <= 1.01f) {
                                            // The same 1.01 margin applies: taps on a zoomed image
                                            // are not forwarded.
                                            onTap()
                                        }
                                    }},
                                    onDoubleTap = remember(zoomState) { { tapOffset ->
                                        if (zoomState.scale > 1.01f) {
                                            // Double tap while zoomed resets to the base scale.
                                            zoomState.reset()
                                        } else {
                                            // Double tap while unzoomed zooms to
                                            // DOUBLE_TAP_ZOOM_SCALE at the tap point.
                                            zoomState.changeScale(ViewerConstants.DOUBLE_TAP_ZOOM_SCALE, tapOffset, animationSpec = tween(ViewerConstants.ZOOM_ANIMATION_DURATION_MS))
                                        }
                                    }}
                                ),
                            contentScale = ContentScale.Fit,
                            isFullscreenMode = true,
                            onImageLoaded = remember(imageWidth, imageHeight) { { width, height ->
                                imageWidth.value = width
                                // Storing the size triggers a recomputation of the overlap and the
                                // animated padding.
                                imageHeight.value = height
                            }}
                        )
                    }
                    // With no source yet, the spinner is not wrapped in a full-size layout, so it
                    // is drawn at the container's bottom centre.
                    null -> {
                        // Loading state
                        CircularProgressIndicator(
                            modifier = Modifier.size(ViewerConstants.COMPACT_LOADING_INDICATOR_SIZE),
                            color = Color.White,
                            strokeWidth = ViewerConstants.LOADING_INDICATOR_STROKE_WIDTH
                        )
                    }
                }
            }
        }
    }
}
