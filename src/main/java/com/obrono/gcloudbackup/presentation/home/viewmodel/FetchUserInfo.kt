/*
 * Exposes the view model's user-info use case as a suspend call, returning its RequestState
 * unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

suspend fun HomeBackgroundSyncViewModel.fetchUserInfo(): RequestState<FullUserInfoResponse> =
    getUserInfoUseCase()
