/*
 * Shows the features list as a lazy-list item that slides up from below and fades in when its
 * visibility flag becomes true; both effects wait 500 ms and then run for 1000 ms.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AboutScreenFeaturesItem(
    private val isVisible: MutableState<Boolean>,
    private val features: List<FeatureItem>,
    private val activeFeatureIndex: MutableState<Int>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnimatedVisibility(
            visible = isVisible.value,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 1000, delayMillis = 500)
            ) { it } + fadeIn(
                animationSpec = tween(durationMillis = 1000, delayMillis = 500)
            )
        ) {
            // The index is read inside the animated content, so changing it recomposes only this
            // section and does not restart the entry animation.
            FeaturesSection(features, activeFeatureIndex.value)
        }
    }
}
