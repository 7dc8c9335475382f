/*
 * Wraps the view model's statistics load in a suspend lambda that a coroutine scope can run.
 */
package com.obrono.gcloudbackup.presentation.statistics.view

import com.obrono.gcloudbackup.presentation.statistics.viewmodel.StatisticsViewModel
import kotlinx.coroutines.CoroutineScope

internal fun reloadStatistics(viewModel: StatisticsViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.loadStatistics()
}
