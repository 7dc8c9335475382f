package com.obrono.gcloudbackup.presentation

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.UpdateCheckResult
import com.obrono.gcloudbackup.domain.usecase.update.UpdateManager
import com.obrono.gcloudbackup.presentation.navigation.CacheAwareNavigator
import com.obrono.gcloudbackup.presentation.navigation.Screen
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ViewModel for MainActivity that handles navigation logic based on app state.
 * Determines the appropriate start destination through the CacheAwareNavigator.
 * 
 * 🔄 IN-APP UPDATES: Manages in-app updates
 * - Immediate updates
 * - Flexible updates: downloaded update is offered through a restart snackbar
 */
class MainActivityViewModel @Inject constructor(
    private val cacheAwareNavigator: CacheAwareNavigator,
    private val updateManager: UpdateManager
) : ViewModel() {

    companion object {
        private const val TAG = "MainActivityVM"
    }

    private var pendingUpdateTrigger: UpdateCheckResult.UpdateAvailable? = null

    private val _startDestination = MutableStateFlow<Screen?>(null)
    val startDestination: StateFlow<Screen?> = _startDestination.asStateFlow()
    
    /**
     * This starts as true and is never changed in this class, so readiness does not wait for the
     * start destination.
     */
    private val _isReady = MutableStateFlow(true)
    val isReady: StateFlow<Boolean> = _isReady.asStateFlow()
    
    private val _updateResult = MutableStateFlow<UpdateCheckResult?>(null)
    val updateResult: StateFlow<UpdateCheckResult?> = _updateResult.asStateFlow()
    
    private val _showUpdateReadySnackbar = MutableStateFlow(false)
    val showUpdateReadySnackbar: StateFlow<Boolean> = _showUpdateReadySnackbar.asStateFlow()
    
    init {
        // Launch determination logic immediately but don't block MainActivity
        determineStartDestination()
    }
    
    /**
     * Determines the appropriate start destination based on current app state.
     * Uses CacheAwareNavigator for the navigation decision.
     */
    private fun determineStartDestination() {
        // This runs off the main thread so that starting the ViewModel in init does not block
        // MainActivity while the navigator decides.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()
                Timber.d("$TAG: ⏱️ START determineStartDestination at $startTime")
                
                Timber.d("🔍 APP UPDATE DEBUG: MainActivity onCreate called - checking navigation flow")
                
                // Use CacheAwareNavigator for cache-aware navigation decisions
                val destination = cacheAwareNavigator.determineStartDestination()
                
                val endTime = System.currentTimeMillis()
                Timber.d("$TAG: ⏱️ determineStartDestination completed in ${endTime - startTime}ms")
                Timber.d("🔍 NAVIGATION DEBUG: MainActivityViewModel - Start destination determined: $destination")
                
                // Validate destination before setting it 
                val finalDestination = when (destination) {
                    is Screen.DataSelection -> {
                        Timber.w("🔍 APP UPDATE BUG DETECTED: Got DataSelection but this should go through cache check first")
                        Timber.w("🔍 APP UPDATE BUG: Forcing re-evaluation of start destination")
                        // Force another determination
                        val secondAttempt = cacheAwareNavigator.determineStartDestination()
                        Timber.w("🔍 APP UPDATE BUG: Corrected destination: $secondAttempt")
                        secondAttempt
                    }
                    else -> destination
                }
                
                // This stays null until this point, so observers of startDestination must handle a
                // null value while the decision is pending.
                _startDestination.value = finalDestination
                
                // Log navigation decision
                when (destination) {
                    is Screen.Home -> Timber.d("$TAG: 🚀 CACHE HIT - Skipping loading screen, direct to Home")
                    is Screen.LoadingScreen -> Timber.d("$TAG: ⏳ CACHE MISS - Showing loading screen")
                    else -> Timber.d("$TAG: 📱 Navigating to: $destination")
                }
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Error determining start destination")
                // Fallback to loading screen on error
                _startDestination.value = Screen.LoadingScreen(false)
            }
        }
    }
    
    /**
     * Checks for app updates and starts the update flow when one is available.
     */
    fun checkForUpdates(activity: Activity) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()
                Timber.d("$TAG: ⏱️ START update check (Firebase + Play Store)")
                
                val result = updateManager.checkForUpdates()
                // Every result is published, including errors and TooSoon. If the check throws,
                // the previous value is kept.
                _updateResult.value = result
                
                val endTime = System.currentTimeMillis()
                Timber.d("$TAG: ⏱️ Update check completed in ${endTime - startTime}ms")
                
                when (result) {
                    is UpdateCheckResult.UpdateAvailable -> {
                        // Check if update flow is already active to prevent duplicates
                        if (synchronized(this@MainActivityViewModel) { isUpdateFlowActive.also { isUpdateFlowActive = true } }) {
                            Timber.w("$TAG: Update flow already active, skipping duplicate trigger")
                            // Leaving here keeps the current flow's flags unchanged. updateResult
                            // has already been updated above.
                            return@launch
                        }
                        
                        val source = if (result.firebaseForced) "Firebase Force Update" else "Play Store"
                        Timber.i("$TAG: Update available - Version ${result.versionCode}, Type: ${if (result.isImmediate) "IMMEDIATE" else "FLEXIBLE"}, Source: $source")
                        
                        if (result.firebaseForced) {
                            Timber.i("$TAG: 🔥 Firebase force update detected - triggering immediate in-app update")
                        }
                        
                        // Mark update flow as active
                        isUpdateFlowActive = true
                        
                        // Track if this is a forced update (immediate or Firebase force)
                        isCurrentUpdateForced = result.firebaseForced || result.isImmediate
                        
                        // Start the update flow with Activity context
                        withContext(Dispatchers.Main) {
                            // startUpdate needs the Activity, so it runs on the main thread. On
                            // failure both flags are cleared so that a later check can try again.
                            val updateStarted = updateManager.startUpdate(activity, result.updateType)
                            if (updateStarted) {
                                Timber.i("$TAG: In-app update flow started successfully")
                            } else {
                                Timber.w("$TAG: Failed to start in-app update flow")
                                isUpdateFlowActive = false // Reset flag on failure
                                isCurrentUpdateForced = false // Reset forced flag on failure
                            }
                        }
                    }
                    is UpdateCheckResult.UpdateInProgress -> {
                        // Progress is scaled by 100 for the log, so a progress of 0.5 is logged as
                        // 50%.
                        Timber.d("$TAG: Update in progress - ${result.progress * 100}%")
                    }
                    is UpdateCheckResult.UpdateReady -> {
                        Timber.i("$TAG: Flexible update downloaded and ready to install")
                        withContext(Dispatchers.Main) {
                            _showUpdateReadySnackbar.value = true
                        }
                    }
                    is UpdateCheckResult.NoUpdate -> {
                        Timber.d("$TAG: No update available")
                    }
                    is UpdateCheckResult.TooSoon -> {
                        Timber.d("$TAG: Update check throttled - checked too recently")
                    }
                    is UpdateCheckResult.UpdateDismissedRecently -> {
                        Timber.d("$TAG: Flexible update available but user dismissed it recently - not showing dialog")
                    }
                    is UpdateCheckResult.UpdateError -> {
                        Timber.w("$TAG: Update check failed: ${result.error}")
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Error checking for updates")
            }
        }
    }
    
    /**
     * Checks for updates when app resumes.
     * Also handles flexible updates that have been downloaded.
     */
    fun checkForUpdatesOnResume(activity: Activity) {
        // viewModelScope runs on the main dispatcher, so startUpdate below is already called on
        // the main thread and needs no withContext.
        viewModelScope.launch {
            try {
                // First check if a flexible update is ready to install
                if (updateManager.isUpdateReadyToInstall()) {
                    Timber.i("$TAG: Update ready to install detected on resume")
                    _showUpdateReadySnackbar.value = true
                    return@launch
                }
                
                // Then check for new updates
                val result = updateManager.checkForUpdates()
                when (result) {
                    is UpdateCheckResult.UpdateAvailable -> {
                        // Check if update flow is already active to prevent duplicates
                        if (synchronized(this@MainActivityViewModel) { isUpdateFlowActive.also { isUpdateFlowActive = true } }) {
                            Timber.w("$TAG: Update flow already active in onResume, skipping duplicate trigger")
                            return@launch
                        }
                        
                        Timber.i("$TAG: Update available on resume - Version ${result.versionCode}, Type: ${if (result.isImmediate) "IMMEDIATE" else "FLEXIBLE"}")
                        
                        // Mark update flow as active
                        isUpdateFlowActive = true
                        
                        // Track if this is a forced update (immediate or Firebase force)
                        isCurrentUpdateForced = result.firebaseForced || result.isImmediate
                        
                        // Start the update flow with Activity context
                        val updateStarted = updateManager.startUpdate(activity, result.updateType)
                        if (!updateStarted) {
                            isUpdateFlowActive = false // Reset flag on failure
                            isCurrentUpdateForced = false // Reset forced flag on failure
                        }
                    }
                    is UpdateCheckResult.UpdateReady -> {
                        Timber.i("$TAG: Update already downloaded and ready to install")
                        _showUpdateReadySnackbar.value = true
                    }
                    is UpdateCheckResult.UpdateInProgress -> {
                        Timber.d("$TAG: Update in progress - ${result.progress * 100}%")
                    }
                    is UpdateCheckResult.TooSoon -> {
                        Timber.d("$TAG: Update check throttled - checked too recently")
                    }
                    is UpdateCheckResult.UpdateDismissedRecently -> {
                        Timber.d("$TAG: Flexible update dismissed recently on resume - not showing dialog")
                    }
                    is UpdateCheckResult.NoUpdate -> {
                        Timber.d("$TAG: No update available")
                    }
                    is UpdateCheckResult.UpdateError -> {
                        Timber.w("$TAG: Update check error: ${result.error}")
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Error checking for updates on resume")
            }
        }
    }
    
    /**
     * Completes a flexible update and restarts the app.
     */
    fun restartForUpdate() {
        viewModelScope.launch {
            try {
                Timber.i("$TAG: Restarting app to apply flexible update")
                // If this throws, the error is only logged and the snackbar state is left
                // unchanged.
                updateManager.completeFlexibleUpdate()
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Error restarting for update")
            }
        }
    }
    
    /**
     * Dismisses the update ready snackbar.
     */
    fun dismissUpdateSnackbar() {
        // This only hides the snackbar. The next resume with a downloaded update sets it to true
        // again.
        _showUpdateReadySnackbar.value = false
    }
    
    // Flag to track if update flow is currently active to prevent duplicates
    @Volatile
    private var isUpdateFlowActive = false
    
    // Track if current update is forced (immediate or Firebase force)
    @Volatile
    private var isCurrentUpdateForced = false
    
    /**
     * Reset update flow flag - useful for cleanup or error recovery.
     */
    fun resetUpdateFlowFlag() {
        Timber.d("$TAG: Resetting update flow flag")
        // This clears only the active flag. isCurrentUpdateForced keeps its value until the flow
        // is dismissed or completed.
        isUpdateFlowActive = false
    }
    
    /**
     * Call this when update flow is dismissed/closed.
     * Records dismissal for 24-hour cooldown if it was a flexible update (non-forced).
     * Forced updates are not recorded and can be shown again.
     */
    fun onUpdateFlowDismissed() {
        viewModelScope.launch {
            // Read the forced flag before clearing it; otherwise it would always be false here and
            // every dismissal, forced ones included, would start the cooldown.
            val wasForced = isCurrentUpdateForced
            isUpdateFlowActive = false
            isCurrentUpdateForced = false
            
            // Only record dismissal for flexible updates (non-forced)
            if (!wasForced) {
                Timber.i("$TAG: User dismissed flexible update - recording dismissal for 24-hour cooldown")
                // After this call, later checks can return UpdateDismissedRecently instead of
                // UpdateAvailable until the cooldown ends.
                updateManager.recordFlexibleUpdateDismissal()
            } else {
                Timber.d("$TAG: Force update flow dismissed - not recording (will show again)")
            }
        }
    }
    
    /**
     * Call this when update flow completes successfully/accepted.
     * Doesn't record dismissal since user accepted the update.
     */
    fun onUpdateFlowCompleted() {
        Timber.d("$TAG: Update flow completed - user accepted update")
        // Both flags are cleared without recording a dismissal, so an accepted update never starts
        // the cooldown.
        isUpdateFlowActive = false
        isCurrentUpdateForced = false
    }
}
