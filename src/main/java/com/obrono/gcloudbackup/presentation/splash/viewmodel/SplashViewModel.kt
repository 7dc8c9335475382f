package com.obrono.gcloudbackup.presentation.splash.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.presentation.splash.model.SplashState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for the Splash screen.
 * Manages the splash animation timing and state.
 */
@HiltViewModel
class SplashViewModel @Inject constructor() : ViewModel() {
    
    private val _state = MutableStateFlow(SplashState())
    val state: StateFlow<SplashState> = _state.asStateFlow()
    
    init {
        // Runs once per ViewModel instance, so the splash is not replayed on configuration change.
        startSplashAnimation()
    }
    
    /**
     * Starts the splash animation sequence.
     * Shows splash animation for 5 seconds, then navigates to authentication check.
     */
    private fun startSplashAnimation() {
        Timber.d("Starting splash animation")

        // Runs in viewModelScope, so the delay survives rotation without restarting and is
        // cancelled if the ViewModel is cleared first, in which case navigateToAuth is never set.
        viewModelScope.launch {
            // Show splash animation
            _state.value = _state.value.copy(
                isAnimationStarted = true
            )

            // Splash duration: 5 seconds
            delay(SPLASH_DURATION_MS)

            // Trigger navigation
            _state.value = _state.value.copy(
                isAnimationFinished = true
            )

            Timber.d("Splash animation completed")
        }
    }
    

    companion object {
        private const val SPLASH_DURATION_MS = 5000L // 5 seconds
    }
}
