/*
 * Turns billing state events into store UI state changes for the view model it wraps. Success,
 * deferral, error and cancellation each clear the purchase loader. Success and deferral also clear
 * any error, while error and cancellation leave it as it was.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.data.billing.BillingState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class BillingStateCollector(
    private val viewModel: StoreViewModel
) : FlowCollector<BillingState> {

    override suspend fun emit(value: BillingState) {
        // States other than these four leave the UI state unchanged, so a purchase loader that is
        // showing stays visible.
        when (value) {
            is BillingState.PurchaseSuccess -> {
                // Purchase succeeded, dismiss loader
                viewModel._uiState.update {
                    it.copy(
                        isPurchaseLoading = false,
                        error = null
                    )
                }
            }

            is BillingState.PurchaseDeferred -> {
                // Purchase deferred, dismiss loader
                Timber.d("Purchase deferred for background retry, dismissing loader")
                viewModel._uiState.update {
                    it.copy(
                        isPurchaseLoading = false,
                        error = null
                    )
                }
            }

            is BillingState.Error -> {
                // Purchase failed, dismiss loader
                viewModel._uiState.update { it.copy(isPurchaseLoading = false) }
            }

            // UserCancelled is matched by equality rather than by type, unlike the other branches.
            BillingState.UserCancelled -> {
                // User cancelled purchase, dismiss loader
                viewModel._uiState.update { it.copy(isPurchaseLoading = false) }
            }

            else -> {
                // Other states don't need special handling
            }
        }
    }
}
