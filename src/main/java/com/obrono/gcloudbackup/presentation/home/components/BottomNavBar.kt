/*
 * Draws the home screen's bottom bar in two overloads that share no state. The first picks one of
 * three layouts from the selection count and the current tab, cross-fades between them, and
 * reports taps through callbacks, with the multi-select actions named by plain strings. The second
 * sizes a Material NavigationBar to cover the system navigation-bar inset, logs its measured and
 * rendered heights, and hands its content to a BottomNavBarContent object. Every tap handler in
 * both layouts fires a long-press haptic before it calls its callback.
 */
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
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AutoSizeText
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.NavigationBar
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import com.obrono.gcloudbackup.ui.theme.GCloudTheme
import timber.log.Timber

/**
 * Overload with no default values for selectedCount, onAddToAlbum or onMultiSelectAction, so a
 * call that leaves any of them out resolves to the overload below instead.
 */
@Composable
fun BottomNavBar(
    selectedItem: BottomNavItem,
    onItemSelected: (BottomNavItem) -> Unit,
    selectedCount: Int,
    onAddToAlbum: () -> Unit,
    onMultiSelectAction: (action: String) -> Unit,
    modifier: Modifier = Modifier
) {
    val haptic = LocalHapticFeedback.current
    // Remembered so the same interaction source lives across recompositions of the album button
    // instead of being recreated on each pass.
    val interactionSource = remember { MutableInteractionSource() }
    // Branch order decides the layout. Count 1 on Home gives adding_to_album, and so does count 3
    // on Home, because the first branch wins. Count 3 on another tab gives multi_select. Count 1
    // on another tab falls through to default, so a single selection outside Home shows the normal
    // tabs.
    val barState = when {
        selectedCount > 0 && selectedItem == BottomNavItem.Home -> "adding_to_album"
        selectedCount > 1 -> "multi_select"
        else -> "default"
    }

    val backgroundColor = MaterialTheme.colorScheme.surface

    // The 8dp shadow sits on the Surface, outside the animated area, so it stays steady while the
    // inner content fades.
    Surface(
        color = backgroundColor,
        shadowElevation = 8.dp,
        modifier = modifier.fillMaxWidth()
    ) {
        // The string state is the animation key: content is swapped only when barState changes,
        // with a 150ms fade-in and a 150ms fade-out running together at a fixed 80dp height.
        AnimatedContent(
            targetState = barState,
            transitionSpec = {
                fadeIn(animationSpec = tween(150)) togetherWith fadeOut(animationSpec = tween(150))
            },
            label = "BottomNavTransition",
            modifier = Modifier.fillMaxWidth().height(80.dp)
        ) { state ->
            when (state) {
                "adding_to_album" -> {
                    // The outgoing layout keeps composing during the fade and reads the current
                    // selectedCount. If the count drops to 0, this button can show dimmed and
                    // disabled while it fades out.
                    val isEnabled = selectedCount > 0
                    // Enabled buttons use the primary colour. Disabled ones use onSurface at 38%
                    // opacity, and the same rule is repeated for each multi-select tint below.
                    val buttonColor = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    
                    // The whole bar width is one tap target, and indication is null, so a press
                    // draws no ripple. Feedback comes only from the haptic.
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
                            // The leading space separates the label from the icon, since the Row
                            // has no spacer between them.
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
                    // Four columns with weight 1f split the width equally, so each action gets a
                    // quarter of the bar whatever its label length.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // This is true whenever this branch is first chosen. It can become false
                        // only while the layout is fading out after the count falls to 1 or 0,
                        // which disables and dims all four actions.
                        val showMultiActions = selectedCount > 1

                        // 1. SHARE
                        val shareTint = if (showMultiActions) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                        // Share column, which reports the action string "share".
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // The onClick repeats the enabled check, so a tap arriving while the
                            // state is changing still does nothing once the count is 1 or less.
                            IconButton(
                                onClick = { if (showMultiActions) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("share") } },
                                enabled = showMultiActions
                            ) {
                                Icon(Icons.Default.Share, contentDescription = null, tint = shareTint)
                            }
                            // Labels shrink between 14sp and 10sp to stay on one line inside the
                            // quarter-width column.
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
                        // Album column, which reports "add_to_album". This differs from the
                        // single-selection path, which calls onAddToAlbum directly.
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
                        // Download column, which reports "download".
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
                        // More column, which reports "more". Any caller must match these four
                        // literal strings exactly.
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
                    // Default layout, used when nothing is selected or exactly one item is
                    // selected outside Home.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // One NavigationBarItem per element of BottomNavItem.entries, in that
                        // order and each with equal weight, so adding an element adds a tab.
                        BottomNavItem.entries.forEach { item ->
                            val labelText = stringResource(item.labelRes)
                            // Selection is by equality with the passed item, so exactly one tab is
                            // highlighted when selectedItem is one of the entries.
                            val isSelected = selectedItem == item

                            // NavigationBarItem colors taken from the theme
                            NavigationBarItem(
                                selected = isSelected,
                                onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onItemSelected(item) },
                                icon = { Icon(imageVector = item.icon, contentDescription = labelText) },
                                label = { Text(labelText) },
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
}

/**
 * Overload where every argument after onItemSelected has a default, so a call with only the
 * selected item and its callback resolves here.
 */
@Composable
fun BottomNavBar(
    selectedItem: BottomNavItem,
    onItemSelected: (BottomNavItem) -> Unit,
    modifier: Modifier = Modifier,
    isMultiSelectMode: Boolean = false,
    selectedCount: Int = 0,
    shouldShowUnfavorite: Boolean = false,
    onMultiSelectAction: (String) -> Unit = {},
    onExitMultiSelect: () -> Unit = {},
    hasSelectedAlbum: Boolean = false,
    onAddToAlbum: () -> Unit = {}
) {
    // Runs on every recomposition of this function, so it logs on each pass, not only on the
    // first.
    Timber.d("BottomNavBar: Composing with selected item: $selectedItem")

    val haptics = LocalHapticFeedback.current
    val density = LocalDensity.current
    val navigationBarInsets = WindowInsets.navigationBars
    // getBottom returns pixels. The next line converts them to dp with the current density so they
    // can be added to a Dp height.
    val systemBottomPadding = navigationBarInsets.getBottom(density)
    val systemNavigationBarHeight = with(density) { systemBottomPadding.toDp() }

    // Visible bar content plus the system navigation bar inset
    val contentHeight = 70.dp
    // For example, a 63px inset at density 2.625 is 24dp, giving 70dp + 24dp = 94dp for the whole
    // container.
    val totalContainerHeight = contentHeight + systemNavigationBarHeight

    // Remembered so BottomNavBarContent receives the same interaction source on every
    // recomposition.
    val source = remember { MutableInteractionSource() }

    // Logs the raw pixel inset next to its dp value, to compare against the rendered size logged
    // by onSizeChange.
    Timber.d(
        "BottomNavBar DEBUG: System navigation bar bottom inset = ${systemBottomPadding}px (${
            with(
                density
            ) { systemBottomPadding.toDp() }
        })"
    )
    Timber.d(
        "BottomNavBar DEBUG: Content height = ${contentHeight}, Total height with insets = ${totalContainerHeight}"
    )

    // Keyed on density, so the callback keeps its identity across recompositions and is rebuilt
    // only when density changes, keeping its pixel-to-dp conversion current.
    val onSizeChange = remember(density) {
        { intSize: IntSize ->
            val heightDp = with(density) { intSize.height.toDp() }
            Timber.d(
                "BottomNavBar DEBUG: Actual rendered size = ${intSize.width}px x ${intSize.height}px ($heightDp height)"
            )
        }
    }

    // The height includes the inset while windowInsets pads the content by that same inset, so the
    // visible content keeps the 70dp and the extra space lies under the system bar. Tonal
    // elevation is 0dp, so the surface colour is used as given.
    NavigationBar(
        modifier = modifier
            .height(totalContainerHeight)
            .onSizeChanged(onSizeChange),

        containerColor = MaterialTheme.colorScheme.surface,

        contentColor = MaterialTheme.colorScheme.onSurface,

        tonalElevation = 0.dp,

        windowInsets = navigationBarInsets
    ) {
        // The album mode needs both hasSelectedAlbum and a count above zero, so a selected album
        // with nothing picked keeps the normal layout.
        with(
            BottomNavBarContent(
                isAddingToAlbum = hasSelectedAlbum && selectedCount > 0,
                isMultiSelectMode = isMultiSelectMode,
                selectedCount = selectedCount,
                interactionSource = source,
                haptic = haptics,
                onAddToAlbum = onAddToAlbum,
                onMultiSelectAction = onMultiSelectAction,
                selectedItem = selectedItem,
                onItemSelected = onItemSelected
            )
        ) {
            // Calls invoke on the BottomNavBarContent object, which is the receiver of the
            // enclosing with, inside the NavigationBar's content.
            invoke()
        }
    }
}

/**
 * Picked up by the Compose preview tool, which draws a background behind it because showBackground
 * is true.
 */
@Preview(showBackground = true)
@Composable
fun BottomNavBarPreview() {
    GCloudTheme {
    }
}
