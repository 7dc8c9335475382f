package com.obrono.gcloudbackup.presentation.components

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.application.AdsConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Reusable Composable for AdMob Banner advertisements.
 * Respects consent and connectivity restrictions.
 * 
 * @param modifier Modifier to apply to the banner ad
 * @param adUnitId The ad unit ID to use (defaults to AdsConfig.bannerAdUnitId)
 * @param size The size of the banner ad (defaults to BANNER)
 * @param onAdLoaded Callback when ad is successfully loaded
 * @param onAdFailedToLoad Callback when ad fails to load
 */
@Composable
fun BannerAdComposable(
    modifier: Modifier = Modifier,
    adUnitId: String? = null,
    size: AdSize = AdSize.BANNER,
    onAdLoaded: (() -> Unit)? = null,
    onAdFailedToLoad: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    // The cast fails with ClassCastException if the application class is not GCloudApp; remember
    // does it once per composition.
    val networkConnectivityManager = remember {
        (context.applicationContext as GCloudApp).networkConnectivityManager
    }
    val isConnected by networkConnectivityManager.isConnected().collectAsStateWithLifecycle()
    val app = remember {
        context.applicationContext as GCloudApp
    }
    val consentManager = remember {
        app.consentManager
    }
    val consentState by consentManager.consentState.collectAsStateWithLifecycle()
    
    // Check if ads should be shown
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
    
    // Respect consent and connectivity - don't load ads if offline or if consent not granted
    if (!shouldShowAds || !isConnected || !consentState.canRequestAds) {
        Timber.d("Banner ad skipped - AdsEnabled: $shouldShowAds, Connected: $isConnected, CanRequestAds: ${consentState.canRequestAds}")
        return
    }
    
    // A null adUnitId falls back to the configured banner unit.
    val actualAdUnitId = adUnitId ?: AdsConfig.bannerAdUnitId
    var adView by remember { mutableStateOf<AdView?>(null) }
    var adLoaded by remember { mutableStateOf(false) }
    
    // Cleanup AdView on dispose
    DisposableEffect(Unit) {
        // This runs when the composable leaves the composition, including when the early return
        // above starts to apply.
        onDispose {
            adView?.destroy()
        }
    }
    
    if (adLoaded) {
        AndroidView(
            factory = { adView!! },
            modifier = modifier
                .fillMaxWidth()
                .height(size.heightInDp.dp), // Make height explicit
            update = { }
        )
    }
    
    // The view is first hosted at zero height so it can load off-screen. Once adLoaded is set, the
    // same instance is handed to the visible AndroidView above.
    if (adView == null) {
        // Create the AdView in a zero-height view and start loading; it is shown once loaded
        val factory = remember(size, actualAdUnitId, onAdLoaded, onAdFailedToLoad) {
            { ctx: Context ->
                val view = AdView(ctx).apply {
                    setAdSize(size)
                    setAdUnitId(actualAdUnitId)
                    
                    adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            Timber.d("Banner ad loaded successfully")
                            // Changing this state triggers the recomposition that adds the visible
                            // AndroidView.
                            adLoaded = true
                            onAdLoaded?.invoke()
                        }
                        
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Timber.e("Banner ad failed to load: ${loadAdError.message}")
                            // adLoaded stays false on failure, so the visible AndroidView is never
                            // added.
                            visibility = View.GONE
                            // A null message is reported as "Unknown error".
                            onAdFailedToLoad?.invoke(loadAdError.message ?: "Unknown error")
                        }
                    }
                }
                
                // Load ad on main thread
                CoroutineScope(Dispatchers.Main).launch {
                    delay(100) // Small delay before loading
                    view.loadAd(AdRequest.Builder().build())
                }
                
                // Storing the view ends this branch on the next recomposition, so the factory runs
                // only once per AdView.
                adView = view
                view
            }
        }
        
        AndroidView(
            factory = factory,
            modifier = Modifier
                .fillMaxWidth()
                .height(0.dp) // Hidden initially
        )
    }
}

/**
 * Convert AdSize to height in dp for layout
 */
val AdSize.heightInDp: Int
    get() = when {
        // Any size not listed here, including custom sizes, is laid out at 50 dp whatever its real
        // height.
        this == AdSize.BANNER -> 50 // Standard banner height
        this == AdSize.LARGE_BANNER -> 90 // Large banner height
        this == AdSize.MEDIUM_RECTANGLE -> 250 // Medium rectangle height
        this == AdSize.SMART_BANNER -> 50 // Smart banner height
        else -> 50 // Default
    }

/**
 * Convenience composable for Smart Banner ads (adaptive sizing)
 */
@Composable
fun SmartBannerAdComposable(
    modifier: Modifier = Modifier,
    adUnitId: String? = null,
    onAdLoaded: (() -> Unit)? = null,
    onAdFailedToLoad: ((String) -> Unit)? = null
) {
    BannerAdComposable(
        modifier = modifier,
        adUnitId = adUnitId,
        size = AdSize.SMART_BANNER, // Adaptive - adjusts to screen width
        onAdLoaded = onAdLoaded,
        onAdFailedToLoad = onAdFailedToLoad
    )
}

/**
 * Convenience composable for Large Banner ads
 */
@Composable
fun LargeBannerAdComposable(
    modifier: Modifier = Modifier,
    adUnitId: String? = null,
    onAdLoaded: (() -> Unit)? = null,
    onAdFailedToLoad: ((String) -> Unit)? = null
) {
    BannerAdComposable(
        modifier = modifier,
        adUnitId = adUnitId,
        size = AdSize.LARGE_BANNER,
        onAdLoaded = onAdLoaded,
        onAdFailedToLoad = onAdFailedToLoad
    )
}

/**
 * Convenience composable for Medium Rectangle ads
 */
@Composable
fun MediumRectangleAdComposable(
    modifier: Modifier = Modifier,
    adUnitId: String? = null,
    onAdLoaded: (() -> Unit)? = null,
    onAdFailedToLoad: ((String) -> Unit)? = null
) {
    BannerAdComposable(
        modifier = modifier,
        adUnitId = adUnitId,
        size = AdSize.MEDIUM_RECTANGLE,
        onAdLoaded = onAdLoaded,
        onAdFailedToLoad = onAdFailedToLoad
    )
}
