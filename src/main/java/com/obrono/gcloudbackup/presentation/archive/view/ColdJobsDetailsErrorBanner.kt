/*
 * Shows the screen's general error as a dismissible animated message. It reads the error text from
 * the shared UI state each time it composes, and on dismiss it asks the view model to clear that
 * text. The banner goes away only once the state it reads no longer holds an error, not as a
 * direct result of the tap.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

internal class ColdJobsDetailsErrorBanner(
    private val uiState: State<ColdJobsDetailsUiState>,
    private val viewModel: ColdJobsDetailsViewModel,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // A null error draws nothing. Any text is tagged UNKNOWN_ERROR whatever its cause and
        // shown with 16 dp padding.
        uiState.value.error?.let { error ->
            AnimatedErrorMessage(
                errorMessage = ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = error
                ),
                onDismiss = { viewModel.clearError() },
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
