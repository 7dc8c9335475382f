/*
 * Polls the connectivity manager's isConnected state in a coroutine until it reports true, and
 * exposes isRetrying so the overlay can show while a check runs. startConnectivityPolling replaces
 * any running poll job. stopConnectivityPolling and onCleared both cancel it, but only the stop
 * call also resets isRetrying.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class NoInternetOverlayViewModel @Inject constructor(
    private val connectivityManager: NetworkConnectivityManager
) : ViewModel() {

    companion object {
        private const val TAG = "NoInternetOverlay"
        /**
         * In milliseconds, this is both the wait before the first check and the gap between
         * checks, so checks run about 3000, 6000 and 9000 ms after start.
         */
        private const val CONNECTIVITY_CHECK_INTERVAL = 3000L
    }
    
    private var connectivityCheckJob: Job? = null
    private val _isRetrying = MutableStateFlow(false)
    val isRetrying: StateFlow<Boolean> = _isRetrying.asStateFlow()

    fun startConnectivityPolling() {
        // Cancelling first keeps at most one polling loop alive when start is called again.
        connectivityCheckJob?.cancel()
        
        connectivityCheckJob = viewModelScope.launch {
            Timber.d("$TAG: Starting connectivity polling")
            
            delay(CONNECTIVITY_CHECK_INTERVAL)
            
            while (true) {
                // isRetrying is true only while a check runs, and it is reset on both the success
                // and the failure path.
                _isRetrying.value = true
                
                if (checkActualConnectivity()) {
                    Timber.d("$TAG: Connectivity restored via polling")
                    _isRetrying.value = false
                    break 
                }

                _isRetrying.value = false
                
                delay(CONNECTIVITY_CHECK_INTERVAL)
            }
        }
    }

    fun stopConnectivityPolling() {
        connectivityCheckJob?.cancel()
        connectivityCheckJob = null
        _isRetrying.value = false
    }

    private suspend fun checkActualConnectivity(): Boolean {
        return try {

            // Reads the current value instead of waiting for a change; any exception is logged and
            // treated as offline.
            connectivityManager.isConnected.value
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking connectivity")
            false
        }
    }

    override fun onCleared() {
        super.onCleared()

        connectivityCheckJob?.cancel()
    }
}
