package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import java.io.File
import timber.log.Timber

// Shared cache instance to avoid multiple cache creation
private var sharedCache: SimpleCache? = null

/**
 * Video player component with ExoPlayer
 * Uses local URI when available, otherwise the streaming URL, with lifecycle management
 *
 * CACHE-FOR-BLINK: Shows static thumbnail as background until video is ready
 * to hide player setup blinking
 *
 * @param videoUri Local URI for downloaded files
 * @param videoUrl Network URL for cloud files (used as fallback when no local URI is given)
 * @param thumbnailUrl Thumbnail URL for static image display (used as background until video ready)
 * @param onExoPlayerCreated Callback to pass ExoPlayer instance to parent for external control
 */
@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(
    videoUri: Uri? = null,
    videoUrl: String? = null,
    modifier: Modifier = Modifier,
    playWhenReady: Boolean = true,
    isVisible: Boolean = true,
    isAdShowing: Boolean = false,
    thumbnailUrl: String? = null,
    onClick: () -> Unit = {},
    showControls: Boolean = true,
    autoPlay: Boolean = true,
    onExoPlayerCreated: (ExoPlayer?) -> Unit = {}, // Callback to expose ExoPlayer instance (null when disposed)
    tag: String = "default", // Identifier to reset player state when content changes
    showLoading: Boolean = false,
    onVideoSizeKnown: ((width: Int, height: Int) -> Unit)? = null, // Callback when video size is known
    isPendingDelete: Boolean = false, // Pause video during delete operation
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Kept apart from ExoPlayer.playWhenReady, which shadows the parameter inside the player's apply block
    val mPlayWhenReady by rememberUpdatedState(playWhenReady)
    // The player's listener, built once per tag, reads these latest values, not those it was built with
    val currentIsVisible by rememberUpdatedState(isVisible)
    val currentIsAdShowing by rememberUpdatedState(isAdShowing)
    val currentIsPendingDelete by rememberUpdatedState(isPendingDelete)

    // Track if player is ready to render first frame (for cache-for-blink thumbnail)
    var isPlayerReady by remember(tag) { mutableStateOf(false) }

    // Track buffering state
    var isBuffering by remember(tag) { mutableStateOf(false) }

    // Control visibility state
    var showVideoControls by remember(tag) { mutableStateOf(true) }

    // State to track if video was playing before leaving home screen
    var wasPlayingBeforePause by remember(tag) { mutableStateOf(false) }
    // Track if app is in background (onPause/onStop) to prevent auto-play on recreate
    var isAppInBackground by remember(tag) { mutableStateOf(false) }

    // Update controls visibility when showControls changes from parent
    LaunchedEffect(showControls) {
        if (showControls) {
            showVideoControls = true
        } else {
            showVideoControls = false
        }
    }

    // Create cache for offline playback and faster streaming
    val cache = remember(tag) {
        // SimpleCache allows only one instance per folder at a time, so the first instance is kept
        // at file level and shared by every player in the process. NoOpCacheEvictor never removes
        // entries on its own.
        sharedCache ?: run {
            val databaseProvider = StandaloneDatabaseProvider(context)
            val cacheDir = File(context.cacheDir, "media")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val newCache = SimpleCache(
                cacheDir,
                NoOpCacheEvictor(),
                databaseProvider
            )
            sharedCache = newCache
            newCache
        }
    }

    // Create data source factory with cache
    val dataSourceFactory = remember(tag) {
        val defaultDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(15000)
            .setDefaultRequestProperties(
                mapOf(
                    "Accept-Encoding" to "identity"
                )
            )

        DefaultDataSource.Factory(context, defaultDataSourceFactory)
    }

    val cacheDataSourceFactory = remember(tag) {
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(dataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    // Create media source factory
    val mediaSourceFactory = remember(tag) {
        DefaultMediaSourceFactory(context)
            .setDataSourceFactory(cacheDataSourceFactory)
            .setLiveMaxOffsetMs(5000)
            .setLiveTargetOffsetMs(5000)
    }

    // Children draw in order, so the loading overlay, added last, sits above the player view.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // CACHE-FOR-BLINK FIX: Show static thumbnail as background until the player is ready
        // This hides player setup blinking
        if (!isPlayerReady && thumbnailUrl != null) {
            GlideImageLoader(
                imageUrl = thumbnailUrl,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                showPlaceholder = false // Hide alternative thumbnails for videos
            )
        }

        // Create and configure ExoPlayer
        val exoPlayer = remember(tag) {
            // The player and its media item are built once per tag, so a new videoUri or videoUrl
            // with the same tag keeps playing the old item.
            ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                            50000, // minBufferMs - 50 seconds minimum buffer
                            50000, // maxBufferMs - 50 seconds maximum buffer
                            500, // bufferForPlaybackMs - 500ms before playback starts
                            1000 // bufferForPlaybackAfterRebufferMs - 1 second after rebuffer
                        )
                        .setPrioritizeTimeOverSizeThresholds(true) // Buffer by time
                        .build()
                )
                .build()
                .apply {
                    // Use content URI when available, otherwise use streaming URL
                    val mediaItem = when {
                        videoUri != null -> {
                            MediaItem.fromUri(videoUri)
                        }
                        videoUrl != null -> {
                            MediaItem.fromUri(videoUrl)
                        }
                        else -> {
                            Timber.e("VideoPlayer: No video URI or URL provided")
                            null
                        }
                    }

                    // With neither a URI nor a URL nothing is loaded, so isPlayerReady stays false
                    // and the thumbnail and loader remain.
                    mediaItem?.let { setMediaItem(it) }
                    // Set to false initially for cache-for-blink, play will be controlled by isVisible
                    this.playWhenReady = false
                    repeatMode = Player.REPEAT_MODE_OFF // No looping
                    videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT

                    // Add listener for player state changes
                    addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            when (playbackState) {
                                Player.STATE_READY -> {
                                    isPlayerReady = true  // Video is ready - hide thumbnail, show video
                                    isBuffering = false
                                    // Start playback if visible, no ad showing, no delete pending, and state allows
                                    if (currentIsVisible && !currentIsAdShowing && !isAppInBackground && !currentIsPendingDelete && mPlayWhenReady && !isPlaying) {
                                        play()
                                    }
                                }
                                Player.STATE_BUFFERING -> {
                                    // Video is buffering
                                    isBuffering = true
                                }
                                Player.STATE_ENDED -> {
                                    // Video playback ended - hide loader
                                    isBuffering = false
                                }
                                Player.STATE_IDLE -> {
                                    isBuffering = false
                                }
                            }
                        }

                        override fun onPlayerError(error: PlaybackException) {
                            Timber.e("VideoPlayer: Playback error - ${error.message}")
                            Timber.e("VideoPlayer: Error cause - ${error.cause?.message}")

                            if (videoUri != null) {
                                Timber.e("VideoPlayer: Failed URI: $videoUri")
                            } else if (videoUrl != null) {
                                Timber.e("VideoPlayer: Failed URL: $videoUrl")
                            }

                            isBuffering = false
                            // Show thumbnail on error (keep video not ready)
                            isPlayerReady = false
                        }

                        override fun onVideoSizeChanged(videoSize: VideoSize) {
                            // Notify callback when video size is known
                            Timber.d("VideoPlayer: Video size changed - ${videoSize.width}x${videoSize.height}")
                            // 0x0 sizes, reported before the first frame or for audio-only media,
                            // are not passed on.
                            if (videoSize.width > 0 && videoSize.height > 0) {
                                onVideoSizeKnown?.invoke(videoSize.width, videoSize.height)
                            }
                        }
                    })

                    // Loading starts right away, even while hidden, so the first frame can be
                    // ready before the page is shown.
                    prepare()
                }
        }

        // Notify parent when ExoPlayer is created (for external control like back navigation)
        LaunchedEffect(exoPlayer) {
            // Runs again for each new player, so the parent always holds the current instance.
            onExoPlayerCreated(exoPlayer)
        }

        // Control playback based on visibility, ad state, and lifecycle
        // BUT: Don't auto-play if app is in background (onPause/onStop)
        LaunchedEffect(isVisible, isAdShowing, isAppInBackground, isPendingDelete, exoPlayer) {
            if (isVisible && !isAdShowing && !isAppInBackground && !isPendingDelete) {
                // This is the composable parameter, not the player property. Setting the player's
                // playWhenReady means playback starts as soon as it becomes ready, even if it is
                // still buffering now.
                if (playWhenReady) {
                    exoPlayer.playWhenReady = true
                    // If player is ready but not playing, start playback
                    if (exoPlayer.playbackState == Player.STATE_READY && !exoPlayer.isPlaying) {
                        exoPlayer.play()
                    }
                }
            } else {
                // Pause when not visible, ad is showing, app is in background, or pending delete
                if (exoPlayer.isPlaying) {
                    if (!isVisible || isAdShowing || isAppInBackground || isPendingDelete) {
                        exoPlayer.pause()
                    }
                }
                // pause() already clears the player's playWhenReady. This also clears it when the
                // player was not playing yet, for example still buffering, so it does not start on
                // its own once ready while hidden, behind an ad, in the background or pending delete.
                exoPlayer.playWhenReady = false
            }
        }

        // Handle lifecycle events to pause when app goes to background
        DisposableEffect(lifecycleOwner, exoPlayer) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        // App is going to background - pause and save playing state
                        wasPlayingBeforePause = exoPlayer.isPlaying
                        isAppInBackground = true  // Mark app as in background to prevent auto-play
                        if (exoPlayer.isPlaying) {
                            exoPlayer.pause()
                        }
                    }
                    Lifecycle.Event.ON_RESUME -> {
                        // App resumed - clear background flag
                        isAppInBackground = false
                        // Only resume if was playing AND it's appropriate to do so (visible, no ad showing)
                        if (wasPlayingBeforePause && isVisible && !isAdShowing && playWhenReady) {
                            exoPlayer.playWhenReady = true
                            // When not ready yet, playWhenReady set above starts playback once the
                            // state reaches READY.
                            if (exoPlayer.playbackState == Player.STATE_READY) {
                                exoPlayer.play()
                            }
                        }
                        wasPlayingBeforePause = false
                    }
                    // wasPlayingBeforePause is not touched here, so the value recorded at
                    // ON_PAUSE, which always comes first, survives until ON_RESUME.
                    Lifecycle.Event.ON_STOP -> {
                        // App stopped - mark as background
                        isAppInBackground = true
                        if (exoPlayer.isPlaying) {
                            exoPlayer.pause()
                        }
                    }
                    // Clearing the flag changes a key of the playback effect above, so that effect
                    // may start playback here, before ON_RESUME arrives.
                    Lifecycle.Event.ON_START -> {
                        // App started - clear background flag
                        isAppInBackground = false
                    }
                    else -> {}
                }
            }

            // Adding the observer to an already resumed lifecycle delivers ON_CREATE, ON_START and
            // ON_RESUME at once. wasPlayingBeforePause is still false then, so nothing starts from
            // here.
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        // Keep screen on while the visible player is ready
        val view = LocalView.current
        DisposableEffect(isVisible, isPlayerReady) {
            // The view is shared by every page, so only the run that set the flag resets it (before
            // its re-run or on disposal): the screen stays on only while both keys are true, and a
            // hidden neighbour's changes leave the visible player's flag alone.
            val keepsScreenOn = isVisible && isPlayerReady
            if (keepsScreenOn) {
                view.keepScreenOn = true
            }

            onDispose {
                if (keepsScreenOn) view.keepScreenOn = false
            }
        }

        // Cleanup ExoPlayer when disposed
        DisposableEffect(exoPlayer) {
            onDispose {
                try {
                    // Clear the ExoPlayer reference from parent
                    onExoPlayerCreated(null)

                    exoPlayer.pause()
                    exoPlayer.stop()
                    exoPlayer.clearMediaItems()
                    // Wrapped in try so a failure while releasing cannot escape composition
                    // disposal.
                    exoPlayer.release()
                } catch (e: Exception) {
                    Timber.e(e, "Error disposing ExoPlayer")
                }
            }
        }

        // Display video using AndroidView - Always render to start loading
        // Hidden behind Image when not ready, visible when ready
        val playerViewFactory = remember(exoPlayer, onClick) {
            { context: Context ->
                PlayerView(context).apply {
                    player = exoPlayer
                    useController = false // Disable PlayerView's own controls
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setShowNextButton(false)
                    setShowPreviousButton(false)
                    setShowFastForwardButton(false)
                    setShowRewindButton(false)
                    // Disable buffering indicator since we have custom loader
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    // Ensure video stays visible
                    setKeepContentOnPlayerReset(true)
                    controllerShowTimeoutMs = 3000
                    controllerHideOnTouch = false

                    // Forward clicks to the caller
                    setOnClickListener {
                        onClick()
                    }

                    // Ensure PlayerView cleans up when detached
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            // Detaching only stops and clears the player. Release happens in the
                            // disposal effect above.
                            try {
                                exoPlayer.pause()
                                exoPlayer.stop()
                                exoPlayer.clearMediaItems()
                            } catch (e: Exception) {
                                Timber.e(e, "Error detaching ExoPlayer")
                            }
                        }
                    })
                }
            }
        }

        // Always render player view - loading UI overlays on top
        AndroidView(
            factory = playerViewFactory,
            modifier = Modifier.fillMaxSize(),
            update = { playerView ->
            }
        )

        // Loading UI overlay while buffering or before the player is ready
        if (isBuffering || !isPlayerReady) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(ViewerConstants.COMPACT_LOADING_INDICATOR_SIZE),
                    color = Color.White,
                    strokeWidth = ViewerConstants.LOADING_INDICATOR_STROKE_WIDTH
                )
            }
        }

    }
}
