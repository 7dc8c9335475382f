package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

// Icons of the album details bottom bar; selection icons are greyed out while nothing is selected.

@Composable
private fun BarIcon(imageVector: ImageVector, description: String, tint: Color) {
    Icon(imageVector = imageVector, contentDescription = description, modifier = Modifier.size(26.dp), tint = tint)
}

@Composable
private fun selectionTint(enabled: Boolean, enabledColor: Color = MaterialTheme.colorScheme.primary): Color =
    if (enabled) enabledColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)

@Composable
internal fun ShareSelectionIcon(isEnabled: Boolean) =
    BarIcon(Icons.Filled.Share, stringResource(R.string.cd_share), selectionTint(isEnabled))

@Composable
internal fun RemoveSelectionIcon(isEnabled: Boolean) =
    BarIcon(Icons.Filled.RemoveCircle, stringResource(R.string.action_remove_from_album), selectionTint(isEnabled, MaterialTheme.colorScheme.error))

@Composable
internal fun DownloadSelectionIcon(isEnabled: Boolean) =
    BarIcon(Icons.Filled.Download, stringResource(R.string.cd_download), selectionTint(isEnabled))

@Composable
internal fun ShareIcon() = BarIcon(Icons.Filled.Share, stringResource(R.string.cd_share), MaterialTheme.colorScheme.primary)

@Composable
internal fun AddIcon() = BarIcon(Icons.Filled.Add, stringResource(R.string.action_add_media), MaterialTheme.colorScheme.primary)

@Composable
internal fun EditIcon() = BarIcon(Icons.Filled.Edit, stringResource(R.string.action_edit), MaterialTheme.colorScheme.primary)
