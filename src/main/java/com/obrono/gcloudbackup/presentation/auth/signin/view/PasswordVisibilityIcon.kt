/*
 * Draws a 20 dp password-field eye icon whose shape follows visibility and whose tint follows
 * validity, using the current Material theme.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Implements the composable function type, so an instance can be passed wherever a composable
 * lambda slot is expected.
 */
class PasswordVisibilityIcon(
    private val passwordVisible: Boolean,
    private val isPasswordValid: Boolean,
    private val visibilityIconDesc: String
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (passwordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = visibilityIconDesc,
            modifier = Modifier.size(20.dp),
            tint = if (!isPasswordValid) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        )
    }

}
