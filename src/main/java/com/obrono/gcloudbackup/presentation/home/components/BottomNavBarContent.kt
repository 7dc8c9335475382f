/*
 * Picks one of three bottom bar modes from the album and multi-select flags and cross-fades
 * between them. It hands the chosen mode string, the selection count, the interaction source,
 * haptics and the callbacks to BottomNavBarTransitionContent, which draws the content for that
 * mode. Because it is invoked as an extension on RowScope, it can only be called inside a Row.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem

class BottomNavBarContent(
    private val isAddingToAlbum: Boolean,
    private val isMultiSelectMode: Boolean,
    private val selectedCount: Int,
    private val interactionSource: MutableInteractionSource,
    private val haptic: HapticFeedback,
    private val onAddToAlbum: () -> Unit,
    private val onMultiSelectAction: (String) -> Unit,
    private val selectedItem: BottomNavItem,
    private val onItemSelected: (BottomNavItem) -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        AnimatedContent(
            modifier = Modifier.fillMaxWidth(),
            targetState = when {
                isAddingToAlbum -> "adding_to_album"
                isMultiSelectMode -> "multi_select"
                else -> "normal"
            },
            transitionSpec = {
                fadeIn(animationSpec = tween(200, delayMillis = 100)) togetherWith
                        fadeOut(animationSpec = tween(150))
            },
            label = "NavBarTransition"
        ) { mode ->
            with(
                BottomNavBarTransitionContent(
                    selectedCount,
                    interactionSource,
                    haptic,
                    onAddToAlbum,
                    onMultiSelectAction,
                    selectedItem,
                    onItemSelected
                )
            ) {
                invoke(mode)
            }
        }
    }
}
