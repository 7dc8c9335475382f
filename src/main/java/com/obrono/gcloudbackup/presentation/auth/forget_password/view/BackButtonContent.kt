/*
 * Draws an icon button with the auto-mirrored back arrow, which flips in right-to-left layouts,
 * and runs the callback given at construction on each click.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(
    private val onBackClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBackClick) {
            // A null description marks the arrow as decorative, so accessibility services skip it.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null
            )
        }
    }
}
