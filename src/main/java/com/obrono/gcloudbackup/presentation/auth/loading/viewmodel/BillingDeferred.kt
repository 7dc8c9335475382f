/*
 * Suspending extension that just calls the view model's preloadBillingProducts.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

internal suspend fun EnhancedLoadingViewModel.billingDeferred() =
    this.preloadBillingProducts()
