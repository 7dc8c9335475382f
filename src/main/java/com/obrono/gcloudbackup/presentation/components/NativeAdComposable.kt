package com.obrono.gcloudbackup.presentation.components

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import timber.log.Timber

/**
 * Native Ad Composable that can be used anywhere in the app.
 * Can be customized with different ad unit IDs for different screens.
 * Automatically hides ad if ads should not be shown (e.g. premium subscription), if there's no internet
 * connection, or if the ad failed to load.
 *
 * @param modifier Modifier for the ad container
 * @param adUnitId The ad unit ID to use (defaults to the native ad unit from AdsConfig)
 */
@Composable
fun NativeAdComposable(
    modifier: Modifier = Modifier,
    adUnitId: String = AdsConfig.nativeAdUnitId
) {
    // Read during composition, so the context always matches the current position in the UI tree.
    val context = LocalContext.current
    // Remembered so the lookup runs once per composition. It assumes the application context is a
    // GCloudApp; any other application class would throw a ClassCastException here.
    val networkConnectivityManager = remember { (context.applicationContext as GCloudApp).networkConnectivityManager }
    
      // Collection pauses while the lifecycle is below STARTED. Each new value recomposes this
      // function and can add or remove the ad.
      val isConnected by networkConnectivityManager.isConnected().collectAsStateWithLifecycle()
    
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
    
    // This return comes before adFailedToLoad is remembered. While ads are hidden, that state and
    // the AndroidView leave the composition. When both flags turn true again, the flag starts at
    // false and the factory sends a fresh ad request.
    if (!shouldShowAds || !isConnected) {
        Timber.d("Ads are disabled, user is paid subscriber, or no internet connection, skipping native ad")
        return
    }
    
    // Track if ad failed to load - if so, don't show even the cell
    var adFailedToLoad by remember { mutableStateOf(false) }
    
    // Don't show anything if ad failed to load
    if (adFailedToLoad) return

    // Recreate the ad view when the system theme changes
    key(isSystemInDarkTheme()) {
        // The factory runs once per key value. A theme switch therefore builds new views and loads
        // a new ad. adFailedToLoad sits outside the key, so it survives the switch.
        AndroidView(
            factory = { ctx ->
                // Create the native ad view programmatically
                val nativeAdView = NativeAdView(ctx).apply {
                    // Clip content to the ad view bounds
                    clipChildren = true
                    clipToPadding = true
                }

                // Create a container layout
                val container = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    // Add padding including extra padding on the right for the AdChoices icon
                    val padding = (12 * ctx.resources.displayMetrics.density).toInt() // Convert 12dp to pixels
                    // The extra right padding keeps the AdChoices icon, placed top right below,
                    // from covering the text. At density 2.75 it is 110px; the 12dp side is 33px.
                    val rightPadding = (40 * ctx.resources.displayMetrics.density).toInt() // Convert 40dp to pixels
                    setPadding(padding, padding, rightPadding, padding)
                    clipChildren = true
                    clipToPadding = true
                    // Add border
                    val background = GradientDrawable().apply {
                        setColor(Color.TRANSPARENT)
                        // toInt truncates, so at density 2.75 the 1dp stroke becomes 2px.
                        val borderWidth = (1 * ctx.resources.displayMetrics.density).toInt() // Convert 1dp to pixels
                        setStroke(borderWidth, ContextCompat.getColor(ctx, R.color.native_ad_container_border))
                        // GradientDrawable takes the radius in pixels, so 12 is not scaled by
                        // density.
                        cornerRadius = 12f // Rounded corners
                    }
                    this.background = background
                }
                
                // Add attribution label at the top
                val attributionLabel = TextView(ctx).apply {
                    text = ctx.getString(R.string.ad_attribution_label)
                    // The TextView textSize setter takes sp, so the label follows the user's font
                    // scale.
                    textSize = 11f // 11sp
                    setTextColor(ContextCompat.getColor(ctx, R.color.ad_attribution_text))
                    // Passing the current typeface keeps its family and only adds bold.
                    setTypeface(typeface, android.graphics.Typeface.BOLD) // Make it bolder
                    // These values are raw pixels, not dp.
                    setPadding(12, 6, 12, 6) // Add padding
                    // Add background to make it more visible
                    val labelBackground = GradientDrawable().apply {
                        setColor(ContextCompat.getColor(ctx, R.color.ad_attribution_background))
                        val borderWidth = (3 * ctx.resources.displayMetrics.density).toInt() // Convert 3dp to pixels
                        setStroke(borderWidth, ContextCompat.getColor(ctx, R.color.ad_attribution_border))
                        cornerRadius = 8f // Rounded corners
                    }
                    background = labelBackground
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The bottom margin is raw pixels, not dp.
                        setMargins(0, 0, 0, 8) // Add bottom margin
                    }
                    // Make sure it's visible
                    visibility = View.VISIBLE
                }
                
                Timber.d("NativeAd: Attribution label created with text='${ctx.getString(R.string.ad_attribution_label)}', visibility=${attributionLabel.visibility}")

                // Create text views
                val headlineView = TextView(ctx).apply {
                    textSize = 16f
                    setTextColor(Color.BLACK)
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                    // Long headlines are cut at two lines so the content fits the fixed 280dp
                    // height.
                    maxLines = 2
                }

                // Create MediaView for icon and image
                // Convert 120dp to pixels
                val mediaHeightInDp = 120
                val mediaHeightInPx = (mediaHeightInDp * ctx.resources.displayMetrics.density).toInt()
                val mediaView = MediaView(ctx).apply {
                    // The media view is full width and a fixed 120dp tall, taking a large share of
                    // the 280dp container.
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        mediaHeightInPx
                    )
                }

                val bodyView = TextView(ctx).apply {
                    textSize = 14f
                    setTextColor(Color.DKGRAY)
                    maxLines = 2
                }

                val callToActionView = Button(ctx)

                // Add views to container
                container.addView(attributionLabel)
                container.addView(headlineView)
                container.addView(mediaView)
                container.addView(bodyView)
                container.addView(callToActionView)

                // Add container to ad view
                nativeAdView.addView(container)

                // Set view references in NativeAdView for proper AdMob integration
                nativeAdView.setAdvertiserView(attributionLabel)
                nativeAdView.setHeadlineView(headlineView)
                nativeAdView.setMediaView(mediaView)
                nativeAdView.setBodyView(bodyView)
                nativeAdView.setCallToActionView(callToActionView)

                // Load ad
                val adLoader = AdLoader.Builder(ctx, adUnitId)
                    .forNativeAd { nativeAd ->
                        // Populate ad view
                        headlineView.text = nativeAd.headline
                        // Any of these assets may be null. The TextView then shows empty text, and
                        // the checks below hide it.
                        bodyView.text = nativeAd.body
                        callToActionView.text = nativeAd.callToAction
                        
                        // MediaView handles the actual content (icon and image)
                        // It's already configured in the ad view

                        // Hide views if data is null
                        headlineView.visibility = if (nativeAd.headline != null) View.VISIBLE else View.GONE
                        bodyView.visibility = if (nativeAd.body != null) View.VISIBLE else View.GONE
                        callToActionView.visibility = if (nativeAd.callToAction != null) View.VISIBLE else View.GONE
                        mediaView.visibility = if (nativeAd.mediaContent != null) View.VISIBLE else View.GONE

                        // Called after the views are filled. It registers the assigned views with
                        // the ad for clicks and impressions and puts the media into the MediaView.
                        nativeAdView.setNativeAd(nativeAd)
                        nativeAdView.tag = nativeAd
                        
                        Timber.d("NativeAd: Ad loaded - AdChoices icon should appear in top-right corner with 50dp reserved space")
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            Timber.e("Native ad failed to load: ${error.message}")
                            // Writing this state recomposes the function. It then returns early
                            // and removes the AndroidView, so the bordered container disappears as
                            // well.
                            adFailedToLoad = true // Hide the cell when ad fails to load
                        }
                    })
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build()
                    )
                    .build()

                adLoader.loadAd(AdRequest.Builder().build())

                nativeAdView
            },
            modifier = modifier
                .fillMaxWidth()
                .height(280.dp), // Fixed height
            update = { view ->
                // The MediaView and other views are already configured in factory
            },
            onRelease = { view ->
                (view.tag as? NativeAd)?.destroy()
                view.tag = null
                view.destroy()
            }
        )
    }
}
