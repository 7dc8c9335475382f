/*
 * Final failure handler for the photo observer. It logs the throwable and sets the view model's
 * loading flag to false, and it emits nothing to the collector.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class PhotoObserverGaveUp(
    private val model: HomeTabViewModel
) {
    suspend fun handle(collector: FlowCollector<List<PhotoModel>>, e: Throwable) {
        Timber.e(
            e,
            "HomeTabViewModel: photo observer gave up after retries"
        )
        model._isLoading.value = false
    }
}
