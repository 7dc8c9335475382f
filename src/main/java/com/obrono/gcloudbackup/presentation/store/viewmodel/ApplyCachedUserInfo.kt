/*
 * Fills the store UI state with cached user info and ends loading, leaving all other fields as
 * they were.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import kotlinx.coroutines.flow.update

internal fun StoreViewModel.applyCachedUserInfo(cached: FullUserInfoResponse) {
    _uiState.update { state ->
        state.copy(
            userInfo = cached,
            isLoading = false
        )
    }
}
