/*
 * Polls the charging state forever, reading it on the IO dispatcher, emitting each reading, then
 * waiting five seconds. It stops only when the calling coroutine is cancelled.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ConstraintSatisfactionFlow(
    private val model: HomeTabViewModel
) {
    suspend fun collect(collector: FlowCollector<Boolean>) {
        while (true) {
            val isCharging = withContext(Dispatchers.IO) {
                model.isCharging()
            }
            collector.emit(isCharging)
            delay(5_000L)
        }
    }
}
