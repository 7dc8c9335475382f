/*
 * Shows the operation error from the shared UI state as a dismissible animated message, kept apart
 * from the general error banner. Dismissing calls clearOperationError rather than clearError, so
 * each banner clears only its own field.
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

internal class ColdJobsDetailsOperationErrorBanner(
    private val uiState: State<ColdJobsDetailsUiState>,
    private val viewModel: ColdJobsDetailsViewModel,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // operationError is read on every composition. When it is null nothing is drawn; any text
        // is wrapped as UNKNOWN_ERROR and shown with 16 dp padding.
        uiState.value.operationError?.let { error ->
            AnimatedErrorMessage(
                errorMessage = ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = error
                ),
                onDismiss = { viewModel.clearOperationError() },
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
