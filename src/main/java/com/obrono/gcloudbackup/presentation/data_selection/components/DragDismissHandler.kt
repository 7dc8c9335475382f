/*
 * Handles vertical drags on a drawer. Each drag step adds to a shared downward offset that never
 * drops below zero. A long-press haptic fires once the offset passes the threshold. Ending or
 * cancelling a drag passes the same state to handleDragEnd.
 */
package com.obrono.gcloudbackup.presentation.data_selection.components

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the threshold, the scope and the MutableStates that the drag callbacks read and write, so
 * the caller sees every offset and flag change.
 */
private class DragDismissHandler(
    private val dismissThreshold: Float,
    private val coroutineScope: CoroutineScope,
    private val dragOffsetY: MutableState<Float>,
    private val onDismiss: () -> Unit,
    private val isVisible: MutableState<Boolean>,
    private val hasHapticFeedback: MutableState<Boolean>,
    private val view: View,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With a threshold of 100, an offset of 90 plus a 20 drag gives 110, which is past the
        // threshold, so the haptic fires. An upward drag of -50 from 30 is clamped to 0.
        detectVerticalDragGestures(
            onDragEnd = {
                handleDragEnd(dismissThreshold, coroutineScope, dragOffsetY, onDismiss, isVisible, hasHapticFeedback)
            },
            onDragCancel = {
                handleDragEnd(dismissThreshold, coroutineScope, dragOffsetY, onDismiss, isVisible, hasHapticFeedback)
            },
            onVerticalDrag = { _, dragAmount ->
                dragOffsetY.value = (dragOffsetY.value + dragAmount).coerceAtLeast(0f)
                if (!hasHapticFeedback.value && dragOffsetY.value > dismissThreshold) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    // Setting the flag stops later steps past the threshold from vibrating again,
                    // because nothing in this class resets it.
                    hasHapticFeedback.value = true
                }
            },
        )
    }
}
