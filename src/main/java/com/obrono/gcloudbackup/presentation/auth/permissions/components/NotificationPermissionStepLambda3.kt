/*
 * Defines the notification step's longer description as animated-visibility content, styled as the
 * smallest centred text of the step.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/**
 * Only this text gets 16dp horizontal padding, so the bodyMedium paragraph wraps narrower than the
 * title and subtitle above it.
 */
internal val NotificationPermissionStepLambda3: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = stringResource(R.string.permission_wizard_notification_description),
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
}
