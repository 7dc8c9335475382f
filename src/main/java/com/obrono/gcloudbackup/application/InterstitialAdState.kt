/*
 * Holds loading, loaded and error flags for an interstitial ad.
 */
package com.obrono.gcloudbackup.application

data class InterstitialAdState(
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val error: String? = null,
)
