/*
 * Draws the eye icon for the password field with the same rules as the confirm-password icon: the
 * visibility flag picks the glyph and the validity flag picks the tint.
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
internal fun PasswordVisibilityToggleIcon(
    passwordVisible: Boolean,
    isPasswordValid: Boolean
) {
    Icon(
        imageVector = if (passwordVisible) {
            // Shown text gets the crossed-out eye and hidden text gets the open eye.
            Icons.Outlined.VisibilityOff
        } else {
            Icons.Outlined.Visibility
        },
        contentDescription = stringResource(id = R.string.cd_visibility_toggle),
        modifier = Modifier.size(20.dp),
        tint = if (!isPasswordValid) {
            // An invalid password takes the error color; a valid one uses primary.
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.primary
        }
    )
}
