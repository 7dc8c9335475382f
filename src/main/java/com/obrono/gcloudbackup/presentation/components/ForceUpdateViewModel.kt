package com.obrono.gcloudbackup.presentation.components

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.user.CheckAppUpdateUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * ViewModel for Force Update functionality
 * 
 * NOTE: This ViewModel has been disabled in favor of the Play Store's in-app update flow.
 */
@HiltViewModel
class ForceUpdateViewModel @Inject constructor(
    private val checkAppUpdateUseCase: CheckAppUpdateUseCase
) : ViewModel() {

    /**
     * Starts as Loading, and no method in this class writes it, so it never leaves Loading.
     */
    private val _updateState = MutableStateFlow<RequestState<Boolean>>(RequestState.Loading)
    val updateState: StateFlow<RequestState<Boolean>> = _updateState.asStateFlow()

    /**
     * The mutable flows stay private; callers get read-only views through asStateFlow().
     */
    private val _showForceUpdate = MutableStateFlow(false)
    val showForceUpdate: StateFlow<Boolean> = _showForceUpdate.asStateFlow()

    init {
        Timber.d("ForceUpdateViewModel: Disabled - using Play Store in-app update flow instead")
    }

    /**
     * Manually check for app updates (disabled - use Play Store flow)
     */
    fun checkForAppUpdate() {
        // Disabled - the force update flag always stays off
        Timber.d("ForceUpdateViewModel: checkForAppUpdate() called but disabled")
        // StateFlow skips equal values, so setting false again emits nothing to collectors.
        _showForceUpdate.value = false
    }

    fun onUpdateClicked() {
        // Only logs; no state change follows.
        Timber.d("ForceUpdateViewModel: Update button clicked")
    }
}
