/*
 * Suspending extension returning the cold-jobs use case's hasUserColdJobs result unchanged.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

internal suspend fun EnhancedLoadingViewModel.coldJobsDeferred() =
    this.getUserColdJobsUseCase.hasUserColdJobs()
