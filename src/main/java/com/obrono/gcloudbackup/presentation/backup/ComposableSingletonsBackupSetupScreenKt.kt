/*
 * Holds five composable lambdas. Three take an AnimatedVisibilityScope receiver and show a logo
 * icon, a centered headline and a centered subtitle. Two take a RowScope receiver and show
 * localized text labels. Because they are vals, each instance is reused wherever it is referenced.
 */
package com.obrono.gcloudbackup.presentation.backup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2

object `ComposableSingletons$BackupSetupScreenKt` {
    /**
     * Color.Unspecified as the tint keeps the logo's own colors instead of the content color. Only
     * the height is fixed at 64dp, so the icon sets its own width.
     */
    internal val lambda1: @Composable AnimatedVisibilityScope.() -> Unit =
        { Icon(getNewGcloudLogo2(), "GCloud Logo", modifier = Modifier.height(64.dp), tint = Color.Unspecified) }

    internal val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            stringResource(R.string.backup_setup_welcome),
            style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center
        )
    }

    /**
     * onSurfaceVariant and bodyLarge set this text apart from the headlineMedium welcome line.
     */
    internal val lambda3: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            stringResource(R.string.backup_setup_subtitle),
            style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val lambda4: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.backup_setup_get_started)) }

    internal val lambda5: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.backup_setup_do_later)) }
}
