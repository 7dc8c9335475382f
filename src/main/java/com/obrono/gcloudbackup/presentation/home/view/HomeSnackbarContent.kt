package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/**
 * Snackbar content — delegates to [SnackbarHost] with the provided [SnackbarHostState].
 */
internal class HomeSnackbarContent(private val snackbarHostState: SnackbarHostState) {
    /**
     * The instance is called like a composable, and it shows the snackbars posted to the given
     * host state.
     */
    @Composable
    operator fun invoke() { SnackbarHost(hostState = snackbarHostState) }
}
