/*
 * Reports whether a Boolean request state has left the Loading state.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.application.RequestState

internal suspend fun isNotLoadingState(state: RequestState<Boolean>): Boolean {
    return state !is RequestState.Loading
}
