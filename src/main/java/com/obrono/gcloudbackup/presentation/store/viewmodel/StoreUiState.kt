/*
 * Holds the store screen's state as one value of read-only fields: separate loading flags for user
 * info, products, purchase and refreshes, an optional error, the fetched account info, monthly and
 * yearly product lists, and the chosen product and tab.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * User info and products default to loading, so a new instance shows both as pending until they
 * are cleared.
 */
data class StoreUiState(
    val isLoading: Boolean = false,
    val isLoadingUserInfo: Boolean = true,
    val isLoadingProducts: Boolean = true,
    val isPurchaseLoading: Boolean = false,
    val isBackgroundRefreshing: Boolean = false,
    val error: ErrorInfo? = null,
    val userInfo: FullUserInfoResponse? = null,
    val monthlyProducts: List<StoreProduct> = emptyList(),
    val yearlyProducts: List<StoreProduct> = emptyList(),
    val selectedProduct: StoreProduct? = null,
    val selectedTab: StoreTab = StoreTab.MONTHLY,
    val hasCachedData: Boolean = false,
    val hasMonthlyOffer: Boolean = false,
    val hasYearlyOffer: Boolean = false,
    val billingPricesLoaded: Boolean = false,
    val isRefreshing: Boolean = false,
    val isFreeTrialAvailableMonthly: Boolean = false,
    val isFreeTrialAvailableYearly: Boolean = false,
)
