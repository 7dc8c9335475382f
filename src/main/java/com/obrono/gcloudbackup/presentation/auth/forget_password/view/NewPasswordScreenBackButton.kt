/*
 * Provides the back arrow for the new-password screen and passes clicks straight to onBackClick.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun NewPasswordScreenBackButton(onBackClick: () -> Unit) {
    IconButton(
        onClick = onBackClick,
        ) {
        // The auto-mirrored arrow flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
