/*
 * After a one-second pause, resets the drag flag, date label, last scrollbar month and stored job
 * to their idle values. If the coroutine is cancelled during the pause, nothing is reset.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun hideScrollbarLabelAfterDelay(
    isDraggingScrollbar: MutableState<Boolean>,
    currentDateLabel: MutableState<Pair<String, String>?>,
    lastScrollbarMonth: MutableState<String?>,
    hideYearsJob: MutableState<Job?>
) {
    delay(1000) // Delay in milliseconds
    isDraggingScrollbar.value = false
    currentDateLabel.value = null
    lastScrollbarMonth.value = null
    hideYearsJob.value = null
}
