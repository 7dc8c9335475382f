/*
 * Draws a small lock icon for the new-password field, tinted from the reset-password UI state held
 * in the State passed in. The value is read during composition, so a state change recomposes the
 * icon with a new tint.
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
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ResetPasswordUiState

internal class PasswordIconContent(
    private val uiState: State<ResetPasswordUiState>
) {
    @Composable
    operator fun invoke(){
        val passwordIconDescription = stringResource(R.string.cd_password_icon)
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = passwordIconDescription,
            modifier = Modifier.size(20.dp),
            tint = when {
                // The invalid check comes before the non-empty check. So newPassword "ab" with
                // isPasswordValid false shows error, a valid one shows primary, and an empty field
                // stays onSurfaceVariant even when marked invalid.
                !uiState.value.isPasswordValid && uiState.value.newPassword.isNotEmpty() ->
                    MaterialTheme.colorScheme.error
                uiState.value.newPassword.isNotEmpty() ->
                    MaterialTheme.colorScheme.primary
                else ->
                    MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}
