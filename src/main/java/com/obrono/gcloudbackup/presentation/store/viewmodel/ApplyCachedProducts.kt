/*
 * Pushes cached monthly and yearly product lists into the store UI state, switching from icons to
 * plans and hiding the loader.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import kotlinx.coroutines.flow.update

internal fun StoreViewModel.applyCachedProducts(
    cached: StoreCacheManager.CachedProducts,
    hasValidMonthly: Boolean,
    hasValidYearly: Boolean
) {
    // The update lambda may rerun if the state changes at the same time, so every field is set
    // together.
    _uiState.update { state ->
        state.copy(
            showPlans = true,
            showIcons = false,
            monthlyProducts = cached.monthlyProducts,
            yearlyProducts = cached.yearlyProducts,
            hasMonthlyOffer = hasValidMonthly,
            hasYearlyOffer = hasValidYearly,
            isLoading = false  // Hide loader and show UI
        )
    }
}
