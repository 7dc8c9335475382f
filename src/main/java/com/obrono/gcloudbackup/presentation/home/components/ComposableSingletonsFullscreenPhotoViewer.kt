/*
 * Keeps the viewer's close icon as one reusable composable lambda that the object creates once, so
 * every caller gets that same instance rather than a new one.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Composable lambdas hoisted out of FullscreenPhotoViewer.kt
object `ComposableSingletons$FullscreenPhotoViewerKt` {
    internal val `lambda-1` = composableLambdaInstance(-631128543, false) @Composable {
        // It takes no parameters, so each use draws an identical white close icon described as
        // Close for accessibility services.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.White
        )
    } as @Composable () -> Unit
}
