/*
 * Flow collector that logs each emitted selected-filter value in quotes, including null.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

object SelectedFilterLogger : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        Timber.d("HomeTabViewModel: _selectedFilter changed to: '$value'")
    }
}
