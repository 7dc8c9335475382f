/*
 * Shows a remote image in Compose by hosting one Android ImageView and loading it through Glide,
 * with a translucent error overlay drawn on top. A LaunchedEffect keyed on the URL builds the
 * request options from the size mode and attaches a listener. That listener retries failures that
 * look like network errors, using a main-thread Handler with growing delays. The effect then
 * clears the previous request and starts the new one. The listener writes the Compose state that
 * decides whether and which overlay appears, and reports the loaded size to the caller. A
 * DisposableEffect keyed on lifecycle owner and URL cancels pending retries and clears the request
 * when the URL changes or the composable leaves, and also clears on the owner's ON_DESTROY.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.Priority
import com.obrono.gcloudbackup.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import timber.log.Timber
import kotlin.math.max

/**
 * The decode bound is chosen in order: overrideSize if given, else the fullscreen bound when
 * isFullscreenMode is true, else one third of the screen width. onImageLoaded is called on every
 * successful load, including one that only succeeded after a retry.
 */
@Composable
fun GlideImageLoader(
    imageUrl: String,
    modifier: Modifier = Modifier,
    placeholderText: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    placeholderColor: Int = R.color.teal_200,
    fallbackSize: Int? = null,
    crossFade: Boolean = true,
    showPlaceholder: Boolean = true,
    isFullscreenMode: Boolean = false,
    overrideSize: Int? = null,
    onImageLoaded: ((Int, Int) -> Unit)? = null
) {
    // The context feeds the Glide manager, the ImageView and the display metrics, and keys the
    // remembered sizes and Glide instance.
    val context = LocalContext.current
    // Used as a key of the DisposableEffect below, so a different owner re-registers the
    // ON_DESTROY observer.
    val lifecycleOwner = LocalLifecycleOwner.current

    // Simple state
    var isLoading by remember { mutableStateOf(true) }
    // hasError alone decides whether the overlay is drawn. It is set for an empty URL or once
    // retries are given up, and cleared at the start of each load and on success.
    var hasError by remember { mutableStateOf(false) }
    // Only written when the listener gives up. It picks the cloud-off icon and the no-connection
    // text in fullscreen mode.
    var isNetworkLoadError by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }

    // Calculate sizes based on mode
    val size = remember(context) {
        val displayMetrics = context.resources.displayMetrics
        // Example: a 1080 px wide screen gives a 360 px bound for each grid cell.
        displayMetrics.widthPixels / 3 // 3 columns
    }
    val fullscreenSize = remember(context) {
        val displayMetrics = context.resources.displayMetrics
        val maxDimension = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
        // Twice the longer screen side, capped at 2048. Example: 1080x2400 gives 4800, capped to
        // 2048; 600x800 gives 1600.
        minOf(2048, maxDimension * 2)
    }

    // Glide instance
    val glide = remember(context) {
        // Glide.get returns the process-wide Glide instance, so raising the memory category here
        // affects every Glide request in the app, not only this one.
        Glide.get(context).apply {
            setMemoryCategory(MemoryCategory.HIGH) // Increase memory cache
        }
        // Only this request manager is kept; the apply block above runs just for its side effect.
        Glide.with(context)
    }

    // ImageView reference with hardware acceleration
    val imageView = remember {
        // Remembered without a key, so the same ImageView survives recompositions and URL changes.
        // Every request, retry and clear targets this one view, which is what lets a new load
        // replace an old one.
        ImageView(context).apply {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }
    
    // Main-thread handler for delayed retries; pending retries are removed on disposal
    val retryHandler = remember { Handler(Looper.getMainLooper()) }

    // Track current request for cleanup
    var currentRequestTarget: ViewTarget<ImageView, Drawable>? by remember { mutableStateOf(null) }

    // Configure ImageView scale type
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the scale type is taken once from the first contentScale. ContentScale
        // values other than the four listed fall back to center crop.
        imageView.scaleType = when (contentScale) {
            ContentScale.Fit -> ImageView.ScaleType.FIT_CENTER
            ContentScale.Crop -> ImageView.ScaleType.CENTER_CROP
            ContentScale.FillBounds -> ImageView.ScaleType.FIT_XY
            ContentScale.Inside -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }

    // Load image
    LaunchedEffect(imageUrl) {
        // An empty URL shows the error overlay without touching Glide.
        if (imageUrl.isEmpty()) {
            hasError = true
            errorMessage = "Empty URL"
            isLoading = false
            return@LaunchedEffect
        }

        // Reset before each load so the previous URL's error overlay disappears while the new
        // image loads.
        isLoading = true
        hasError = false

        // One options object is built per URL and reused by every retry, so retries keep the same
        // size bound, priority and cache policy.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)

        // Priority: overrideSize > fullscreenSize/size based on mode
        if (overrideSize != null) {
            // The same value is given for width and height, so the bound is square whatever the
            // image's aspect ratio.
            requestOptions.override(overrideSize, overrideSize)
        } else if (isFullscreenMode) {
            requestOptions.override(fullscreenSize, fullscreenSize)
        } else {
            requestOptions.override(size, size)
        }

        // Fullscreen loads get IMMEDIATE priority; thumbnails get NORMAL priority and
        // dontTransform.
        requestOptions
            .format(DecodeFormat.PREFER_ARGB_8888)
            .priority(if (isFullscreenMode) Priority.IMMEDIATE else Priority.NORMAL)
            .apply {
                if (!isFullscreenMode) {
                    // Lightweight options for thumbnails
                    dontTransform()
                }
            }

        val requestBuilder = glide
            .load(imageUrl)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                // The retry count lives in this listener object. Retries pass the same listener,
                // so the count builds up across attempts for this URL and resets only on success.
                private var retryCount = 0
                private val maxRetries = 3

                // Returning true tells Glide the failure is handled, so Glide does not apply its
                // own error handling to the view.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Retry if we haven't exceeded max retries and it looks like a network error
                    if (retryCount < maxRetries && isNetworkError(e)) {
                        // Example: the first failure sets the count to 1 and retries after 1000
                        // ms, then 2000 ms, then 3000 ms. A fourth network failure finds the count
                        // at 3 and falls through to the error state.
                        retryCount++
                        Timber.i("Retrying thumbnail load (attempt $retryCount/$maxRetries): $imageUrl")

                        // Retry after a short delay
                        // Posted to the main looper because Glide requires into() to run on the
                        // main thread.
                        retryHandler.postDelayed({
                            // Create a new request after delay
                            glide.load(imageUrl)
                                .apply(requestOptions)
                                .listener(this) // Keep the same listener for retry logic
                                .into(imageView)
                        }, (retryCount * 1000).toLong()) // Linear backoff: 1s, 2s, 3s

                        // While a retry is pending, hasError stays false, so no overlay is shown
                        // between attempts.
                        return true // We're handling the error with retry
                    }

                    // No more retries or not a retriable error
                    hasError = true
                    // Checked again on the final exception, so only the last failure decides which
                    // icon and text appear.
                    isNetworkLoadError = isNetworkError(e)
                    // errorMessage is used only for this state.
                    errorMessage = e?.message ?: context.getString(R.string.error_image_load_failed)
                    isLoading = false
                    Timber.e(e, "Failed to load image after $retryCount retries: $imageUrl")
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Clears an error left by an earlier attempt.
                    hasError = false
                    isLoading = false
                    retryCount = 0  // Reset retry count on success
                    Timber.d("GlideImageLoader: Image loaded - ${resource.intrinsicWidth}x${resource.intrinsicHeight}")
                    onImageLoaded?.invoke(resource.intrinsicWidth, resource.intrinsicHeight)
                    // Returning false lets Glide put the drawable into the ImageView itself, with
                    // the transition configured below.
                    return false
                }

                // Check the error message and the first root cause for network-related failures
                private fun isNetworkError(e: GlideException?): Boolean {
                    // A null exception yields empty strings, so it never counts as a network error
                    // and is never retried.
                    val message = e?.message?.lowercase() ?: ""
                    val rootCauseMessage = e?.rootCauses?.firstOrNull()?.message?.lowercase() ?: ""
                    // Case-insensitive substring checks. For example, "Connection refused" matches
                    // "connection". Root causes are matched by their message text only, and only
                    // the first root cause is checked.
                    return message.contains("timeout") ||
                            message.contains("failed to connect") ||
                            message.contains("unable to resolve host") ||
                            message.contains("network") ||
                            message.contains("connection") ||
                            rootCauseMessage.contains("timeout") ||
                            rootCauseMessage.contains("socketexception") ||
                            rootCauseMessage.contains("unknownhostexception") ||
                            rootCauseMessage.contains("connectexception")
                }
            })

        // Apply transition based on crossFade parameter
        if (crossFade) {
            // Retry requests are built again from requestOptions and the listener only, so they do
            // not carry this transition setting.
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
        } else {
            requestBuilder.dontAnimate()
        }
        
        // Clear any previous request for this imageView before starting new one
        currentRequestTarget?.let {
            // Clearing the old target cancels its load, so a slow response for the previous URL
            // cannot land in the shared ImageView after the new one. A failure here is logged and
            // the new load still starts.
            try {
                glide.clear(it)
                Timber.v("GlideImageLoader: Cleared previous Glide request")
            } catch (e: Exception) {
                Timber.e(e, "GlideImageLoader: Error clearing previous request")
            }
        }
        
        // The returned target is stored so the next URL or disposal can clear it.
        val newTarget = requestBuilder.into(imageView)
        currentRequestTarget = newTarget
    }

    // Cleanup only on disposal - ensure proper resource cleanup
    DisposableEffect(lifecycleOwner, imageUrl) {
        // Clears on ON_DESTROY in case the owner is destroyed before the composition disposes this
        // effect.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                try {
                    // Always clear Glide requests before cleanup
                    glide.clear(imageView)
                    currentRequestTarget = null
                } catch (e: Exception) {
                    Timber.e(e, "GlideImageLoader: Error clearing on destroy")
                }
            }
        }

        // The observer is tied to this effect run and removed in onDispose.
        lifecycleOwner.lifecycle.addObserver(observer)

        // Runs when imageUrl or lifecycleOwner changes, as well as when the composable leaves the
        // composition.
        onDispose {
            // Drop any pending retry for this URL before clearing.
            retryHandler.removeCallbacksAndMessages(null)
            // Pending retries are dropped first, so none can start a load into the view after it
            // has been cleared. The handler belongs to this composable, so passing null removes
            // only this loader's retries.
            try {
                // Clear Glide requests first
                currentRequestTarget?.let {
                    glide.clear(it)
                    Timber.v("GlideImageLoader: Cleared request on disposal for URL: ${imageUrl.take(50)}")
                    // With no stored target, the view itself is cleared instead.
                    currentRequestTarget = null
                } ?: run {
                    // Fallback to clearing ImageView if no target exists
                    glide.clear(imageView)
                }
            } catch (e: Exception) {
                Timber.e(e, "GlideImageLoader: Error in onDispose cleanup")
            }

            // Remove lifecycle observer after clearing
            try {
                // Removal has its own try, so a failed clear above does not leave the observer
                // registered.
                lifecycleOwner.lifecycle.removeObserver(observer)
            } catch (e: Exception) {
                Timber.e(e, "GlideImageLoader: Error removing lifecycle observer")
            }
        }
    }

    // Main composable structure
    Box(modifier = modifier) {
        // Always show the AndroidView
        AndroidView(
            factory = { imageView },
            modifier = Modifier.matchParentSize()
        )

        // Show error state overlay (non-blocking)
        if (hasError) {
            // The half-transparent overlay sits above the ImageView, which stays in the layout.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                // Fullscreen shows an icon and text that tell a network failure apart from other
                // errors. Grid cells always show a small broken-image icon.
                if (isFullscreenMode) {
                    // Detailed error for fullscreen
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            modifier = Modifier.size(32.dp),
                            imageVector = if (isNetworkLoadError) {
                                Icons.Outlined.CloudOff
                            } else {
                                Icons.Default.BrokenImage
                            },
                            contentDescription = if (isNetworkLoadError) "No internet connection" else "Error loading image",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Text(
                            text = if (isNetworkLoadError) {
                                stringResource(id = R.string.no_internet_connection_available)
                            } else {
                                stringResource(id = R.string.error_image_load_failed)
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                } else {
                    // Simple icon for grid
                    Icon(
                        modifier = Modifier.size(24.dp),
                        imageVector = Icons.Default.BrokenImage,
                        contentDescription = "Image unavailable",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}
