/*
 * Handles each state of a purchase-submission flow. Loading sets the billing state to Processing.
 * Success cancels any background submission queued for the token and then acknowledges the
 * purchase. Errors are classified: a retryable error gets up to five immediate retries, after
 * which the purchase is persisted for background retry, and any other error sets an Error state.
 * The attempt count lives in a shared Ref.IntRef that is passed to each retry, so later attempts
 * keep counting from it.
 */
package com.obrono.gcloudbackup.data.billing

import com.android.billingclient.api.Purchase
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.PurchaseResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

internal class PurchaseSubmitCollector(
    private val billingManager: BillingManager,
    private val purchase: Purchase,
    private val retryCount: Ref.IntRef
) : FlowCollector<RequestState<PurchaseResponse>> {
    override suspend fun emit(state: RequestState<PurchaseResponse>) {
        when (state) {
            is RequestState.Loading -> {
                Timber.tag("BillingManager").d("Submitting purchase to server... (attempt ${retryCount.element + 1})")
                billingManager._billingState.value = BillingState.Processing
            }
            is RequestState.Success -> {
                Timber.tag("BillingManager").i("Purchase submitted successfully to server")
                billingManager.purchaseWorkManager.cancelPurchaseSubmission(purchase.purchaseToken)
                billingManager.acknowledgePurchase(purchase)
            }
            is RequestState.Error -> {
                val classified = billingManager.errorClassifier.classifyError(state.exception, state.httpStatus, state.errorCode)
                Timber.tag("BillingManager").w("Purchase submission failed - Type: ${classified.type}, Retryable: ${classified.shouldRetry}, Message: ${classified.message}")
                if (classified.shouldRetry) {
                    // The count starts at zero, so values 0 to 4 pass and five retries are
                    // allowed; the sixth retryable failure persists the purchase instead.
                    if (retryCount.element < 5) {
                        retryCount.element++
                        val delayIndex = retryCount.element - 1
                        // After the increment the index is the count minus one, so the first retry
                        // (count 1) uses RETRY_DELAYS_MS[0]; any index past the table falls back
                        // to its last delay.
                        val delayMs = if (delayIndex >= 0 && delayIndex < BillingManager.RETRY_DELAYS_MS.size) {
                            BillingManager.RETRY_DELAYS_MS[delayIndex]
                        } else {
                            BillingManager.RETRY_DELAYS_MS.last()
                        }
                        Timber.tag("BillingManager").d("Scheduling immediate retry ${retryCount.element}/5 in ${delayMs}ms")
                        // The retry runs in a new coroutine on the manager's scope, so emit
                        // returns without waiting out the delay.
                        billingManager.coroutineScope.launch {
                            scheduleImmediateRetry(delayMs, purchase, billingManager, retryCount)
                        }
                    } else {
                        Timber.tag("BillingManager").w("Immediate retries exhausted, persisting purchase for background retry")
                        billingManager.coroutineScope.launch {
                            persistForBackgroundRetry(billingManager, purchase, classified, state)
                        }
                    }
                } else {
                    Timber.tag("BillingManager").e("Non-retryable error: ${classified.message}")
                    // Nothing is retried or persisted on this path; the error state is final for
                    // this attempt.
                    billingManager._billingState.value = BillingState.Error(classified.message)
                }
            }
            is RequestState.Idle -> {
                Timber.tag("BillingManager").d("Purchase submission is idle")
            }
        }
    }
}
