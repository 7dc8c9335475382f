/*
 * Draws the lock icon beside the new-password field and tints it from the UI state to show idle,
 * valid or invalid input.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.NewPasswordUiState

@Composable
fun PasswordLockIcon(uiState: State<NewPasswordUiState>) {
    Icon(
        imageVector = Icons.Default.Lock,
        contentDescription = stringResource(id = R.string.cd_password_icon),
        modifier = Modifier.size(20.dp),
        tint = when {
            // The invalid check is guarded by isNotEmpty, so an empty field stays neutral:
            // newPassword "" gives onSurfaceVariant, a non-empty password with isPasswordValid
            // false gives error, and a valid one gives primary.
            !uiState.value.isPasswordValid && uiState.value.newPassword.isNotEmpty() -> MaterialTheme.colorScheme.error
            uiState.value.newPassword.isNotEmpty() -> MaterialTheme.colorScheme.primary
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
}
