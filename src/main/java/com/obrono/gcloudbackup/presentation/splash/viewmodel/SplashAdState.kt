/*
 * Holds the app open ad's shown, loading, loaded and error state.
 */
package com.obrono.gcloudbackup.presentation.splash.viewmodel

data class SplashAdState(
    val adShown: Boolean = false,
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val error: String? = null
)
