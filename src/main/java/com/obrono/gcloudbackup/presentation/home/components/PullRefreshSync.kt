/*
 * Shows the refresh indicator while a manual sync is requested from the view model.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.delay

suspend fun pullRefreshSync(
    viewModel: HomeTabViewModel,
    isRefreshing: MutableState<Boolean>
) {
    isRefreshing.value = true
    viewModel.manualSync()
    // Keeps the indicator visible for one second after manualSync returns.
    delay(1000)
    isRefreshing.value = false
}
