package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

suspend fun scrollToTop(
    scrollState: LazyGridState,
    showTopElements: MutableState<Boolean>
) {
    // scrollToItem suspends, so the flag is set only after the jump to item 0.
    scrollState.scrollToItem(0)
    // Always show top elements after scrolling back to the top
    showTopElements.value = true
}
