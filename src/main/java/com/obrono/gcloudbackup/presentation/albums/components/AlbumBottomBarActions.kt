/*
 * Crossfades the album bottom bar between its normal and multi-select action sets. Each input is
 * passed unchanged to AlbumDetailsBottomBarActions, except that the mode comes from the animated
 * state.
 */
package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback

@Composable
internal fun RowScope.AlbumBottomBarActions(
    isMultiSelectMode: Boolean,
    selectedCount: Int,
    isSharedAlbum: Boolean,
    haptic: HapticFeedback,
    onMultiSelectAction: (String) -> Unit,
    onShare: () -> Unit,
    onAdd: () -> Unit,
    onEdit: () -> Unit,
) {
    // The incoming actions fade in over 200 ms after a 100 ms delay, while the outgoing ones fade
    // out in 150 ms. The two briefly overlap from 100 to 150 ms, and the switch is complete at 300
    // ms.
    AnimatedContent(
        targetState = isMultiSelectMode,
        modifier = Modifier.Companion.fillMaxWidth(),
        transitionSpec = {
            fadeIn(animationSpec = tween(200, delayMillis = 100)) togetherWith
                    fadeOut(animationSpec = tween(150))
        },
        label = "AlbumBottomBarTransition",
    ) { multiSelect ->
        AlbumDetailsBottomBarActions(
            selectionMode = multiSelect,
            selectedCount = selectedCount,
            isSharedAlbum = isSharedAlbum,
            haptic = haptic,
            onMultiSelectAction = onMultiSelectAction,
            onShare = onShare,
            onAdd = onAdd,
            onEdit = onEdit,
        )
    }
}
