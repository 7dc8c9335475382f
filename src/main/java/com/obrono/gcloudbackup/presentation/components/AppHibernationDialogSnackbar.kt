/*
 * Shows an error message in a snackbar on a scope the caller provides, then sets a shared error
 * flag to false.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Snackbar component for AppHibernationDialog
 */
internal class AppHibernationDialogSnackbar(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val errorMessage: String,
    private val showError: MutableState<Boolean>
) {
    
    operator fun invoke() {
        scope.launch {
            snackbarHostState.showSnackbar(errorMessage)
            // showSnackbar suspends until the snackbar is dismissed or times out, so the flag
            // resets only after it leaves the screen.
            showError.value = false
        }
    }
}
