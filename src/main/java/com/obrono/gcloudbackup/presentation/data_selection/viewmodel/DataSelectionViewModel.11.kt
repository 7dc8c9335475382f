package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class DataSelectionViewModel @Inject constructor(
    private val getStorageStatsUseCase: GetStorageStatsUseCase,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val dataSelectionRepository: DataSelectionRepository,
    private val getPackageDetailsUseCase: GetPackageDetailsUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val themeManager: ThemeManager,
    private val purchaseApiRepository: PurchaseApiRepository,
    private val savedStateHandle: SavedStateHandle,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Services
    val billingManager = BillingManager(context, purchaseApiRepository)
    private val playStoreService = PlayStoreService(purchaseApiRepository)
    /**
     * Takes billingManager and playStoreService, so it must be declared after both.
     */
    private val trialManagementService = TrialManagementService(basketRepository, billingManager, playStoreService)
    /**
     * Must stay above the init block. Init calls functions that update this state, and property
     * initializers run in declaration order.
     */
    internal val _uiState = MutableStateFlow(DataSelectionUiState())

    /**
     * No replay. Events emitted while nothing is collecting are not kept for later collectors.
     */
    private val _navigationEvent = MutableSharedFlow<DataSelectionNavigationEvent>()

    init {
        loadStorageStats()
        loadCurrentDevice()
        setupBillingListener()
        // Start AI chip polling and purchase constraints management
        startAiChipPolling()
        startPurchaseConstraintsManagement()

        // Use injected SavedStateHandle to check for return flag
        val openTrialFromPlanChanges = savedStateHandle.get<Boolean>("openTrialDrawer") ?: false
        if (openTrialFromPlanChanges) {
            // Clear the flag and trigger trial drawer
            savedStateHandle["openTrialDrawer"] = false
            triggerTrialDrawerFromPlanChanges()
        }
    }

    private var hasUserDismissedTrialDrawer = false

    /**
     * Requests the trial drawer (by asking for a scroll to top first) when the user is on a free plan,
     * has exceeded capacity and a trial offer is available. A drawer the user dismissed is only
     * requested again on an explicit trigger.
     */
    fun showTrialDrawerIfNeeded(isExplicitTrigger: Boolean = false) {
        val currentState = _uiState.value
        val shouldShow = currentState.isFreePlan &&
                currentState.hasExceededCapacity &&
                currentState.trialOfferAvailable &&
                (isExplicitTrigger || !hasUserDismissedTrialDrawer)
        
        Timber.d("Should show trial drawer: $shouldShow (FreePlan=${currentState.isFreePlan}, Exceeded=${currentState.hasExceededCapacity}, TrialAvailable=${currentState.trialOfferAvailable}, ExplicitTrigger=$isExplicitTrigger, UserDismissed=$hasUserDismissedTrialDrawer)")
        
        if (shouldShow) {
            // An explicit trigger clears a previous dismissal, so later automatic checks may show
            // the drawer again.
            if (isExplicitTrigger) {
                // Reset dismissal flag when explicitly triggered
                hasUserDismissedTrialDrawer = false
                Timber.d("Explicit trigger - reset dismissal flag")
            }
            // Only requests a scroll. The drawer itself opens in onScrollToTopComplete.
            _uiState.update {
                it.copy(
                    needsScrollToTop = true
                )
            }
        }
    }
    
    // Once scrolled to top, show the drawer and clear the scroll request
    fun onScrollToTopComplete() {
        _uiState.update { it.copy(showQuotaReachedDrawer = true, needsScrollToTop = false) }
    }
    
    fun dismissTrialDrawer() {
        // Held only in memory and not in savedStateHandle, so it lasts only as long as this
        // ViewModel.
        hasUserDismissedTrialDrawer = true
        Timber.d("User dismissed trial drawer - won't auto-show again until explicit trigger")
        _uiState.update {
            it.copy(showQuotaReachedDrawer = false)
        }
    }

    fun startTrialPurchase(activity: Activity, trialProduct: StoreProduct) {
        viewModelScope.launch {
            try {
                // Clears any earlier error. The flag stays set after the billing flow launches
                // until onPurchaseComplete resets it.
                _uiState.update { it.copy(isTrialPurchaseInProgress = true, errorMessage = null) }
                
                Timber.d("Starting trial purchase for product: ${trialProduct.id}")
                
                // Find the product in our products list
                val product = billingManager.products.value.find { it.productId == trialProduct.id }
                // The offer is matched by id against products the billing manager has loaded. If
                // no match is found, the purchase stops with an error.
                if (product != null) {
                    // Launch billing flow for the trial product
                    billingManager.launchBillingFlow(activity, product, useAcknowledgedLogic = true)
                } else {
                    _uiState.update {
                        it.copy(
                            isTrialPurchaseInProgress = false,
                            errorMessage = "Trial offer not available"
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error starting trial purchase")
                _uiState.update {
                    it.copy(
                        isTrialPurchaseInProgress = false,
                        errorMessage = e.message ?: "Purchase failed"
                    )
                }
            }
        }
    }

    fun onPurchaseComplete(success: Boolean) {
        if (success) {
            _uiState.update {
                it.copy(
                    isTrialPurchaseInProgress = false,
                    showQuotaReachedDrawer = false,
                    errorMessage = null
                )
            }
            // Auto-save data selections after a successful purchase
            saveSelections()
        } else {
            // On failure, any error message already in the state is kept.
            _uiState.update {
                it.copy(
                    isTrialPurchaseInProgress = false,
                    showQuotaReachedDrawer = false
                )
            }
        }
    }

    fun formatStorageSize(bytes: Long): String {
        // Zero and negative sizes share this result. Sizes from 1 to 1023 bytes fall through to "1
        // KB" below.
        if (bytes <= 0) return "0 KB"

        val units = arrayOf("KB", "MB", "GB", "TB")
        val sizeInKB = bytes / 1024.0

        // If the size is less than 1 KB, display it as "1 KB"
        if (sizeInKB < 1) {
            return "1 KB"
        }

        // Base-1024 log of the KB value picks the unit, capped at TB. For 5,242,880 bytes: 5120
        // KB, log gives 1.23, index 1, so "5.0 MB". Sizes of 1024 TB and up stay in TB.
        val unitIndex = (log10(sizeInKB) / log10(1024.0)).toInt().coerceIn(0, 3)
        val size = sizeInKB / 1024.0.pow(unitIndex)

        // Use locale-aware formatting for decimal numbers
        return "${LocaleFormatterUtil.formatDecimal(size, 1)} ${units[unitIndex]}"
    }

    /**
     * Failures are logged and swallowed, so callers carry on whether or not the flag was stored.
     */
    private suspend fun setDataSelectionChangedFlag() {
        try {
            setPreferenceUseCase("DATA_SELECTION_CHANGED", true)
            Timber.d("DataSelectionViewModel: Set DATA_SELECTION_CHANGED flag to true")
        } catch (e: Exception) {
            Timber.e(e, "DataSelectionViewModel: Failed to set data selection changed flag")
        }
    }

    /**
     * Sync data selections to server using DataSelection/Add API
     */
    private fun syncDataSelectionsToServer(dataSelections: List<DataSelectionEntity>) {
        viewModelScope.launch {
            try {
                // Get current device info
                val currentDevice = getCurrentDeviceUseCase().first()
                if (currentDevice == null) {
                    // Without a device, the selections are not sent, and this call never retries.
                    Timber.w("DataSelectionViewModel: No current device found, skipping DataSelection/Add API call")
                    return@launch
                }
                
                val deviceId = currentDevice.deviceID
                Timber.d("DataSelectionViewModel: Syncing data selections to server for device ID: $deviceId")
                
                // Call the API
                val result = dataSelectionRepository.addDataSelectionToServer(
                    deviceId = deviceId,
                    dataSelections = dataSelections
                )
                
                // The outcome is only logged. No UI state changes, whether the call succeeds or
                // fails.
                when (result) {
                    is RequestState.Success -> {
                        Timber.d("DataSelectionViewModel: DataSelection/Add API successful: ${result.data.message}")
                    }
                    is RequestState.Error -> {
                        Timber.e("DataSelectionViewModel: DataSelection/Add API failed: ${result.message}")
                    }
                    else -> {
                        Timber.d("DataSelectionViewModel: DataSelection/Add API in progress or unknown state")
                    }
                }
                
            } catch (e: Exception) {
                Timber.e(e, "DataSelectionViewModel: Error syncing data selections to server")
            }
        }
    }
}
