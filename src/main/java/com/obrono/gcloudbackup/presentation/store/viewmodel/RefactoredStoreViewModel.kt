package com.obrono.gcloudbackup.presentation.store.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.billing.BillingState
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.presentation.store.manager.StoreDataManager
import com.obrono.gcloudbackup.presentation.store.manager.StoreLifecycleManager
import com.obrono.gcloudbackup.presentation.store.manager.StoreUserInfoManager
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Refactored StoreViewModel with delegation to specialized managers.
 *
 * This ViewModel is responsible for:
 * - Managing the overall UI state
 * - Coordinating between different managers
 * - Handling billing operations
 * - Exposing the final state to the UI
 */
@HiltViewModel
class RefactoredStoreViewModel @Inject constructor(
    private val storeDataManager: StoreDataManager,
    private val storeUserInfoManager: StoreUserInfoManager,
    private val storeLifecycleManager: StoreLifecycleManager,
    val billingManager: BillingManager
) : ViewModel() {

    companion object {
        private const val TAG = "RefactoredStoreViewModel"
    }

    private val _uiState = MutableStateFlow(StoreUiState())
    val uiState: StateFlow<StoreUiState> = _uiState.asStateFlow()

    init {
        Timber.tag(TAG).d("RefactoredStoreViewModel initialized")

        // Observe billing state and clear selection when purchase completes
        viewModelScope.launch {
            // This collection lasts for the whole viewModelScope, so purchase results are handled
            // even while the screen is paused.
            billingManager.billingState.collect { billingState ->
                handleBillingStateChange(billingState)
            }
        }
    }

    /**
     * Called when the screen becomes visible.
     */
    fun onScreenResume() {
        Timber.tag(TAG).d("Screen resumed")
        storeLifecycleManager.onScreenResume(viewModelScope) {
            loadAllData()
        }
    }

    /**
     * Called when the screen is no longer visible.
     */
    fun onScreenPause() {
        Timber.tag(TAG).d("Screen paused")
        storeLifecycleManager.onScreenPause()
    }

    /**
     * Selects the tab to display and clears any product selection.
     */
    fun selectTab(tab: StoreTab) {
        Timber.tag(TAG).d("Tab selected: $tab")
        storeLifecycleManager.onTabSwitch(viewModelScope) {
            // Clearing the selection stops a product from the other tab from staying selected.
            _uiState.update { currentState ->
                currentState.copy(selectedTab = tab, selectedProduct = null)
            }
        }
    }

    /**
     * Selects a product (for UI feedback, not immediate purchase).
     */
    fun selectProduct(product: StoreProduct) {
        Timber.tag(TAG).d("Product selected: ${product.id}")
        _uiState.update { currentState ->
            currentState.copy(selectedProduct = product)
        }
    }

    /**
     * Retry the data load.
     */
    fun retry() {
        Timber.tag(TAG).d("Retrying data load")
        // Retry goes through the same lifecycle path as resume, so it reloads both store data and
        // user info.
        storeLifecycleManager.onScreenResume(viewModelScope) {
            loadAllData()
        }
    }

    /**
     * Refreshes user info after successful subscription update.
     */
    fun refreshUserInfo() {
        Timber.tag(TAG).d("Refreshing user info after subscription update")
        viewModelScope.launch {
            // This skips the cache; a failure here sets the same shared error field that store
            // loading uses.
            loadUserInfo(fromCache = false)
        }
    }

    /**
     * Gets the appropriate products based on the selected tab.
     */
    fun getCurrentProducts(): List<StoreProduct> {
        // Returns a snapshot of the current value, not an observable; callers must call it again
        // after uiState changes.
        return when (_uiState.value.selectedTab) {
            StoreTab.MONTHLY -> _uiState.value.monthlyProducts
            StoreTab.YEARLY -> _uiState.value.yearlyProducts
        }
    }

    /**
     * Checks if a product is currently selected.
     */
    fun isProductSelected(product: StoreProduct): Boolean {
        // Matching is by id rather than by object equality, so a selection survives a reload that
        // replaces the product instances.
        return _uiState.value.selectedProduct?.id == product.id
    }

    /**
     * Launches the billing flow for a specific product.
     */
    fun launchBillingFlow(activity: Activity, product: StoreProduct) {
        Timber.tag(TAG).d("Launching billing flow for product: ${product.id}")

        // Find the ProductDetails from the billing manager
        val productDetails = billingManager.products.value.find { it.productId == product.id }

        // isPurchaseLoading stays true until handleBillingStateChange sees PurchaseSuccess, Error or
        // UserCancelled. The match uses the first ProductDetails whose productId equals the store
        // product's id.
        if (productDetails != null) {
            _uiState.update { it.copy(isPurchaseLoading = true) }
            billingManager.launchBillingFlow(activity, productDetails)
        } else {
            Timber.tag(TAG).e("Product not found: ${product.id}")
            // A product with no billing details is shown as an UNKNOWN_ERROR, and isPurchaseLoading is
            // left unchanged.
            _uiState.update { state ->
                state.copy(error = ErrorInfo(ErrorType.UNKNOWN_ERROR, "Product not found"))
            }
        }
    }

    /**
     * Checks if monthly plan has special offers.
     */
    fun hasMonthlyOffer(): Boolean = _uiState.value.hasMonthlyOffer

    /**
     * Checks if yearly plan has special offers.
     */
    fun hasYearlyOffer(): Boolean = _uiState.value.hasYearlyOffer

    /**
     * Cleanup when ViewModel is destroyed.
     */
    override fun onCleared() {
        // Manager cleanup runs before super.onCleared(), while the ViewModel is still intact.
        storeLifecycleManager.onCleared()
        super.onCleared()
    }

    /**
     * Loads all store data and user information.
     */
    private suspend fun loadAllData() {
        try {
            Timber.tag(TAG).d("Loading all data")

            // Start store data loading
            val storeDataJob = viewModelScope.launch(Dispatchers.IO) {
                loadStoreData()
            }

            // Start user info loading
            val userInfoJob = viewModelScope.launch(Dispatchers.IO) {
                loadUserInfo(fromCache = true)
            }

            storeLifecycleManager.startDataLoadingJob(storeDataJob)
            storeLifecycleManager.startUserInfoLoadingJob(userInfoJob)

            // Reconnect billing for fresh purchase status
            billingManager.reconnect()

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error loading all data")
        }
    }

    /**
     * Loads store data using the StoreDataManager.
     */
    private suspend fun loadStoreData() {
        when (val result = storeDataManager.loadStoreData()) {
            is StoreDataManager.StoreDataResult.Success -> {
                // Fresh and cached results both mark hasCachedData = true.
                updateUIWithStoreData(
                    monthlyProducts = result.monthlyProducts,
                    yearlyProducts = result.yearlyProducts,
                    hasMonthlyOffer = result.hasMonthlyOffer,
                    hasYearlyOffer = result.hasYearlyOffer,
                    isLoading = false,
                    hasCachedData = true
                )
            }

            is StoreDataManager.StoreDataResult.CachedData -> {
                updateUIWithStoreData(
                    monthlyProducts = result.monthlyProducts,
                    yearlyProducts = result.yearlyProducts,
                    hasMonthlyOffer = result.hasMonthlyOffer,
                    hasYearlyOffer = result.hasYearlyOffer,
                    isLoading = false,
                    hasCachedData = true
                )

                // Start background refresh if needed
                if (result.needsRefresh) {
                    startBackgroundRefresh()
                }
            }

            is StoreDataManager.StoreDataResult.Error -> {
                // On error the previously loaded product lists stay in state; only error and
                // isLoading change.
                withContext(Dispatchers.Main) {
                    _uiState.update { state ->
                        state.copy(error = result.error, isLoading = false)
                    }
                }
            }
        }
    }

    /**
     * Starts background refresh for store data.
     */
    private suspend fun startBackgroundRefresh() {
        // Launched in viewModelScope rather than as a child of the store-data job, so the refresh
        // keeps running after loadStoreData returns; the job is registered with
        // storeLifecycleManager below.
        val refreshJob = viewModelScope.launch(Dispatchers.IO) {
            // The flag is raised before the try so that the finally block below is the single
            // place that lowers it, whether the refresh succeeds, returns a non-Success result or
            // throws.
            _uiState.update { currentState ->
                currentState.copy(isRefreshing = true)
            }

            try {
                // The products currently on screen are handed to the refresh.
                val currentMonthly = _uiState.value.monthlyProducts
                val currentYearly = _uiState.value.yearlyProducts

                val result = storeDataManager.refreshDataInBackground(
                    currentMonthly = currentMonthly,
                    currentYearly = currentYearly
                )

                // Only Success updates the lists; any other result leaves the shown products and
                // any existing error as they are.
                if (result is StoreDataManager.StoreDataResult.Success) {
                    updateUIWithStoreData(
                        monthlyProducts = result.monthlyProducts,
                        yearlyProducts = result.yearlyProducts,
                        hasMonthlyOffer = result.hasMonthlyOffer,
                        hasYearlyOffer = result.hasYearlyOffer,
                        isLoading = false,
                        hasCachedData = true
                    )
                }
            } finally {
                withContext(Dispatchers.Main) {
                    _uiState.update { currentState ->
                        currentState.copy(isRefreshing = false)
                    }
                }
            }
        }

        storeLifecycleManager.startBackgroundRefreshJob(refreshJob)
    }

    /**
     * Loads user information using the StoreUserInfoManager.
     */
    private suspend fun loadUserInfo(fromCache: Boolean = false) {
        when (val result = storeUserInfoManager.loadUserInfo(fromCache)) {
            is StoreUserInfoManager.UserInfoResult.Success -> {
                withContext(Dispatchers.Main) {
                    _uiState.update { state ->
                        state.copy(userInfo = result.userInfo, isLoadingUserInfo = false)
                    }
                }
            }

            is StoreUserInfoManager.UserInfoResult.CachedData -> {
                withContext(Dispatchers.Main) {
                    _uiState.update { state ->
                        state.copy(userInfo = result.userInfo, isLoadingUserInfo = false)
                    }
                }

                // Reload without cache if we started with cache
                if (fromCache) {
                    // Only a load that started from cache triggers this second, network-only load,
                    // and that load passes fromCache = false, so the recursion stops after one
                    // level.
                    loadUserInfo(fromCache = false)
                }
            }

            is StoreUserInfoManager.UserInfoResult.Error -> {
                withContext(Dispatchers.Main) {
                    _uiState.update { state ->
                        state.copy(error = result.error, isLoadingUserInfo = false)
                    }
                }
            }
        }
    }

    /**
     * Updates the UI state with store data.
     */
    private suspend fun updateUIWithStoreData(
        monthlyProducts: List<StoreProduct>,
        yearlyProducts: List<StoreProduct>,
        hasMonthlyOffer: Boolean,
        hasYearlyOffer: Boolean,
        isLoading: Boolean,
        hasCachedData: Boolean
    ) {
        withContext(Dispatchers.Main) {
            // Setting error = null means any successful store-data update also clears an error
            // that loadUserInfo set earlier. isRefreshing is not touched here.
            _uiState.update { currentState ->
                currentState.copy(
                    isLoading = isLoading,
                    monthlyProducts = monthlyProducts,
                    yearlyProducts = yearlyProducts,
                    hasMonthlyOffer = hasMonthlyOffer,
                    hasYearlyOffer = hasYearlyOffer,
                    hasCachedData = hasCachedData,
                    error = null
                )
            }
        }
    }

    /**
     * Handles billing state changes.
     */
    private fun handleBillingStateChange(billingState: BillingState) {
        // Any other billing state leaves the selection and isPurchaseLoading unchanged.
        when (billingState) {
            is BillingState.PurchaseSuccess -> {
                // Clear selection after successful purchase
                _uiState.update { state ->
                    state.copy(selectedProduct = null, isPurchaseLoading = false)
                }
            }

            is BillingState.Error, BillingState.UserCancelled -> {
                // Reset purchasing state
                _uiState.update { state ->
                    state.copy(isPurchaseLoading = false)
                }
            }

            else -> {
            }
        }
    }
}
