/*
 * Compose layouts that stack a screen's content between optional banner ads. AdWrapper and
 * AdWrapperWithPadding place an optional top BannerAdComposable, a weighted content box and an
 * optional StyledBottomBanner in one column. BottomBannerWrapper and TopBannerWrapper call
 * AdWrapper with the flags fixed. StyledBottomBanner and InnerBannerAd each read the app's
 * connectivity flow and AdsConfig.shouldShowAdsFlow, and draw nothing unless both are true;
 * otherwise they frame a banner between two faint dividers.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.application.AdsConfig

@Composable
fun AdWrapper(
    content: @Composable () -> Unit,
    showTopBanner: Boolean = false,
    showBottomBanner: Boolean = true,
    topAd: String? = null,
    bottomAd: String? = null
) {
    // Column measures weighted children after unweighted ones, so the banners keep their natural
    // height and the content box fills only what is left; on an 800dp screen with a 60dp bottom
    // banner, content gets 740dp.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top Banner Ad
        if (showTopBanner) {
            // The ad value is passed as the second positional argument and may be null.
            BannerAdComposable(
                modifier = Modifier.fillMaxWidth(),
                topAd
            )
        }

        // Main Content
        Box(modifier = Modifier
            .fillMaxSize()
            .weight(1f)
        ) {
            content()
        }

        // Bottom Banner Ad with styling
        if (showBottomBanner) {
            // This banner can emit nothing while ads are off or the device is offline, in which
            // case the weighted content box takes the whole height.
            StyledBottomBanner(
                modifier = Modifier.fillMaxWidth(),
                bottomAd
            )
        }
    }
}

// Same as AdWrapper, with padding around the content
@Composable
fun AdWrapperWithPadding(
    content: @Composable () -> Unit,
    showTopBanner: Boolean = false,
    showBottomBanner: Boolean = true,
    topAd: String? = null,
    bottomAd: String? = null,
    contentPadding: PaddingValues = PaddingValues(16.dp)
) {
    // Padding is chained after weight, so it insets only the content inside its weighted area and
    // leaves the banners edge to edge.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top Banner Ad
        if (showTopBanner) {
            BannerAdComposable(
                modifier = Modifier.fillMaxWidth(),
                topAd
            )
        }

        // Main Content with specified padding
        Box(modifier = Modifier
            .fillMaxSize()
            .weight(1f)
            .padding(contentPadding)
        ) {
            content()
        }

        // Bottom Banner Ad with styling
        if (showBottomBanner) {
            StyledBottomBanner(
                modifier = Modifier.fillMaxWidth(),
                bottomAd
            )
        }
    }
}

// Convenience functions for easier usage
@Composable
fun BottomBannerWrapper(
    content: @Composable () -> Unit,
    bottomAd: String? = null
) {
    // The top banner is always off here, so topAd is fixed to null.
    AdWrapper(
        content = content,
        showTopBanner = false,
        showBottomBanner = true,
        topAd = null,
        bottomAd = bottomAd
    )
}

@Composable
fun TopBannerWrapper(
    content: @Composable () -> Unit,
    topAd: String? = null
) {
    // The bottom banner is always off here, so bottomAd is fixed to null.
    AdWrapper(
        content = content,
        showTopBanner = true,
        showBottomBanner = false,
        topAd = topAd,
        bottomAd = null
    )
}

@Composable
fun StyledBottomBanner(
    modifier: Modifier = Modifier,
    bottomAd: String? = null
) {
    val context = LocalContext.current
    // The lookup is remembered, so it runs once for this call site; the cast throws if the
    // application object is not a GCloudApp.
    val networkConnectivityManager = remember {
        (context.applicationContext as GCloudApp).networkConnectivityManager
    }
    // Collection pauses while the lifecycle is below STARTED, and each new value recomposes this
    // function and re-runs the gate below.
    val isConnected by networkConnectivityManager.isConnected().collectAsStateWithLifecycle()
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()

    // Don't show ads when they are disabled or there is no network connection
    if (!shouldShowAds || !isConnected) {
        // Returning early emits no nodes, so the dividers, the banner and the navigation bar
        // spacer all take zero height.
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top border line
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
        )

        // The 4dp vertical padding keeps the ad clear of the 1dp dividers above and below it.
        BannerAdComposable(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            bottomAd
        )

        // Bottom border line
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
        )

        // Add navigation bar padding
        Spacer(modifier = Modifier.navigationBarsPadding())
    }
}
/**
 * Uses the same gate and dividers as StyledBottomBanner, but has no navigationBarsPadding spacer,
 * so it adds no inset for the system navigation bar.
 */
@Composable
fun InnerBannerAd(
    modifier: Modifier = Modifier,
    bottomAd: String? = null
) {
    val context = LocalContext.current
    val networkConnectivityManager = remember {
        (context.applicationContext as GCloudApp).networkConnectivityManager
    }
    val isConnected by networkConnectivityManager.isConnected().collectAsStateWithLifecycle()
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()

    // Don't show ads when they are disabled or there is no network connection
    if (!shouldShowAds || !isConnected) {
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top border line
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
        )

        BannerAdComposable(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            bottomAd
        )

        // Bottom border line
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
        )
    }
}
