/*
 * Delegates the cold-jobs check to the view model's use case, adding no logic.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

suspend fun HomeBackgroundSyncViewModel.hasUserColdJobs(): Boolean =
    getUserColdJobsUseCase.hasUserColdJobs()
