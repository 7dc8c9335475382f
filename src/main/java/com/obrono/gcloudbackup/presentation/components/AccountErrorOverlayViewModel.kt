package com.obrono.gcloudbackup.presentation.components

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.ai.ClearChatHistoryUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.SignOutAPIDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * Chat clearing and device sign-out are best-effort. Only a failure in local cleanup, or an
 * unexpected exception, makes sign-out return false and publish an Error.
 */
class AccountErrorOverlayViewModel @Inject constructor(
    private val signOutUseCase: SignOutUseCase,
    private val signOutDeviceUseCase: SignOutAPIDeviceUseCase,
    private val sendLogFileUseCase: SendLogFileUseCase,
    private val clearChatHistoryUseCase: ClearChatHistoryUseCase
) : ViewModel() {

    private val _isSigningOut = MutableStateFlow(false)
    val isSigningOut: StateFlow<Boolean> = _isSigningOut.asStateFlow()

    /**
     * null means no attempt has finished since the last start or clear.
     */
    private val _signOutResult = MutableStateFlow<SignOutResult?>(null)
    val signOutResult: StateFlow<SignOutResult?> = _signOutResult.asStateFlow()

    /**
     * Completely signs out from the account:
     * 0. Clears the AI chat history
     * 1. Signs out the device from the backend
     * 2. Performs comprehensive data cleanup (logout)
     */
    suspend fun signOut(): Boolean {
        return try {
            Timber.d("AccountErrorOverlayViewModel: Starting complete sign out process")
            _isSigningOut.value = true
            // Drops any result from an earlier attempt so observers do not act on a stale Success
            // or Error.
            _signOutResult.value = null

            // Step 0: Clear AI chat history before device signout
            Timber.d("AccountErrorOverlayViewModel: Clearing AI chat history before device signout")
            try {
                // The 10 s limit covers collecting the whole flow; a timeout cancels the
                // collection and is swallowed by the catch below, so sign-out continues.
                withTimeout(10000) {
                    clearChatHistoryUseCase().collect { res ->
                        when (res) {
                            is RequestState.Success -> Timber.d("AccountErrorOverlayViewModel: AI chat history cleared successfully")
                            is RequestState.Error -> Timber.e("AccountErrorOverlayViewModel: Failed to clear AI chat history - ${res.message}")
                            is RequestState.Loading -> {}
                            else -> {}
                        }
                    }
                }
            } catch (e: Exception) {
                // Continue sign out process even if chat clearing fails
                Timber.w(e, "AccountErrorOverlayViewModel: Failed to clear chat history, proceeding with sign out")
            }

            // Step 1: Sign out device from backend with timeout
            Timber.d("AccountErrorOverlayViewModel: Signing out device from server")
            try {
                withTimeout(15000) { // 15 second timeout
                    signOutDeviceUseCase()
                }
                Timber.d("AccountErrorOverlayViewModel: Device signout from server successful")
            } catch (e: TimeoutCancellationException) {
                Timber.w("AccountErrorOverlayViewModel: Device signout timed out, continuing with local cleanup")
                // Continue with local cleanup even if API call times out
            } catch (e: Exception) {
                Timber.e(e, "AccountErrorOverlayViewModel: Exception during device signout, continuing with local cleanup")
                // Continue with local cleanup even if API call fails
            }

            // Step 2: Clear all local data (comprehensive cleanup)
            // CRITICAL: Use NonCancellable to ensure this completes even if coroutine is cancelled
            Timber.d("AccountErrorOverlayViewModel: Performing comprehensive local data cleanup")
            try {
                // NonCancellable lets the local cleanup run to completion even if the caller is
                // cancelled meanwhile; the cancellation only takes effect once this block returns.
                withContext(NonCancellable) {
                    signOutUseCase()
                }
                Timber.d("AccountErrorOverlayViewModel: Local data cleanup completed successfully")
            } catch (e: Exception) {
                Timber.e(e, "AccountErrorOverlayViewModel: Error during local data cleanup")
                // Returning here still runs the finally block, so isSigningOut is reset on this
                // path too.
                _signOutResult.value = SignOutResult.Error("Failed to clear local data: ${e.message}")
                return false
            }
            Timber.d("AccountErrorOverlayViewModel: Complete sign out process finished successfully")
            _signOutResult.value = SignOutResult.Success
            true
        } catch (e: Exception) {
            Timber.e(e, "AccountErrorOverlayViewModel: Critical error during sign out process")
            _signOutResult.value = SignOutResult.Error(e.message ?: "Unknown error during sign out")
            false
        } finally {
            // CRITICAL: Always reset signing out state, even if coroutine is cancelled
            _isSigningOut.value = false
        }
    }

    /**
     * Starts sign out in a separate coroutine scope that won't be cancelled when composable leaves
     */
    fun signOutInScope(onComplete: (Boolean) -> Unit) {
        // viewModelScope outlives the composable but not the ViewModel. onComplete is called on
        // the scope's main dispatcher.
        viewModelScope.launch {
            val success = signOut()
            onComplete(success)
        }
    }

    fun clearSignOutResult() {
        _signOutResult.value = null
    }

    /**
     * Also forces isSigningOut to false. A sign-out still running sets it false again when it
     * finishes.
     */
    fun reset() {
        _isSigningOut.value = false
        _signOutResult.value = null
    }

    /**
     * Any failure while building the intent yields null instead of throwing.
     */
    fun sendLogs(): Intent? {
        return try {
            sendLogFileUseCase()
        } catch (e: Exception) {
            null
        }
    }
}
