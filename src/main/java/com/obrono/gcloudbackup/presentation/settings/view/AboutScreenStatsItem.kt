/*
 * Shows the stats section as a lazy-list item that slides up from below and fades in when its
 * visibility flag becomes true, starting 300 ms later and lasting 1000 ms.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AboutScreenStatsItem(
    private val isVisible: MutableState<Boolean>,
    private val stats: List<StatItem>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnimatedVisibility(
            visible = isVisible.value,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 1000, delayMillis = 300)
            ) { it } + fadeIn(
                animationSpec = tween(durationMillis = 1000, delayMillis = 300)
            )
        ) {
            StatsSection(stats)
        }
    }
}
