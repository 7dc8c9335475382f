/*
 * Does the same as dismissDrawerAfterDelay: clears isVisible, waits 300 ms, then calls onDismiss.
 */
package com.obrono.gcloudbackup.presentation.data_selection.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun dismissDrawerAfterDelayAlt(
    onDismiss: () -> Unit,
    isVisible: MutableState<Boolean>,
) {
    isVisible.value = false
    delay(300L)
    onDismiss()
}
