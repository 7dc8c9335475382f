package com.obrono.gcloudbackup.presentation.notifications.view

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the last visible index to whether it lies within the last three items of the list.
internal class NearEndFlow(
    private val flow: Flow<Int?>,
    private val listState: LazyListState
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            object : FlowCollector<Int?> {
                override suspend fun emit(value: Int?) {
                    // With 20 items, last visible indices 17 to 19 emit true. A null index,
                    // meaning nothing visible, emits false. The item count is read at each
                    // emission.
                    collector.emit(
                        value != null &&
                            value >= listState.layoutInfo.totalItemsCount - 3
                    )
                }
            }
        )
    }
}
