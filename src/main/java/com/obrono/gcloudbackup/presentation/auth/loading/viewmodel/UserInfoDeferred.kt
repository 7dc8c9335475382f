/*
 * Suspending extension that calls the view model's user-info use case and returns its request
 * state as is.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

internal suspend fun EnhancedLoadingViewModel.userInfoDeferred(): RequestState<FullUserInfoResponse> =
    this.getUserInfoUseCase()
