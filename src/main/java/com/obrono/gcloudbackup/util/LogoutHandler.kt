/*
 * Runs a local sign-out by first calling a registered reset callback, then the injected sign-out
 * use case, logging each step. The callback lives in one mutable field, so it must be set before
 * logout to run, and a later set replaces an earlier one. performLogoutInScope lets non-suspending
 * callers start the suspending performLogout.
 */
package com.obrono.gcloudbackup.util

import android.util.Log
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

@Singleton
class LogoutHandler @Inject constructor(
    private val signOutUseCase: SignOutUseCase
) {
    
    companion object {
        private const val DEBUG_TAG = "LOGOUT_HANDLER_DEBUG"
    }
    
    /**
     * Null until setViewModelResetCallback is called; while null, performLogout skips the reset
     * step.
     */
    private var viewModelResetCallback: (() -> Unit)? = null
    
    init {
        Log.d(DEBUG_TAG, "LogoutHandler instance created - ONLY SignOutUseCase injected")
        Log.d(DEBUG_TAG, "LogoutHandler constructor parameters: signOutUseCase=${signOutUseCase.javaClass.simpleName}")
        Log.d(DEBUG_TAG, "LogoutHandler does NOT have SignOutAPIDeviceUseCase - cycle should be broken")
        Timber.d("LOGOUT_HANDLER_DEBUG: LogoutHandler instance created successfully")
    }

    fun setViewModelResetCallback(callback: () -> Unit) {
        viewModelResetCallback = callback
    }

    suspend fun performLogout() {
        try {
            Log.d(DEBUG_TAG, "performLogout started - LOCAL cleanup only")
            Timber.d("LogoutHandler: Starting local logout process due to network error")
            
            // Reset ViewModel states first
            Log.d(DEBUG_TAG, "Resetting ViewModel states")
            // Runs before signOutUseCase, so states are reset even if the use case later throws.
            viewModelResetCallback?.invoke()
            Log.d(DEBUG_TAG, "ViewModel states reset completed")
            
            // Perform local logout only
            Log.d(DEBUG_TAG, "Calling signOutUseCase for local cleanup")
            signOutUseCase()
            
            Log.d(DEBUG_TAG, "signOutUseCase completed successfully")
            Timber.d("LogoutHandler: Local logout completed successfully")
            
        } catch (e: Exception) {
            // Exceptions from the callback or the use case end here and are not rethrown, so
            // callers cannot tell whether logout succeeded.
            Log.e(DEBUG_TAG, "Error during performLogout", e)
            Timber.e(e, "LogoutHandler: Error during local logout process")
        }
    }
    
    /**
     * Returns at once; the logout runs only as long as the given scope stays active.
     */
    fun performLogoutInScope(scope: CoroutineScope) {
        Log.d(DEBUG_TAG, "performLogoutInScope called")
        scope.launch {
            performLogout()
        }
    }
}
