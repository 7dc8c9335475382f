/*
 * Draws the lock icon beside the confirm-password field and tints it from the new-password UI
 * state, so it reads as idle, matching or mismatched.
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
fun ConfirmPasswordLockIcon(uiState: State<NewPasswordUiState>) {
    Icon(
        imageVector = Icons.Default.Lock,
        contentDescription = stringResource(id = R.string.cd_confirm_password_icon),
        modifier = Modifier.size(20.dp),
        tint = when {
            // Order matters: the mismatch branch needs a non-empty confirmation, so an empty field
            // never shows as an error. For example, confirmPassword "ab" with doPasswordsMatch
            // false gives the error colour, while "" falls through to onSurfaceVariant.
            !uiState.value.doPasswordsMatch && uiState.value.confirmPassword.isNotEmpty() -> MaterialTheme.colorScheme.error
            uiState.value.confirmPassword.isNotEmpty() -> MaterialTheme.colorScheme.primary
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
}
