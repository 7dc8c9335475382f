/*
 * Suspends while the grid animates back to its first item, so it must run inside a coroutine.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollToFirstItem(gridState: LazyGridState) {
    gridState.animateScrollToItem(0)
}
