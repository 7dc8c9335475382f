/*
 * Shows a back-arrow button that passes its click straight to onNavigateBack; the auto-mirrored
 * arrow flips in right-to-left layouts, and the content description labels it for screen readers.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@ExperimentalMaterial3Api
@Composable
internal fun EditAlbumNavigationIcon(onNavigateBack: () -> Unit) {
    IconButton(
        onClick = onNavigateBack
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}
