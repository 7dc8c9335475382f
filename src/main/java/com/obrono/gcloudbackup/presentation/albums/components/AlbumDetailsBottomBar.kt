/*
 * Draws the bottom action bar for an album's details screen. It has three fixed actions (share,
 * remove from album, download) and a fourth slot that shows a close item in multi-select mode and
 * an edit item otherwise. The caller supplies the state flags and callbacks, and the bar only
 * reports taps back through those callbacks. The bar's height is the navigation bar's bottom inset
 * added to a fixed content height, so the items sit above the system navigation area. Debug
 * logging records the inputs, the computed height and the rendered size on every composition or
 * resize.
 */
package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import timber.log.Timber

/**
 * Stateless composable whose output depends only on its arguments and the current theme and
 * insets. The isEnabled flag gates share, remove and download, while edit also needs
 * isAlbumEditable. The fourth item's callback is always onEdit, so the caller must treat onEdit as
 * "exit selection" when it passes isMultiSelectMode = true. The onShare, onRemove and onDownload
 * callbacks are invoked only while isEnabled is true.
 */
@Composable
fun AlbumDetailsBottomBar(
    isMultiSelectMode: Boolean = false,
    selectedCount: Int = 0,
    isAlbumEditable: Boolean = false,
    isEnabled: Boolean = false,
    onShare: () -> Unit,
    onRemove: () -> Unit = {},
    onEdit: () -> Unit,
    onDownload: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Debug logging
    Timber.d("AlbumDetailsBottomBar: isMultiSelectMode=$isMultiSelectMode, selectedCount=$selectedCount")
    val hapticFeedback = LocalHapticFeedback.current
    // Density converts the inset between pixels and dp, both for the height sum and for the log
    // lines.
    val density = LocalDensity.current

    // Get system navigation bar insets
    val navigationBarInsets = WindowInsets.navigationBars
    // The bottom inset comes back in raw pixels as an Int and is zero when there is no navigation
    // bar, so the total height then falls back to exactly 70.dp.
    val bottomInset = navigationBarInsets.getBottom(density)

    // Add debug logging
    Timber.d("AlbumDetailsBottomBar DEBUG: System navigation bar bottom inset = ${bottomInset}px (${with(density) { bottomInset.toDp() }})")

    // Calculate dynamic height based on navigation bar inset plus base content height
    val baseContentHeight = 70.dp
    // Worked example: a 63px inset at density 2.625 converts to 24.dp, giving 70.dp + 24.dp =
    // 94.dp. The inset must be converted to dp before the addition because Dp and pixel Int values
    // cannot be summed directly.
    val totalBottomBarHeight = baseContentHeight + with(density) { bottomInset.toDp() }

    // Add debug logging for calculated height
    Timber.d("AlbumDetailsBottomBar DEBUG: Content height = ${baseContentHeight}, Total height with insets = ${totalBottomBarHeight}")

    // The same insets are also passed as windowInsets, so NavigationBar pads its items by the
    // inset inside the fixed height, leaving the 70.dp of content room. Every item passes selected
    // = false and a transparent indicator, so no item ever shows a selected state and the selected
    // colors never apply. Each Icon sets its own tint, which decides the drawn icon colour
    // regardless of the item colours.
    NavigationBar(
        modifier = modifier
            .height(totalBottomBarHeight)
            .onSizeChanged { size ->
                Timber.d("AlbumDetailsBottomBar DEBUG: Actual rendered size = ${size.width}px x ${size.height}px (${with(density) { size.height.toDp() }} height)")
            },
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
        tonalElevation = 0.dp,
        windowInsets = navigationBarInsets
    ) {
        // Get icon colors for enabled/disabled states using Material 3 theme
        val enabledIconColor = MaterialTheme.colorScheme.primary
        // 0.38 alpha on onSurface is the disabled tone. It is used for the edit icon's tint when
        // editing is not allowed and for the unselected colour of the first three items when
        // isEnabled is false. The remove icon is tinted with the error colour when enabled, to
        // mark it as destructive, while the share and download icons use primary.
        val disabledIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f) // Material 3 disabled opacity

        // Share Item
        NavigationBarItem(
            icon = {
                Icon(
                    imageVector = Icons.Filled.Share,
                    contentDescription = stringResource(R.string.cd_share),
                    modifier = Modifier.size(26.dp),
                    tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(
                        alpha = 0.38f
                    )
                )
            },
            label = null,
            selected = false,
            onClick = onShare,
            enabled = isEnabled,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = enabledIconColor,
                unselectedIconColor = if (isEnabled) enabledIconColor else disabledIconColor,
                selectedTextColor = MaterialTheme.colorScheme.onSurface,
                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                indicatorColor = Color.Transparent
            )
        )

        // Remove from Album Item
        NavigationBarItem(
            icon = {
                Icon(
                    imageVector = Icons.Filled.RemoveCircle,
                    contentDescription = stringResource(R.string.action_remove_from_album),
                    modifier = Modifier.size(26.dp),
                    tint = if (isEnabled) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface.copy(
                        alpha = 0.38f
                    )
                )
            },
            label = null,
            selected = false,
            onClick = onRemove,
            enabled = isEnabled,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = enabledIconColor,
                unselectedIconColor = if (isEnabled) enabledIconColor else disabledIconColor,
                selectedTextColor = MaterialTheme.colorScheme.onSurface,
                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                indicatorColor = Color.Transparent
            )
        )

        // Download Item
        NavigationBarItem(
            icon = {
                Icon(
                    imageVector = Icons.Filled.Download,
                    contentDescription = stringResource(R.string.cd_download),
                    modifier = Modifier.size(26.dp),
                    tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(
                        alpha = 0.38f
                    )
                )
            },
            label = null,
            selected = false,
            onClick = { onDownload("") },
            enabled = isEnabled,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = enabledIconColor,
                unselectedIconColor = if (isEnabled) enabledIconColor else disabledIconColor,
                selectedTextColor = MaterialTheme.colorScheme.onSurface,
                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                indicatorColor = Color.Transparent
            )
        )

        // Edit Album Item or Exit Selection
        if (isMultiSelectMode) {
            // Exit selection mode (always enabled)
            NavigationBarItem(
                icon = {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Exit Selection Mode",
                        modifier = Modifier.size(26.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant // Always enabled for exit
                    )
                },
                label = null,
                selected = false,
                onClick = { onEdit() }, // Reuse edit callback for exit selection
                enabled = true, // Always enabled to allow exit
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    indicatorColor = Color.Transparent
                )
            )
        } else {
            // Edit Album Item (enabled/disabled based on editable state)
            NavigationBarItem(
                icon = {
                    Icon(
                        imageVector = Icons.Filled.Edit,
                        contentDescription = "Edit Album",
                        modifier = Modifier.size(26.dp),
                        tint = if (isEnabled && isAlbumEditable) enabledIconColor else disabledIconColor
                    )
                },
                label = null,
                selected = false,
                onClick = onEdit,
                enabled = if (!isMultiSelectMode) isEnabled && isAlbumEditable else true, // Allow exit in multi-select mode
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    unselectedIconColor = if (isEnabled) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    indicatorColor = Color.Transparent
                )
            )
        }
    }

}
