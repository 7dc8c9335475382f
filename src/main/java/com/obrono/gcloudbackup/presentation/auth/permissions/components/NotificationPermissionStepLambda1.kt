/*
 * Defines the notification step's title as a composable lambda with an AnimatedVisibilityScope
 * receiver, so it can be passed directly as animated-visibility content.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.R

/**
 * The title stands apart from the other notification texts: it is the only bold one and uses
 * onSurface rather than onSurfaceVariant.
 */
internal val NotificationPermissionStepLambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = stringResource(R.string.permission_wizard_notification_title),
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall
    )
}
