/*
 * Shows a fixed error snackbar in the given scope. It resets showError only after the snackbar
 * goes away, because showSnackbar suspends until then.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun LaunchErrorSnackbar(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    showError: MutableState<Boolean>
) {
    scope.launch {
        snackbarHostState.showSnackbar("Could not open alarm settings")
        showError.value = false
    }
}
