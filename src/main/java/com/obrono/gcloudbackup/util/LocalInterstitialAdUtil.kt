package com.obrono.gcloudbackup.util

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The interstitial ad helper for the composition below it; null where no screen provides one.
 */
val LocalInterstitialAdUtil = staticCompositionLocalOf<InterstitialAdUtil?> { null }
