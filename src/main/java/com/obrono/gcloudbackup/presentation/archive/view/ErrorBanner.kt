/*
 * Shows the archive screen's current error message inside an animated visibility scope. When the
 * UI state holds no message, nothing is drawn. Dismissing the message asks the view model to clear
 * it.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreViewModel
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

internal class ErrorBanner(
    private val uiState: androidx.compose.runtime.State<ArchiveRestoreUiState>,
    private val viewModel: ArchiveRestoreViewModel
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Reading uiState.value here makes this composable recompose whenever errorMessage
        // changes, so the banner follows the state.
        val currentError = uiState.value.errorMessage
        if (currentError != null) {
            // Every message is shown with type UNKNOWN_ERROR and a 16 dp padding, whatever
            // produced the text.
            AnimatedErrorMessage(
                errorMessage = ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = currentError
                ),
                onDismiss = { viewModel.clearError() },
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
