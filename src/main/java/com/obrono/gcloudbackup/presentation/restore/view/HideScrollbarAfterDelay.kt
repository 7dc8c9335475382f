/*
 * Waits one second, then clears the scrollbar-drag flag and stamps the current time as the last
 * scroll moment.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideScrollbarAfterDelay(
    isDraggingScrollbar: MutableState<Boolean>,
    lastScrollTime: MutableState<Long>
) {
    delay(1000)
    isDraggingScrollbar.value = false
    lastScrollTime.value = System.currentTimeMillis()
}
