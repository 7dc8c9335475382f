/*
 * Forwards the given product IDs to the billing manager's product query.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

internal fun StoreViewModel.querySubscriptionProducts(productIds: Set<String>) {
    billingManager.queryProducts(productIds)
}
