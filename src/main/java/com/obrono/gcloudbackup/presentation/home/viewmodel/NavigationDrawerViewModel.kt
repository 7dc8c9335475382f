/*
 * Turns stored preference values into the state of the navigation drawer: a web console URL,
 * storage and plan details for the signed-in user, and cold storage and family plan flags.
 * Construction starts three coroutines in viewModelScope. Two of them collect preference flows and
 * apply every value emitted, and the family plan one reads its flags once. User details and the
 * last backup time load only when loadUserInfo or refresh is called, and that call may also
 * replace the web console URL. Every write to the drawer state goes through update, so coroutines
 * running at once each change only their own fields.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetDeviceLastBackupTimeUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
  class NavigationDrawerViewModel @Inject constructor(
      application: Application,
      private val getPreferenceUseCase: GetPreferenceUseCase,
      private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
      private val getDeviceLastBackupTimeUseCase: GetDeviceLastBackupTimeUseCase,
  ) : AndroidViewModel(application) {
      
      /**
       * Single source of the drawer's state. Each writer copies the current value and changes only
       * its own fields, so the cold storage collector, the family plan load and the user info load
       * can finish in any order without erasing each other.
       */
      private val _uiState = MutableStateFlow(NavigationDrawerState())
      val uiState: StateFlow<NavigationDrawerState> = _uiState.asStateFlow()
      
      /**
       * Written by two paths: the stored console URL preference and a non-blank sign-in link from
       * the user data. Whichever writes last wins, and any later emission of the preference
       * replaces the sign-in link again.
       */
      private val _webConsoleUrl = MutableStateFlow<String?>(null)
      val webConsoleUrl: StateFlow<String?> = _webConsoleUrl
      
      private val gson = Gson()
      
    /**
     * Only these three loaders run at construction. Email, name, storage figures and backup time
     * keep their initial values until loadUserInfo is called.
     */
    init {
        loadWebConsoleUrl()
        loadColdStorageStatus()
        loadFamilyPlanStatus()
    }
    
    private fun loadWebConsoleUrl() {
        viewModelScope.launch {
            // The safe call skips collection if the use case yields null. Otherwise every emitted
            // URL, including the empty default, is pushed to webConsoleUrl.
            getPreferenceUseCase("settings_web_console_url", "")?.collect { url ->
                _webConsoleUrl.value = url
            }
        }
    }
    
    private fun loadColdStorageStatus() {
        viewModelScope.launch {
            // Every value the flow emits is applied, not just the first, so hasColdStorage follows
            // the stored flag without another call.
            getPreferenceUseCase("settings_has_cold_storage", false)?.collect { hasColdStorage ->
                _uiState.update { it.copy(hasColdStorage = hasColdStorage) }
            }
        }
    }
    
    fun loadFamilyPlanStatus() {
        viewModelScope.launch {
            // The two flags are read once, one after the other, so changes made later are not seen
            // until this method is called again.
            val hasFamilyPlan = getPreferenceUseCase("settings_has_family_plan", false).first()
            val isFamilyPlanOwner = getPreferenceUseCase("settings_is_family_plan_owner", false).first()
            
            _uiState.update { it.copy(
                hasFamilyPlan = hasFamilyPlan,
                isFamilyPlanOwner = isFamilyPlanOwner
            ) }
            
            // Load family plan data if user has one
            if (hasFamilyPlan) {
                // Family plan details are read only when the flag is true. When it is false,
                // familyPlanData keeps whatever value it already had.
                loadFamilyPlanData()
            }
        }
    }
    
    /**
     * Reads the stored flag once on demand without touching uiState, so it must be called from a
     * coroutine.
     */
    suspend fun getHasFamilyPlan(): Boolean {
        return getPreferenceUseCase("settings_has_family_plan", false).first()
    }
    
    suspend fun getIsFamilyPlanOwner(): Boolean {
        return getPreferenceUseCase("settings_is_family_plan_owner", false).first()
    }
    
    private fun loadFamilyPlanData() {
        viewModelScope.launch {
            try {
                val userJson = getPreferenceUseCase("settings_family_plan_data", "").first()
                // An empty stored string, which is the default when nothing is saved, leaves
                // familyPlanData unchanged and logs nothing.
                if (userJson.isNotEmpty()) {
                    val user = gson.fromJson(userJson, FullUserInfoResponse.Data.User.FamilyPlan::class.java)
                    _uiState.update { it.copy(familyPlanData = user) }
                    Timber.d("Family plan data loaded: ${user.members?.size ?: 0} members")
                }
            } catch (e: com.google.gson.JsonSyntaxException) {
                // This catch must stay ahead of the general Exception one. JsonSyntaxException is
                // also an Exception, so the broader branch would otherwise take it.
                Timber.e(e, "Error parsing family plan data JSON")
            } catch (e: Exception) {
                Timber.e(e, "Error loading family plan data")
            }
        }
    }
    
    /**
     * Load user info from session user data preference
     */
    fun loadUserInfo() {
        viewModelScope.launch {
            try {
                // The flag is cleared again on every path below: success, empty data, bad JSON, or
                // any other failure, including the backup time read.
                _uiState.update { it.copy(isLoading = true) }
                
                // Get last backup time from use case
                var lastBackupTime = getDeviceLastBackupTimeUseCase().first()
                Timber.d("Last backup time from use case: $lastBackupTime")
                
                // Get user data from session user data preference
                val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
                
                // The backup time reaches the state only on this branch. Empty or malformed user
                // data leave lastBackupFormatted and the shown user fields as they were.
                if (userDataJson.isNotEmpty()) {
                    try {
                        val user = gson.fromJson(userDataJson, FullUserInfoResponse.Data.User::class.java)
                        
                        // Missing numbers fall back to zero, so a user record with no capacity and
                        // no used space shows 0 of 0 instead of failing.
                        val totalCapacity = user.totalCapacity?.toDouble() ?: 0.0
                        val username = user.name ?: ""
                        val email = user.getFirstNonEmptyEmail()
                        val usedSpace = user.usedSpace?.toFloat() ?: 0f
                        val planId = user.plan?.planId
                        
                        // Update UI with real data
                        _uiState.update { currentState ->
                            currentState.copy(
                                email = email,
                                name = username,
                                storageUsed = usedSpace,
                                storageTotal = totalCapacity.toFloat(),
                                planId = planId,
                                isLoading = false,
                                error = null,
                                lastBackupFormatted = lastBackupTime
                            )
                        }
                        
                        // Load signin_link as web console URL
                        user.signinLink?.takeIf { it.isNotBlank() }?.let { url ->
                            _webConsoleUrl.value = url
                        }
                        
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        // Only JSON syntax errors are handled here. Any other exception from
                        // parsing or mapping falls through to the outer catch, which reports its
                        // message instead.
                        Timber.e(e, "Error parsing user data JSON")
                        _uiState.update { currentState ->
                            currentState.copy(
                                isLoading = false,
                                error = "Invalid user data format"
                            )
                        }
                    }
                } else {
                    Timber.d("No user data found in preferences")
                    _uiState.update { currentState ->
                        currentState.copy(
                            isLoading = false,
                            error = "No user data found"
                        )
                    }
                }
            } catch (e: Exception) {
                // Also covers failures of the backup time and preference reads. A null exception
                // message is replaced by the fixed text.
                Timber.e(e, "Error loading user data")
                _uiState.update { currentState ->
                    currentState.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load user data"
                    )
                }
            }
        }
    }
    
    /**
     * Refresh UI state
     */
    fun refresh() {
        // Each call launches a new coroutine, so rapid refreshes can run at the same time, and the
        // last one to finish sets the state.
        loadUserInfo()
    }
}
