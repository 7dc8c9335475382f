/*
 * Shows the team section as a lazy-list item that slides up from below and fades in when its
 * visibility flag becomes true. Its 700 ms delay is the longest among these items, so the entry
 * ends at 1700 ms.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AboutScreenTeamItem(
    private val isVisible: MutableState<Boolean>,
    private val teamMembers: List<TeamMember>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnimatedVisibility(
            visible = isVisible.value,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 1000, delayMillis = 700)
            ) { it } + fadeIn(
                animationSpec = tween(durationMillis = 1000, delayMillis = 700)
            )
        ) {
            TeamSection(teamMembers)
        }
    }
}
