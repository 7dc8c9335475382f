/*
 * Defines the notification step's subtitle as composable content for an animated-visibility block,
 * resolving its text from string resources.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.R

/**
 * The subtitle uses the muted onSurfaceVariant colour and bodyLarge, one size below the
 * headlineSmall title.
 */
internal val NotificationPermissionStepLambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = stringResource(R.string.permission_wizard_notification_subtitle),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge
    )
}
