/*
 * Checks whether the running build must be updated by wrapping one call to the Firebase service in
 * a cold flow. The flow emits Loading first, then either a Success with the service's answer or an
 * Error.
 */
package com.obrono.gcloudbackup.domain.usecase.user

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.FirebaseService
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class CheckAppUpdateUseCase @Inject constructor(
    private val firebaseService: FirebaseService
) {
    /**
     * The body runs only when the flow is collected, so each collection makes a new service call.
     */
    suspend operator fun invoke(currentVersionCode: Int): Flow<RequestState<Boolean>> = flow {
        emit(RequestState.Loading)
        try {
            Timber.d("CheckAppUpdateUseCase: Checking for app updates. Current version: $currentVersionCode")
            val isUpdateRequired = firebaseService.isUpdateRequired(currentVersionCode)
            Timber.d("CheckAppUpdateUseCase: Update required: $isUpdateRequired")
            emit(RequestState.Success(isUpdateRequired))
        } catch (e: Exception) {
            Timber.e(e, "CheckAppUpdateUseCase: Error checking for app updates")
            // An exception becomes an Error state instead of reaching the collector; a null
            // message falls back to a fixed text.
            emit(RequestState.Error(e.message ?: "Unknown error occurred"))
        }
    }
}
