/*
 * Shows a back-arrow icon button that passes each tap straight to `onBackClick`. The auto-mirrored
 * arrow flips to point the other way in right-to-left layouts.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun NoInternetOverlayBackIconContent(
    onBackClick: () -> Unit
) {
    IconButton(
        onClick = onBackClick,
        content = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
    )
}
