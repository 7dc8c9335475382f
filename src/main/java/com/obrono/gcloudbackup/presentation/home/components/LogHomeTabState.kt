/*
 * Writes one debug line under a fixed tag that sums up the home tab's display flags.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import timber.log.Timber

fun logHomeTabState(
    shouldShowShimmer: Boolean,
    shouldShowEmpty: Boolean,
    isSyncing: Boolean,
    photoGroups: State<Map<String, List<PhotoDateGroup>>>,
    isLoading: State<Boolean>,
    isInitializing: State<Boolean>
) {
    // The Photos figure is the number of map keys, not individual photos.
    Timber.tag("DATABASE_LOAD_TAG").d(
        "UI State - Shimmer: $shouldShowShimmer, Empty: $shouldShowEmpty, Photos: ${photoGroups.value.size}, isLoading: ${isLoading.value}, isInitializing: ${isInitializing.value}, isSyncing: $isSyncing"
    )
}
