package com.obrono.gcloudbackup.presentation.auth.signup.view

import androidx.compose.foundation.ScrollState

// Coroutine function to animate scrolling to end smoothly
internal suspend fun ScrollFormToEnd2(scrollState: ScrollState) {
    // maxValue is read once at the start, so content that grows during the animation is not
    // followed.
    scrollState.animateScrollTo(scrollState.maxValue)
}
