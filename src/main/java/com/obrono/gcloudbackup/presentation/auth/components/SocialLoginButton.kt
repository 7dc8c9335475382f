/*
 * Renders a full-width Material 3 button with a caller-supplied label and click handler, adding
 * fillMaxWidth to any modifier passed in.
 */
package com.obrono.gcloudbackup.presentation.auth.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun SocialLoginButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
    dark: Boolean = false
) {

    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (dark) Color.Black else MaterialTheme.colorScheme.surface,
            contentColor = if (dark) Color.White else MaterialTheme.colorScheme.onSurface
        )
    ) {
        Text(text)
    }
}
