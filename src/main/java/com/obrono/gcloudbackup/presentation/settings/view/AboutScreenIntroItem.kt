/*
 * Shows the intro section as a lazy-list item that drops in from above while fading in when its
 * visibility flag becomes true, both over 1000 ms with no delay.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AboutScreenIntroItem(
    private val isVisible: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnimatedVisibility(
            visible = isVisible.value,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 1000)
            ) { -it } + fadeIn(
                animationSpec = tween(durationMillis = 1000)
            )
        ) {
            IntroSection()
        }
    }
}
