/*
 * Clears isVisible to hide the view, waits 300 ms, then calls onContinueFree.
 */
package com.obrono.gcloudbackup.presentation.data_selection.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun continueFreeAfterDelay(
    onContinueFree: () -> Unit,
    isVisible: MutableState<Boolean>,
) {
    isVisible.value = false
    delay(300L)
    onContinueFree()
}
