/*
 * Holds the visibility flag and message of an error in Compose state, so composables reading them
 * recompose on change. Only the methods below can write either value.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrono.gcloudbackup.util.ErrorInfo

class AnimatedErrorState {
    var isVisible by mutableStateOf(false)
        private set
    
    var errorMessage: ErrorInfo? by mutableStateOf(null)
        private set
    
    fun showError(message: ErrorInfo) {
        errorMessage = message
        isVisible = true
    }
    
    fun hideError() {
        isVisible = false
        errorMessage = null
    }
    
    /**
     * Resets exactly the same two values as hideError.
     */
    fun clearError() {
        isVisible = false
        errorMessage = null
    }
}
