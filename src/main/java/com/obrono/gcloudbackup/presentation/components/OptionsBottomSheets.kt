package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult

@Composable
private fun SheetOption(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = icon, contentDescription = null)
        Spacer(Modifier.width(16.dp))
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Share the selected files as a link or as the files themselves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareOptionsBottomSheet(
    selectedCount: Int,
    onShareFiles: () -> Unit,
    onShareLink: () -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            Text(
                text = "Share $selectedCount",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
            )
            SheetOption(Icons.Default.Link, "Share link", onShareLink)
            SheetOption(Icons.Default.InsertDriveFile, "Send files", onShareFiles)
        }
    }
}

/**
 * More actions for a multi-selection: favorite or unfavorite, download and delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MultiSelectMoreOptionsBottomSheet(
    selectedCount: Int,
    allSelectedFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onDownloadSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            Text(
                text = "$selectedCount",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
            )
            if (allSelectedFavorites) {
                SheetOption(Icons.Default.FavoriteBorder, "Remove from favorites", onToggleFavorite)
            } else {
                SheetOption(Icons.Default.Favorite, "Add to favorites", onToggleFavorite)
            }
            SheetOption(Icons.Default.Download, "Download", onDownloadSelected)
            SheetOption(Icons.Default.Delete, "Delete", onDeleteSelected)
        }
    }
}

/**
 * Details of one photo. A restricted viewer sees the name and dates only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoInfoBottomSheet(
    photoDetails: PhotoDetailsResult?,
    onDismiss: () -> Unit,
    isRestricted: Boolean = false
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
            if (photoDetails == null) {
                Text("…")
                return@Column
            }
            val rows = buildList {
                add("Name" to photoDetails.name)
                add("Created" to photoDetails.formattedCreationDate)
                add("Modified" to photoDetails.formattedModificationDate)
                if (!isRestricted) {
                    add("Device" to photoDetails.deviceName)
                    add("Path" to photoDetails.filePath)
                    add("Size" to photoDetails.size?.let { android.text.format.Formatter.formatShortFileSize(context, it) })
                    add("Resolution" to if (photoDetails.width != null && photoDetails.height != null) "${photoDetails.width} × ${photoDetails.height}" else null)
                    add("Camera" to listOfNotNull(photoDetails.make, photoDetails.model).joinToString(" ").ifBlank { null })
                    add("Location" to photoDetails.location)
                }
            }
            rows.forEach { (label, value) ->
                if (!value.isNullOrBlank()) {
                    Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(value, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(bottom = 8.dp))
                }
            }
        }
    }
}
