package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Title row of a photos grid: the title, then (with [showActions]) the search, view mode and
 * settings buttons. The view mode button shows [currentViewModeIcon] and is disabled unless
 * [isViewIconEnabled]; [searchBar] is drawn after the row's buttons.
 */
@Composable
fun PhotosHeader(
    title: String,
    onSettingsClick: () -> Unit,
    onSearchClick: () -> Unit,
    onTabClick: () -> Unit,
    viewModeToggle: () -> Unit,
    searchBar: @Composable () -> Unit,
    showActions: Boolean,
    isViewIconEnabled: Boolean,
    currentViewModeIcon: ImageVector,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        if (showActions) {
            IconButton(onClick = onSearchClick) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
            IconButton(onClick = viewModeToggle, enabled = isViewIconEnabled) {
                Icon(currentViewModeIcon, contentDescription = null)
            }
            IconButton(onClick = onSettingsClick) {
                Icon(Icons.Default.Settings, contentDescription = null)
            }
        }
        searchBar()
    }
}
