/*
 * Watches the list layout and triggers loading as the last visible item nears the end. It suspends
 * until cancelled.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun observeNearEnd(
    listState: LazyListState,
    viewModel: NotificationViewModel
) {
    val flow = snapshotFlow {
        listState.layoutInfo
            .visibleItemsInfo
            .lastOrNull()
            ?.index
    }
    // distinctUntilChanged emits only on flag flips, so indices 17, 18 and 19 of 20 items trigger
    // one load.
    NearEndFlow(flow, listState)
        .distinctUntilChanged()
        .collect(NotificationsNearEndCollector(viewModel))
}
