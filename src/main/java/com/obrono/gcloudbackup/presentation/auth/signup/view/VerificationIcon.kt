/*
 * Draws a shield icon tinted with the accent color, as a no-argument composable function object
 * usable in any () -> Unit slot.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.theme.GradientColors

internal class VerificationIcon(
    private val colors: GradientColors
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description comes from resources, so screen readers announce the icon in the
        // app's language.
        Icon(
            imageVector = Icons.Default.Shield,
            contentDescription = stringResource(R.string.cd_verification_code),
            tint = colors.accentColor,
        )
    }
}
