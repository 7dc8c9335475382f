/*
 * Renders a centered placeholder for an empty list, with the icon, title and subtitle chosen by
 * the selected filter name. The filter string picks one of four icon and text triples, which are
 * destructured and then stacked in a padded, full-size column.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun EmptyStateWithPlaceholder(
    selectedFilter: String,
    modifier: Modifier = Modifier
) {
    // Matching is exact and case-sensitive: "Images", "Videos" and "Favorite" get their own
    // triple, while any other value, such as "All" or "images", falls to the backup prompt.
    val (placeholderIcon, title, subtitle) = when (selectedFilter) {
        "Images" -> Triple(
            Icons.Filled.PhotoLibrary,
            "No photos backed up yet",
            "Your precious moments will be safely stored here"
        )
        "Videos" -> Triple(
            Icons.Filled.VideoLibrary,
            "No videos backed up yet",
            "Your video memories will appear here after backup"
        )
        "Favorite" -> Triple(
            Icons.Filled.Favorite,
            "No favorites yet",
            "Tap the heart icon on files to mark them as favorites"
        )
        else -> Triple(
            Icons.Filled.CloudUpload,
            "Ready to backup?",
            "Tap 'Backup Now' to start protecting your files"
        )
    }

    // Center arrangement places the group in the middle of whatever space the caller gives, and
    // because padding comes after fillMaxSize, content stays 32dp inside each edge.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no content description, screen readers skip the icon and announce only the title
        // and subtitle.
        Icon(
            imageVector = placeholderIcon,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        // This larger gap sets the icon apart from the text, while the 8dp gap below keeps title
        // and subtitle grouped.
        Spacer(modifier = Modifier.height(28.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}
