/*
 * Launches a coroutine that shows an error snackbar, then clears the caller's error flag.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun showErrorSnackbar(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    errorMessage: String,
    showError: MutableState<Boolean>
) {
    scope.launch {
        snackbarHostState.showSnackbar(errorMessage)
        // showSnackbar suspends until the snackbar is dismissed or times out, so the flag stays
        // true while it is visible.
        showError.value = false
    }
}
