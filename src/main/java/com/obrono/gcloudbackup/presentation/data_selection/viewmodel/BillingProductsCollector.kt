/*
 * Reacts to each emitted list of billing products by asking the view model to recheck whether a
 * trial offer is available.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class BillingProductsCollector(
    private val viewModel: DataSelectionViewModel
) : FlowCollector<List<ProductDetails>> {
    override suspend fun emit(products: List<ProductDetails>) {
        // An empty list does nothing, so no trial check runs until products exist.
        if (products.isNotEmpty()) {
            Timber.d("Billing products loaded (${products.size} products), checking trial availability")
            viewModel.loadTrialOfferAvailability()
        }
    }
}
