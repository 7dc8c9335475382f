/*
 * Backs the settings screen by exposing read-only StateFlows for the account settings URL,
 * progress flags, the logout outcome, privacy option visibility and the current language name. The
 * init block starts three loaders that fill these flows from preferences, consent state and
 * language use cases. logout runs three steps in order: clearing chat history (failures are
 * tolerated), signing the device out on the server, and then clearing local data, but only if the
 * server step reported true. The result is published through logoutResult and also returned.
 * prepareLogs archives log files and hands an email Intent, or null, to its callback.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.ConsentManager
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.ai.ClearChatHistoryUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.SignOutAPIDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.GetAvailableLanguagesUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.settings.ArchiveLogFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.settings.ArchiveResult
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase
import com.obrono.gcloudbackup.util.LogHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The injected context is the application context, which cannot host UI, so showPrivacyOptions
 * takes its own Context argument to reach an Activity.
 */
class SettingsViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val signOutUseCase: SignOutUseCase,
    private val signOutDeviceUseCase: SignOutAPIDeviceUseCase,
    private val sendLogFileUseCase: SendLogFileUseCase,
    private val archiveLogFilesUseCase: ArchiveLogFilesUseCase,
    private val logHelper: LogHelper,
    private val consentManager: ConsentManager,
    private val getAvailableLanguagesUseCase: GetAvailableLanguagesUseCase,
    private val getCurrentLanguageUseCase: GetCurrentLanguageUseCase,
    private val clearChatHistoryUseCase: ClearChatHistoryUseCase
) : ViewModel() {

    /**
     * Stays null until the preference flow emits, or for good if the use case returns no flow.
     */
    private val _accountSettingsUrl = MutableStateFlow<String?>(null)
    val accountSettingsUrl: StateFlow<String?> = _accountSettingsUrl

    private val _isSigningOut = MutableStateFlow(false)
    val isSigningOut: StateFlow<Boolean> = _isSigningOut

    /**
     * Null means there is no outcome to show. logout sets it to null at the start of each attempt,
     * and clearLogoutResult and reset also set it to null.
     */
    private val _logoutResult = MutableStateFlow<LogoutResult?>(null)
    val logoutResult: StateFlow<LogoutResult?> = _logoutResult

    private val _isPreparingLogs = MutableStateFlow(false)
    val isPreparingLogs: StateFlow<Boolean> = _isPreparingLogs

    // Privacy settings visibility
    private val _showPrivacySettings = MutableStateFlow(false)
    val showPrivacySettings: StateFlow<Boolean> = _showPrivacySettings

    // Language
    private val _currentLanguageDisplayName = MutableStateFlow<String?>("")

    /** Display name of the currently selected language */
    val currentLanguageDisplayName: StateFlow<String?> = _currentLanguageDisplayName

    private val _isClearingChatHistory = MutableStateFlow(false)
    val isClearingChatHistory: StateFlow<Boolean> = _isClearingChatHistory


    /**
     * loadAccountSettingsUrl and observeCurrentLanguage each launch a coroutine and return at
     * once, while checkPrivacySettingsVisibility runs synchronously during construction.
     */
    init {
        loadAccountSettingsUrl()
        checkPrivacySettingsVisibility()
        observeCurrentLanguage()
    }

    private fun observeCurrentLanguage() {
        viewModelScope.launch {
            // Each emitted language code recomputes the display name. When no available language
            // has a tag equal to the code, the name comes from the entry whose isSystemDefault()
            // is true.
            getCurrentLanguageUseCase().collect { code ->
                val languages = getAvailableLanguagesUseCase()
                _currentLanguageDisplayName.value = languages.find { it.tag == code }?.nativeName
                    ?: languages.first { it.isSystemDefault() }.nativeName
            }
        }
    }

    private fun loadAccountSettingsUrl() {
        viewModelScope.launch {
            // The safe call skips collection when invoke returns null. Otherwise the collection
            // lives as long as viewModelScope, so later preference changes keep updating the URL.
            getPreferenceUseCase.invoke(
                key = "settings_account_url",
                defaultValue = ""
            )?.collect { url ->
                _accountSettingsUrl.value = url
            }
        }
    }

    /**
     * Handles complete logout process following proper order:
     * 1. Clear chat history
     * 2. Signs out the device from backend server
     * 3. Only if server signout succeeds, clears local data and resets auth states
     * If server signout fails, logout is aborted and user stays logged in
     */
    suspend fun logout(): Boolean {
        // The outer try catches failures raised outside the step-level try blocks, and its finally
        // clears isSigningOut on every path, including the early returns.
        try {
            Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Starting complete logout process")
            Timber.d("SettingsViewModel: Starting complete logout process")
            _isSigningOut.value = true
            // Clearing the previous outcome keeps observers from showing a stale Success or Error
            // while a new attempt is running.
            _logoutResult.value = null
            
            // Step 1: Clear AI Chat History before device signout (with timeout)
            Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Clearing AI chat history before device signout")
            Timber.d("SettingsViewModel: Clearing AI chat history before device signout")
            try {
                // withTimeout throws TimeoutCancellationException after 10 000 ms. The catch below
                // handles it like any other Exception, so a slow clear delays logout by at most
                // about 10 s and never stops it.
                kotlinx.coroutines.withTimeout(10000L) { // 10 second timeout
                    clearChatHistoryUseCase().collect { state ->
                        when (state) {
                            is RequestState.Success -> {
                                Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: AI chat history cleared successfully")
                                Timber.d("SettingsViewModel: AI chat history cleared successfully")
                            }
                            is RequestState.Error -> {
                                Log.e("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Failed to clear AI chat history - ${state.message}")
                                Timber.e("SettingsViewModel: Failed to clear AI chat history - ${state.message}")
                                // Continue with signout process even if chat clearing fails
                            }
                            is RequestState.Loading -> {
                            }
                            is RequestState.Idle -> {}
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Failed to clear chat history, proceeding with sign out", e)
                Timber.w(e, "SettingsViewModel: Failed to clear chat history, proceeding with sign out")
                // Continue with signout process even if chat clearing fails
            }
            
            // Step 2: Sign out from API (with timeout)
            Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Signing out device from server with timeout")
            Timber.d("SettingsViewModel: Signing out device from server with timeout")
            // This flag is written inside the withTimeout block. It stays false on a timeout or
            // exception, and that routes the code to the branch that keeps the user logged in.
            var deviceSignOutSuccess = false
            // The value of the try expression becomes the message: it is null only when the server
            // call returned true, and each failure path supplies its own text.
            val errorMessage: String? = try {
                kotlinx.coroutines.withTimeout(15000L) { // 15 second timeout
                    deviceSignOutSuccess = signOutDeviceUseCase()
                }
                if (!deviceSignOutSuccess) {
                    Log.w("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Device signout from server returned false")
                    Timber.w("SettingsViewModel: Device signout from server returned false")
                    "Unable to sign out. Please check your connection and try again."
                } else {
                    null
                }
            } catch (timeoutException: kotlinx.coroutines.TimeoutCancellationException) {
                Log.e("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Timeout during device signout - no network or slow connection")
                Timber.e("SettingsViewModel: Timeout during device signout - no network connectivity or slow connection")
                "Sign out timed out. Please check your network connection and try again."
            } catch (e: Exception) {
                Log.e("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Exception during device signout from server", e)
                Timber.e(e, "SettingsViewModel: Exception during device signout from server")
                "Unable to sign out. Please check your network connection and try again."
            }

            // Step 3: Only proceed with local cleanup if server signout succeeds
            if (deviceSignOutSuccess) {
                Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Server signout successful, proceeding with local cleanup")
                Timber.d("SettingsViewModel: Server signout successful, proceeding with local cleanup")
                
                try {
                    // Local cleanup happens only after the server signout has succeeded. If it
                    // throws, the failure is reported as an Error that carries the exception
                    // message.
                    signOutUseCase()
                    Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Complete logout process finished successfully")
                    Timber.d("SettingsViewModel: Complete logout process finished successfully")
                    
                    _logoutResult.value = LogoutResult.Success
                    return true
                } catch (e: Exception) {
                    Log.e("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Error during local data cleanup", e)
                    Timber.e(e, "SettingsViewModel: Error during local data cleanup")
                    _logoutResult.value = LogoutResult.Error("Failed to clear local data: ${e.message}")
                    return false
                }
            } else {
                Log.w("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Server signout failed, keeping user logged in")
                Timber.w("SettingsViewModel: Server signout failed, keeping user logged in")
                
                // Do NOT proceed with local cleanup if server signout fails
                _logoutResult.value = LogoutResult.Error(errorMessage ?: "Failed to sign out. Please try again.")
                return false
            }
        } catch (e: Exception) {
            Log.e("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Critical error during logout process", e)
            Timber.e(e, "SettingsViewModel: Critical error during logout process")
            _logoutResult.value = LogoutResult.Error(e.message ?: "Unknown error during logout")
            return false
        } finally {
            // finally runs after the return statements above, so the flag is already false by the
            // time the Boolean reaches signOut or logoutInScope.
            _isSigningOut.value = false
            Log.d("SETTINGS_LOGOUT_DEBUG", "SettingsViewModel: Logout process completed, _isSigningOut set to false")
        }
    }


    /**
     * Launches logout in the ViewModel scope
     */
    fun signOut() {
        // The Boolean result is discarded here, so callers of signOut learn the outcome by
        // observing logoutResult.
        viewModelScope.launch {
            logout()
        }
    }
    
    /**
     * onComplete runs inside the launched coroutine after logout finishes. If viewModelScope is
     * cancelled first, onComplete is never called.
     */
    fun logoutInScope(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = logout()
            onComplete(result)
        }
    }


    /**
     * Clears the current logout result state
     */
    fun clearLogoutResult() {
        // This clears only the outcome and leaves isSigningOut untouched, unlike reset.
        _logoutResult.value = null
    }

    /**
     * Resets the ViewModel state for a fresh logout attempt
     */
    fun reset() {
        // Unlike clearLogoutResult, this also forces the signing-out flag to false.
        _isSigningOut.value = false
        _logoutResult.value = null
    }

    /**
     * Creates an archive of log files and prepares email intent for sending logs
     * Shows loading state while preparing the archive
     */
    fun prepareLogs(onComplete: (Intent?) -> Unit) {
        viewModelScope.launch {
            // The flag covers both archiving and intent creation, and the finally below clears it
            // whether the work succeeds, fails or throws.
            _isPreparingLogs.value = true

            try {
                logHelper.i("SettingsViewModel", "Starting log preparation process")

                // There are three outcomes, and only Success leads to an email intent. Failed and
                // NoLogsFound both pass null to onComplete.
                val archiveResult = archiveLogFilesUseCase.archiveLogs()

                when (archiveResult) {
                    is ArchiveResult.Success -> {
                        logHelper.i(
                            "SettingsViewModel",
                            "Successfully created log archive: ${archiveResult.archiveFile.name}"
                        )

                        val emailIntent = sendLogFileUseCase.createEmailIntentWithArchive(archiveResult.archiveFile)
                        onComplete(emailIntent)
                    }

                    is ArchiveResult.Failed -> {
                        logHelper.e(
                            "SettingsViewModel",
                            "Failed to create log archive: ${archiveResult.errorMessage}"
                        )
                        onComplete(null)
                    }

                    is ArchiveResult.NoLogsFound -> {
                        logHelper.w("SettingsViewModel", "No log files available to send")

                        onComplete(null)
                    }
                }
            } catch (e: Exception) {
                logHelper.e("SettingsViewModel", "Failed to prepare logs for sending", e)
                // A null passed to the callback looks the same for a failed archive, missing logs
                // and an exception. Only the logHelper entries tell these cases apart.
                onComplete(null)
            } finally {
                _isPreparingLogs.value = false
            }
        }
    }

    /**
     * Creates an email intent for sending log files
     * @deprecated Use prepareLogs() instead
     */
    @Deprecated("Use prepareLogs() instead", ReplaceWith("prepareLogs(callback)"))
    fun sendLogs(): Intent? {
        // Unlike prepareLogs, this runs synchronously on the caller's thread and does not touch
        // the isPreparingLogs flag.
        return try {
            val intent = sendLogFileUseCase()

            if (intent != null) {
                logHelper.i(
                    "SettingsViewModel",
                    "Created email intent for sending logs with metadata"
                )
            } else {
                logHelper.w("SettingsViewModel", "No log files available to send")
            }

            intent
        } catch (e: Exception) {
            logHelper.e("SettingsViewModel", "Failed to create email intent for logs", e)
            null
        }
    }

    // Privacy Settings Methods
    private fun checkPrivacySettingsVisibility() {
        // This is called only from init, so the flow reflects consent state as it was when the
        // ViewModel was created.
        val shouldShow = consentManager.shouldShowPrivacyOptions()
        _showPrivacySettings.value = shouldShow
    }

    /**
     * Clears the AI chat history.
     * 
     * @param onComplete Callback invoked when the operation is complete, regardless of success or failure
     */
    fun clearAIChatHistory(onComplete: () -> Unit) {
        // The flag is set before collection starts and is cleared only after the flow completes or
        // throws, not at the first Success.
        viewModelScope.launch {
            _isClearingChatHistory.value = true
            try {
                // There is no timeout here, unlike in logout, so collection lasts until the flow
                // completes. onComplete is called for each Success or Error emitted and again from
                // the catch if collection throws.
                clearChatHistoryUseCase().collect { result ->
                    when (result) {
                        is RequestState.Success -> {
                            Timber.d("SettingsViewModel: AI chat history cleared successfully")
                            onComplete()
                        }
                        is RequestState.Error -> {
                            Timber.e("SettingsViewModel: Failed to clear AI chat history - ${result.message}")
                            // Still complete if chat clearing fails
                            onComplete()
                        }
                        is RequestState.Loading -> {
                            Timber.d("SettingsViewModel: Clearing AI chat history...")
                        }
                        is RequestState.Idle -> {}
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "SettingsViewModel: Exception while clearing AI chat history")
                // Still complete if chat clearing fails
                onComplete()
            } finally {
                _isClearingChatHistory.value = false
            }
        }
    }

    /**
     * Shows the privacy options form.
     * 
     * @param context The context (must be an Activity)
     */
    fun showPrivacyOptions(context: Context) {
        // The as? cast yields null for any Context that is not an Activity, such as the injected
        // application context. In that case the call only logs a warning.
        val activity = context as? Activity
        if (activity != null) {
            consentManager.showPrivacyOptions(activity)
        } else {
            Timber.w("SettingsViewModel: Cannot show privacy options - context is not an Activity")
        }
    }
}
