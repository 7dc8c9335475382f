/*
 * Loads the complete monthly and yearly product lists through storeDataCoordinator and folds the
 * outcome into the view model's UI state flow. Loading flags are set first, then the coordinator's
 * result either fills the product lists and free-trial flags or becomes an error. On success,
 * prices from billingManager are applied through updateProductPrices only after the new lists are
 * written, so that order must be kept. Coroutine cancellation is passed on, and any other
 * exception is shown as a network error.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.StoreDataState
import com.obrono.gcloudbackup.data.remote.dto.toStoreProduct
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * When isBackgroundRefresh is false and cached data already exists, no flag is set at all, so the
 * cached products stay on screen without a spinner.
 */
internal suspend fun StoreViewModel.loadCompleteProducts(isBackgroundRefresh: Boolean = false) {
    try {
        // Only show loading for first-time loads, not background refreshes
        if (isBackgroundRefresh) {
            // Background refresh - don't show loading indicator
            _uiState.update {
                it.copy(
                    isBackgroundRefreshing = true,
                    error = null
                )
            }
        } else if (!_uiState.value.hasCachedData) {
            // First-time load - show loading indicator
            _uiState.update {
                it.copy(
                    isLoading = true,
                    error = null
                )
            }
        }

        val storeState = storeDataCoordinator.loadCompleteProducts()

        when (storeState) {
            is StoreDataState.Ready -> {
                Timber.d("DEBUG_FEATURES: Complete products loaded successfully")
                Timber.d("Monthly: ${storeState.monthlyProducts.size} complete products")
                Timber.d("Yearly: ${storeState.yearlyProducts.size} complete products")

                // Debug: Log features for each complete product
                storeState.monthlyProducts.forEach { product ->
                    Timber.d("DEBUG_FEATURES: ${product.id} features: ${product.features}")
                }
                storeState.yearlyProducts.forEach { product ->
                    Timber.d("DEBUG_FEATURES: ${product.id} features: ${product.features}")
                }

                // Convert to StoreProduct objects for UI consistency
                val monthlyStoreProducts = storeState.monthlyProducts.map { it.toStoreProduct() }
                // Conversion happens before the state update so the UI only ever receives
                // StoreProduct lists, never the raw coordinator products.
                val yearlyStoreProducts = storeState.yearlyProducts.map { it.toStoreProduct() }
                
                // Check if any products have introductory offers
                val hasMonthlyIntroOffers = storeState.monthlyProducts.any { it.hasIntroductoryOffer }
                // Each trial flag is true if at least one product of that period has an
                // introductory offer; an empty list gives false.
                val hasYearlyIntroOffers = storeState.yearlyProducts.any { it.hasIntroductoryOffer }

                // This success path is the only one that clears isLoadingProducts and sets
                // billingPricesLoaded; the error and exception paths leave both as they were.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        isBackgroundRefreshing = false,
                        isLoadingProducts = false,
                        error = null,
                        monthlyProducts = monthlyStoreProducts,
                        yearlyProducts = yearlyStoreProducts,
                        billingPricesLoaded = true,
                        isFreeTrialAvailableMonthly = hasMonthlyIntroOffers,
                        isFreeTrialAvailableYearly = hasYearlyIntroOffers
                    )
                }

                // Enhance product prices from billing manager if products were updated
                val currentProductMap = billingManager.products.value
                // An empty billing map leaves the prices exactly as converted from the
                // coordinator's products.
                if (currentProductMap.isNotEmpty()) {
                    Timber.d("Updating prices from ${currentProductMap.size} billing products after loading API products")
                    updateProductPrices(currentProductMap)
                }

                Timber.d("Complete products loading finished successfully")
            }

            is StoreDataState.Error -> {
                Timber.e("Failed to load complete products: ${storeState.message}")
                // The match ignores case, so a message such as "Request Timeout" becomes a
                // retryable billing error with the localized text, while any other message is
                // shown verbatim as a server error.
                val errorInfo = if (storeState.message.contains("Billing", true) || storeState.message.contains("timeout", true)) {
                    ErrorInfo(
                        type = ErrorType.BILLING_ERROR,
                        message = context.getString(R.string.billing_google_play_error),
                        isRetryable = true
                    )
                } else {
                    ErrorInfo(
                        type = ErrorType.SERVER_ERROR,
                        message = storeState.message
                    )
                }
                // Product lists are not touched here, so products from an earlier successful load
                // stay visible next to the error.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        isBackgroundRefreshing = false,
                        error = errorInfo
                    )
                }
            }

            is StoreDataState.Loading -> {
                // Handle loading state if needed - this shouldn't happen here since we're loading products
            }
        }

    } catch (e: CancellationException) {
        // Rethrown so cancellation reaches the coroutine instead of being caught below and shown
        // as a network error.
        throw e
    } catch (e: Exception) {
        // Every other exception is shown as a network error. A null exception message falls back to a
        // fixed text.
        Timber.e(e, "Error loading complete products")
        _uiState.update {
            it.copy(
                isLoading = false,
                isRefreshing = false,
                isBackgroundRefreshing = false,
                error = ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = e.message ?: "Unknown error"
                )
            )
        }
    }
}
