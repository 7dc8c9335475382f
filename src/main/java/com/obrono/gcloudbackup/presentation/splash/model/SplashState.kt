/*
 * Holds two flags that record the splash animation's progress.
 */
package com.obrono.gcloudbackup.presentation.splash.model

data class SplashState(
    val isAnimationStarted: Boolean = false,
    val isAnimationFinished: Boolean = false
)
