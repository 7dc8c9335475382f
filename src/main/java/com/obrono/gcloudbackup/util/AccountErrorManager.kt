package com.obrono.gcloudbackup.util

import android.content.Context
import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.google.gson.Gson

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import timber.log.Timber

/**
 * Holds the account error state and persists it to the DataStore.
 */
@Singleton
class AccountErrorManager @Inject constructor(
    private val context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    // Gson instance for JSON serialization/deserialization
    private val gson = Gson()
    companion object {
        private val ACCOUNT_ERROR_KEY = booleanPreferencesKey("account_error")
        private val ACCOUNT_ERROR_INFO_KEY = stringPreferencesKey("account_error_info")

        // DEBUG: Unique identifiers for easy log searching
        private const val DEBUG_TAG = "ACCOUNT_ERROR_MANAGER_DEBUG"
    }

    /**
     * With SupervisorJob, one failed launch does not cancel the other jobs on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Debouncing for rapid account error state changes
    private val CLEAR_DEBOUNCE_DELAY = 300L // 300ms debounce for clear operations
    private var debouncedClearJob: Job? = null

    // Initialization state tracking
    private var isInitialized = false

    // State flows for immediate access
    private val _hasAccountError = MutableStateFlow(false)
    /**
     * Starts false and holds the stored value only once initialize() has run.
     */
    val hasAccountError: StateFlow<Boolean> = _hasAccountError.asStateFlow()

    private val _accountErrorInfo = MutableStateFlow<ErrorInfo?>(null)
    val accountErrorInfo: StateFlow<ErrorInfo?> = _accountErrorInfo.asStateFlow()

    // Persisted state flow for recovery
    private val persistedAccountErrorFlow = context.getDataStore().data.map { preferences ->
        preferences[ACCOUNT_ERROR_KEY] ?: false
    }

    // Persisted error info flow for recovery
    private val persistedAccountErrorInfoFlow = context.getDataStore().data.map { preferences ->
        val errorInfoJson = preferences[ACCOUNT_ERROR_INFO_KEY]
        // A missing key gives null, and malformed JSON also gives null instead of throwing, so a
        // bad stored value cannot push initialize() into its failure branch.
        errorInfoJson?.let { json ->
            try {
                gson.fromJson(json, ErrorInfo::class.java)
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse ErrorInfo from preferences")
                null
            }
        }
    }

    /**
     * Initialize account error state from persisted storage
     */
    suspend fun initialize() {
        // Later calls return at once; the flag is also set on failure below, so a failed read is
        // never retried.
        if (isInitialized) {
            Timber.d("AccountErrorManager already initialized, skipping")
            return
        }

        try {
            Timber.d("AccountErrorManager starting initialization...")

            // Restore account error state from persisted storage
            val persistedState = persistedAccountErrorFlow.first()
            val persistedErrorInfo = persistedAccountErrorInfoFlow.first()

            _hasAccountError.value = persistedState
            _accountErrorInfo.value = persistedErrorInfo

            isInitialized = true
            Timber.d("AccountErrorManager initialized with state: $persistedState, errorInfo: ${persistedErrorInfo?.message}")
        } catch (e: Exception) {
            Timber.e(e, "Failed to initialize AccountErrorManager")
            // Set default state on error
            _hasAccountError.value = false
            _accountErrorInfo.value = null
            // Marked initialized even after a failure so ensureInitialized() does not retry on
            // every write.
            isInitialized = true
        }
    }

    /**
     * Ensure initialization is complete before accessing state
     */
    private suspend fun ensureInitialized() {
        if (!isInitialized) {
            initialize()
        }
    }


    /**
     * Set account error state with detailed error information
     */
    fun setAccountError(hasError: Boolean, errorInfo: ErrorInfo? = null) {
        Log.d(DEBUG_TAG, "setAccountError called with hasError: $hasError, errorInfo: ${errorInfo?.message}")
        isInitialized = true
        _hasAccountError.value = hasError
        // When the error is cleared any supplied info is dropped, so hasAccountError false never
        // comes with non-null info.
        _accountErrorInfo.value = if (hasError) errorInfo else null

        // The flows above change at once, but the DataStore write runs later on the IO scope, so
        // the stored value may briefly lag the in-memory one.
        scope.launch {
            try {
                // The in-memory state set above is newer than the stored one, so it is already
                // marked initialized and the stored value is not read back over it.
                ensureInitialized() // Make sure we're initialized before persisting
                context.getDataStore().edit { preferences ->
                    // The latest in-memory state is written, so an edit that runs late does not
                    // store an older value.
                    val latestHasError = _hasAccountError.value
                    val latestErrorInfo = _accountErrorInfo.value
                    preferences[ACCOUNT_ERROR_KEY] = latestHasError

                    // Info is stored only with a real error; otherwise the key is removed so
                    // initialize() cannot restore stale info next to a false flag.
                    if (latestHasError && latestErrorInfo != null) {
                        preferences[ACCOUNT_ERROR_INFO_KEY] = gson.toJson(latestErrorInfo)
                    } else {
                        preferences.remove(ACCOUNT_ERROR_INFO_KEY)
                    }
                }

                // When clearing account error, also clear the IS_ACCOUNT_EXPIRED preference
                if (!hasError) {
                    try {
                        // This runs only on clear; if it fails the error is logged and the clear
                        // itself still counts as persisted.
                        setPreferenceUseCase.invoke("settings_is_account_expired", false)
                        Log.d(DEBUG_TAG, "IS_ACCOUNT_EXPIRED preference cleared to false")
                        Timber.d("AccountErrorManager: IS_ACCOUNT_EXPIRED preference cleared to false")
                    } catch (e: Exception) {
                        Log.e(DEBUG_TAG, "Failed to clear IS_ACCOUNT_EXPIRED preference", e)
                        Timber.e(e, "AccountErrorManager: Failed to clear IS_ACCOUNT_EXPIRED preference")
                    }
                }

                Log.d(DEBUG_TAG, "Account error state persisted successfully to: $hasError")
                Timber.d("Account error state persisted to: $hasError, errorInfo: ${errorInfo?.message}")
            } catch (e: Exception) {
                Log.e(DEBUG_TAG, "Failed to persist account error state to: $hasError", e)
                Timber.e(e, "Failed to persist account error state to: $hasError")
            }
        }
    }

    /**
     * Clear account error state
     */
    fun clearAccountError() {
        Log.d(DEBUG_TAG, "clearAccountError called")

        // Cancel any pending debounced clear operation
        debouncedClearJob?.cancel()

        // Launch debounced clear operation
        debouncedClearJob = scope.launch {
            // Each new clear within 300 ms cancels the previous job and restarts the wait, so a
            // burst of clears ends in a single write.
            delay(CLEAR_DEBOUNCE_DELAY)
            Log.d(DEBUG_TAG, "Executing debounced clearAccountError")
            // setAccountError launches its own coroutine, so cancelling debouncedClearJob after
            // this point no longer stops the clear from being stored.
            setAccountError(false)
            Log.d(DEBUG_TAG, "Account error state cleared")
            Timber.d("Account error state cleared")
        }
    }


    // Current error info, if any
    fun getCurrentError(): ErrorInfo? {
        return _accountErrorInfo.value
    }

    /**
     * Clear account error immediately without debouncing (for critical operations)
     */
    fun clearAccountErrorImmediate() {
        Log.d(DEBUG_TAG, "clearAccountErrorImmediate called")

        // Cancel any pending debounced clear operation
        debouncedClearJob?.cancel()

        // Clear immediately
        setAccountError(false)
        Log.d(DEBUG_TAG, "Account error state cleared immediately")
        Timber.d("Account error state cleared immediately")
    }

    /**
     * Trigger account error state based on ErrorInfo
     */
    fun triggerAccountError(errorInfo: ErrorInfo) {
        Timber.d("AccountErrorManager: triggerAccountError called with ErrorInfo: $errorInfo")
        Timber.d("AccountErrorManager: ErrorInfo details - code: ${errorInfo.errorCode}, type: ${errorInfo.type}, message: '${errorInfo.message}'")

        // Cancel any pending debounced clear operation to ensure error state is persisted
        debouncedClearJob?.cancel()

        setAccountError(true, errorInfo)
        Timber.w("Account error triggered - user will be shown account error in status bar for: ${errorInfo.message}")
    }

    /**
     * Synchronous getter for current account error state (for immediate checks)
     */
    fun hasAccountErrorSync(): Boolean {
        // Returns the in-memory value, which may be set before initialize() or before the
        // DataStore write finishes.
        return _hasAccountError.value
    }
}

/**
 * The account error state has its own preferences file; one DataStore per file and process.
 */
private val Context.accountErrorDataStore: DataStore<Preferences> by preferencesDataStore(name = "account_error_prefs")

private fun Context.getDataStore(): DataStore<Preferences> = accountErrorDataStore
