/*
 * Draws a small lock icon for the confirm-password field, with a tint that follows the
 * reset-password UI state. Reading uiState.value during composition subscribes to that state, so
 * the tint updates whenever it changes.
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

internal class ConfirmPasswordIconContent(
    private val uiState: State<ResetPasswordUiState>
) {
    @Composable
    operator fun invoke(){
        val confirmPasswordIconDescription = stringResource(R.string.cd_confirm_password_icon)
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = confirmPasswordIconDescription,
            modifier = Modifier.size(20.dp),
            tint = when {
                // The mismatch branch must come before the plain non-empty one, or a mismatch
                // would be tinted primary. For example, confirmPassword "abc" with
                // doPasswordsMatch false gives error, with true gives primary, and an empty field
                // gives onSurfaceVariant whatever the match flag says.
                !uiState.value.doPasswordsMatch && uiState.value.confirmPassword.isNotEmpty() ->
                    MaterialTheme.colorScheme.error
                uiState.value.confirmPassword.isNotEmpty() ->
                    MaterialTheme.colorScheme.primary
                else ->
                    MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}
