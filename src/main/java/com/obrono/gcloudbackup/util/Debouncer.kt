package com.obrono.gcloudbackup.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

open class Debouncer(private val delayMs: Long) {
    private var debounceJob: Job? = null
    
    companion object {
        private const val TAG = "Debouncer"
    }
    
    /**
     * Debounces the given action - cancels any existing operation and schedules a new one
     */
    fun debounce(scope: CoroutineScope, action: suspend () -> Unit) {
        // Cancel existing debounce operation
        debounceJob?.cancel()
        
        // Schedule new operation with delay
        debounceJob = scope.launch {
            try {
                // A newer debounce call cancels this job during the delay, so only the last action
                // given within delayMs runs.
                delay(delayMs)
                action()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error in debounced action")
            }
        }
    }
    
    /**
     * Executes the action immediately if no debounce is running, otherwise debounces it
     */
    fun debounceOrExecuteImmediately(scope: CoroutineScope, action: suspend () -> Unit) {
        // The immediate launch is not stored in debounceJob, so it never makes a following call
        // wait. Only calls made while a delayed job is still active get debounced.
        if (debounceJob?.isActive == true) {
            // If debounce is running, restart it with this action
            debounce(scope, action)
        } else {
            // If no debounce is running, execute immediately
            scope.launch {
                try {
                    action()
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Error in immediate action")
                }
            }
        }
    }
    
    /**
     * Cancels any pending debounced operation
     */
    fun cancel() {
        debounceJob?.cancel()
        // Clearing the reference keeps hasPending false until the next debounce call.
        debounceJob = null
    }
    
    /**
     * Checks if there's a pending debounced operation
     */
    fun hasPending(): Boolean {
        return debounceJob?.isActive == true
    }
}
