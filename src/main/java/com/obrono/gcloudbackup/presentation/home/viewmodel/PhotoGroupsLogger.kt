/*
 * Flow collector that logs each emitted year-grouped map: how many year keys it holds and the
 * photo count summed over every date group in every year.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

object PhotoGroupsLogger : FlowCollector<Map<String, List<PhotoDateGroup>>> {
    override suspend fun emit(value: Map<String, List<PhotoDateGroup>>) {
        val totalPhotos = value.values.sumOf { groups -> groups.sumOf { it.photos.size } }
        Timber.d("HomeTabViewModel: _photoGroups changed - ${value.size} year groups, $totalPhotos total photos")
    }
}
