/*
 * Supplies the content of the verification button as a composable function object that takes a
 * RowScope, so it can fill a row-based slot such as a Material button's content. It swaps between
 * a progress spinner and a bold label, depending on the loading flag in the sign-up UI state.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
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
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpUiState

/**
 * The class keeps the State holder rather than a copied value, so reading value inside invoke
 * makes the content recompose whenever the sign-up state changes.
 */
internal class VerificationButtonContent(
    private val uiState: State<SignUpUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // While isLoading is true the label is replaced by a spinner; once it becomes false, the
        // label returns on the next recomposition.
        if (uiState.value.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = stringResource(R.string.verification_button),
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }
}
