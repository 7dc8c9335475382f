/*
 * Supplies the row content for the reset-password button: a bold label, preceded by a small
 * spinner while the UI state reports loading.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ResetPasswordUiState

internal class ResetPasswordButtonContent(
    private val uiState: State<ResetPasswordUiState>,
) {
    /**
     * Declared as a RowScope extension so it can go directly inside a Row-scoped slot, such as a
     * Material Button's content lambda, which lays the spinner and the label side by side.
     */
    @Composable
    operator fun RowScope.invoke(){
        if (uiState.value.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            // The gap is added only with the spinner, so the label is not shifted when nothing is
            // loading.
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = stringResource(R.string.reset_password_button),
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)

        )

    }
}
