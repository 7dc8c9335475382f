package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AutoSizeText
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem

/**
 * The bar shown for one mode of the bottom navigation: "adding_to_album" (a single add-to-album
 * action), "multi_select" (the selection actions) or anything else (the navigation tabs).
 */
class BottomNavBarTransitionContent(
    private val selectedCount: Int,
    private val interactionSource: MutableInteractionSource,
    private val haptic: HapticFeedback,
    private val onAddToAlbum: () -> Unit,
    private val onMultiSelectAction: (String) -> Unit,
    private val selectedItem: BottomNavItem,
    private val onItemSelected: (BottomNavItem) -> Unit,
) {
    @Composable
    operator fun invoke(mode: String) {
        when (mode) {
            "adding_to_album" -> {
                // AnimatedContent keeps composing the outgoing state during its fade-out, and
                // that content reads the current selectedCount. If the selection drops to 0
                // while this bar fades out, the bar greys out and stops taking clicks.
                val isEnabled = selectedCount > 0
                // 0.38 alpha on onSurface is the Material 3 disabled-content level. It is used
                // for every inert action in both selection bars.
                val buttonColor = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                
                Box(
                    modifier = Modifier.fillMaxWidth().clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = isEnabled,
                        onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onAddToAlbum() }
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        Icon(
                            imageVector = Icons.Default.LibraryAdd,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = buttonColor
                        )
                        // The leading space is the only gap between the icon and the label in
                        // this Row.
                        Text(
                            text = " " + stringResource(R.string.action_add_to_album),
                            style = MaterialTheme.typography.titleLarge,
                            color = buttonColor,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            "multi_select" -> {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // This works like the add-to-album bar: during the fade-out, selectedCount
                    // can already be 0 or 1. The actions must then go inert rather than act on
                    // an emptied selection.
                    val showMultiActions = selectedCount > 0

                    // 1. SHARE
                    val shareTint = if (showMultiActions) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The onClick repeats the enabled check, so no haptic or action fires
                        // when the selection is empty. The action keys "share",
                        // "add_to_album", "download" and "more" are plain strings that
                        // onMultiSelectAction must match exactly.
                        IconButton(
                            onClick = { if (showMultiActions) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("share") } },
                            enabled = showMultiActions
                        ) {
                            // The icon has no content description because the AutoSizeText
                            // label below names the action.
                            Icon(Icons.Default.Share, contentDescription = null, tint = shareTint)
                        }
                        // The label shrinks from 14 sp down to 10 sp to stay on one line
                        // within its quarter of the width.
                        AutoSizeText(
                            text = stringResource(R.string.action_share),
                            maxFontSize = 14.sp,
                            minFontSize = 10.sp,
                            maxLines = 1,
                            color = shareTint,
                            textAlign = TextAlign.Center
                        )
                    }

                    // 2. ADD TO ALBUM
                    val albumTint = if (showMultiActions) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        IconButton(
                            onClick = { if (showMultiActions) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("add_to_album") } },
                            enabled = showMultiActions
                        ) {
                            Icon(Icons.Default.LibraryAdd, contentDescription = null, tint = albumTint)
                        }
                        AutoSizeText(
                            text = stringResource(R.string.action_add_to_album),
                            maxFontSize = 14.sp,
                            minFontSize = 10.sp,
                            maxLines = 1,
                            color = albumTint,
                            textAlign = TextAlign.Center
                        )
                    }

                    // 3. DOWNLOAD
                    val downloadTint = if (showMultiActions) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        IconButton(
                            onClick = { if (showMultiActions) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("download") } },
                            enabled = showMultiActions
                        ) {
                            Icon(Icons.Default.Download, contentDescription = null, tint = downloadTint)
                        }
                        AutoSizeText(
                            text = stringResource(R.string.action_download),
                            maxFontSize = 14.sp,
                            minFontSize = 10.sp,
                            maxLines = 1,
                            color = downloadTint,
                            textAlign = TextAlign.Center
                        )
                    }

                    // 4. MORE
                    val moreTint = if (showMultiActions) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        IconButton(
                            onClick = { if (showMultiActions) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("more") } },
                            enabled = showMultiActions
                        ) {
                            Icon(Icons.Default.MoreHoriz, contentDescription = null, tint = moreTint)
                        }
                        AutoSizeText(
                            text = stringResource(R.string.action_more),
                            maxFontSize = 14.sp,
                            minFontSize = 10.sp,
                            maxLines = 1,
                            color = moreTint,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            else -> {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Tabs appear in the declaration order of BottomNavItem.entries, each
                    // taking an equal weight of the row.
                    BottomNavItem.entries.forEach { item ->
                        val labelText = stringResource(item.labelRes)
                        val isSelected = selectedItem == item

                        // NavigationBarItem colors taken from the theme
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onItemSelected(item) },
                            icon = { BottomNavItemIcon(item, labelText).invoke() },
                            label = { BottomNavItemLabel(labelText).invoke() },
                            alwaysShowLabel = true,
                            modifier = Modifier.weight(1f),
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MaterialTheme.colorScheme.primary,
                                selectedTextColor = MaterialTheme.colorScheme.primary,
                                indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f),
                                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        )
                    }
                }
            }
        }
    }
}
