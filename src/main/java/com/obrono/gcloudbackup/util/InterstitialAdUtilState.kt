package com.obrono.gcloudbackup.util

/**
 * State for interstitial ad operations
 */
data class InterstitialAdUtilState(
    val adShown: Boolean = false,
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val error: String? = null
)
