package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceResponse
import com.obrono.gcloudbackup.domain.model.UserInfoCache
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingEvent
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingUiState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

// Collector for device registration
// Implements FlowCollector interface to enable suspend function calls
class DeviceRegistrationCollector(
    private val viewModel: EnhancedLoadingViewModel,
    private val permissionWizardCompleted: Boolean
) : FlowCollector<RequestState<CreateDeviceResponse>> {
    override suspend fun emit(value: RequestState<CreateDeviceResponse>) {
        // Only Success and Error act; every other RequestState is ignored.
        when (value) {
            is RequestState.Success -> {
                // A success without a device id is treated like a failure: cached user info lets
                // loading continue, otherwise the user is logged out.
                val deviceId = value.data.data?.deviceId
                if (deviceId == null) {
                    val cached = viewModel.cacheRepository.getCachedUserInfo()
                    handleCreationFailed(cached)
                    return
                }

                // Mark device as registered in the cache
                viewModel.updateCacheDeviceRegistration(true)

                // Refresh data selection cache to ensure it's loaded
                viewModel.fetchDataSelections()

                // Check wizard completion before other routing
                if (!permissionWizardCompleted) {
                    // Let the UI show the permission wizard
                    viewModel._uiState.update {
                        // Registration was already cached above, so it stays recorded even though
                        // routing stops here at the wizard.
                        it.copy(isLoading = false, isSuccess = true, shouldShowPermissionWizard = true)
                    }
                    return
                }

                // Check if data selection completed before routing on
                val hasCompletedDataSelection = viewModel.hasCompletedDataSelection()
                // Reached only once the wizard is complete; the wizard check always comes before
                // data selection.
                Timber.d("EnhancedLoadingVM: Data selection completed: $hasCompletedDataSelection")

                // If no data selection yet, route to DataSelection screen
                if (!hasCompletedDataSelection) {
                    Timber.d("EnhancedLoadingVM: Data selection not completed - will show data selection screen")
                    viewModel._uiState.update {
                        it.copy(
                            isLoading = false,
                            isSuccess = true,
                            shouldNavigateToDataSelection = true
                        )
                    }
                    return
                }

                // Both wizard and data selection completed
                viewModel.onEvent(LoadingEvent.OnUserInfoSuccess(true))
            }
            is RequestState.Error -> {
                // A failed request still lets loading continue whenever cached user info exists;
                // only with no cache is the user logged out.
                val cached = viewModel.cacheRepository.getCachedUserInfo()
                if (cached != null) {
                    Timber.d("EnhancedLoadingVM: Device creation API error but using cached data")
                    viewModel.onEvent(LoadingEvent.OnUserInfoSuccess(true))
                    return
                }

                // No cache and API failed: log out gracefully
                Timber.e("EnhancedLoadingVM: Device creation API error and no cache - initiating graceful logout")
                viewModel.performGracefulLogout(
                    errorMessage = "Unable to register this device. Please sign in again."
                )
            }
            else -> {}
        }
    }

    /**
     * Fallback for a success that carries no device id; it follows the same cache-or-logout rule
     * as the Error branch.
     */
    private suspend fun handleCreationFailed(cached: UserInfoCache?) {
        if (cached != null) {
            Timber.d("EnhancedLoadingVM: Device creation failed but using cached data")
            viewModel.onEvent(LoadingEvent.OnUserInfoSuccess(true))
        } else {
            // No cache available: log out gracefully
            Timber.e("EnhancedLoadingVM: Device creation failed and no cache - initiating graceful logout")
            viewModel.performGracefulLogout(
                errorMessage = "Unable to register this device. Please sign in again."
            )
        }
    }
}
