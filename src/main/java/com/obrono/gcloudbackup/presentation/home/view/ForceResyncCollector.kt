/*
 * Links background-sync events to the home tab. While this composable is in composition, it
 * collects the sync event stream and shows the skeleton loader when a forced resync starts.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.obrono.gcloudbackup.presentation.home.viewmodel.BackgroundSyncEvent
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBackgroundSyncViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

@Composable
fun ForceResyncCollector(
    homeTabViewModel: HomeTabViewModel,
    backgroundSyncViewModel: HomeBackgroundSyncViewModel
) {
    // The Unit key starts collection once, on entry, and keeps it running across recompositions.
    // Leaving composition cancels it.
    LaunchedEffect(Unit) {
        backgroundSyncViewModel.syncEvents.collect { event ->
            when (event) {
                is BackgroundSyncEvent.ForceResyncStarted -> {
                    homeTabViewModel.showSkeletonLoader()
                }
                else -> {
                }
            }
        }
    }
}
