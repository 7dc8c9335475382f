/*
 * Receives product details from billing and refreshes the prices of products already shown in the
 * store UI state.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ProductsCollector(
    private val viewModel: StoreViewModel
) : FlowCollector<List<ProductDetails>> {

    override suspend fun emit(value: List<ProductDetails>) {
        Timber.d("Received ${value.size} products from billing")

        // Only reload if we have products AND we're displaying cached data
        if (value.isNotEmpty() && (viewModel._uiState.value.monthlyProducts.isNotEmpty() || viewModel._uiState.value.yearlyProducts.isNotEmpty())) {
            viewModel.updateProductPrices(value)
        }
    }
}
