/*
 * Draws the eye icon for the confirm-password field: the visibility flag picks the glyph and the
 * validity flag picks the tint. It only renders, so the caller holds both flags and handles the
 * tap.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

@Composable
internal fun ConfirmPasswordVisibilityToggleIcon(
    confirmPasswordVisible: Boolean,
    isConfirmPasswordValid: Boolean
) {
    Icon(
        imageVector = if (confirmPasswordVisible) {
            // While the text is shown, the crossed-out eye is drawn; while it is hidden, the open
            // eye is drawn.
            Icons.Outlined.VisibilityOff
        } else {
            Icons.Outlined.Visibility
        },
        contentDescription = stringResource(id = R.string.cd_visibility_toggle),
        modifier = Modifier.Companion.size(20.dp),
        tint = if (!isConfirmPasswordValid) {
            // Invalid input takes the theme's error color.
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.primary
        }
    )
}
