package com.obrono.gcloudbackup.presentation.ai.view.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Close icon shown on the reprocessing banner's dismiss button.
internal val reprocessingBannerDismissIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Dismiss",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSecondaryContainer,
    )
}
