/*
 * Pointer input handler that suspends while detecting taps in the given scope. Each tap flips the
 * shared controls-visibility flag.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private class ToggleOnTap(
    private val showControlsState: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onTap = {
                showControlsState.value = !showControlsState.value
            },
        )
    }
}
