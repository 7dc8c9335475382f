/*
 * Builds the subscription list shown in the store by fetching product metadata from the API,
 * matching it by store ID against Play Billing ProductDetails, and caching and returning the
 * combined result as a StoreDataState. loadCompleteProducts runs the whole pipeline in order: API
 * fetch, ID extraction, billing query with polling, combination, validation, then caching.
 * loadCachedCompleteProducts and shouldRefreshProducts only read the cache, so a caller can show
 * cached data first and use the refresh check to decide whether to run the full load. The
 * coordinator keeps no state of its own; it reads BillingManager's products value and reads and
 * writes StoreCacheManager.
 */
package com.obrono.gcloudbackup.domain.coordinator

import com.android.billingclient.api.ProductDetails
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import com.obrono.gcloudbackup.data.remote.dto.CompleteProduct
import com.obrono.gcloudbackup.data.remote.dto.StoreDataState
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsResponse
import com.obrono.gcloudbackup.data.remote.dto.areComplete
import com.obrono.gcloudbackup.data.remote.dto.toStoreProduct
import com.obrono.gcloudbackup.domain.usecase.store.GetStoreProductsUseCase
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * One shared instance, so every caller reads and writes the same StoreCacheManager through it.
 */
@Singleton
class StoreDataCoordinator @Inject constructor(
    private val getStoreProductsUseCase: GetStoreProductsUseCase,
    private val billingManager: BillingManager,
    private val storeCacheManager: StoreCacheManager
) {

    companion object {
        private const val TAG = "StoreDataCoordinator"
        /**
         * The 20 polls with 500 ms delays in queryBillingWithTimeout add up to about this same
         * span, so which ends first decides the outcome: if the timeout wins the call throws
         * "Billing service timeout", and if the loop wins it returns an empty list, which later
         * ends as "Failed to load complete product data".
         */
        private const val BILLING_TIMEOUT_MS = 10000L
    }

    /**
     * Loads products from the API, combines them with billing data and caches the result.
     * Returns an error state if no complete products could be built.
     */
    suspend fun loadCompleteProducts(): StoreDataState = withContext(Dispatchers.IO) {
        // Every exception thrown by the helpers below ends in the catch at the bottom and becomes
        // an Error state carrying its message, so this method does not throw for those failures.
        try {
            Timber.tag(TAG).d("Starting complete products load")

            // Step 1: Get API data (monthly/yearly structure and metadata)
            coroutineContext.ensureActive()
            // Throws when the API reports an error, giving an Error state such as "API request
            // failed: <message>".
            val apiProducts = loadApiProducts()
            coroutineContext.ensureActive()

            // Step 2: Query billing client for the subscription IDs
            val subscriptionIds = extractSubscriptionIds(apiProducts)
            // Empty when the API returned no products or every storeId was null or empty; billing
            // is then never queried.
            if (subscriptionIds.isEmpty()) {
                Timber.tag(TAG).w("No subscription IDs found in API products")
                return@withContext StoreDataState.Error("No valid products found")
            }
            
            // Returns the first non-empty billing product list, or throws once BILLING_TIMEOUT_MS
            // has passed.
            val billingProducts = queryBillingWithTimeout(subscriptionIds)
            coroutineContext.ensureActive()

            // Step 3: Combine data
            val completeProducts = combineApiAndBillingData(apiProducts, billingProducts)
            coroutineContext.ensureActive()

            // Step 4: Validate complete data
            val hasValidMonthly = completeProducts.monthlyProducts.areComplete()
            val hasValidYearly = completeProducts.yearlyProducts.areComplete()

            // One list passing areComplete is enough here, while loadCachedCompleteProducts
            // requires both, so a result cached from a load where only one list passed is later
            // rejected from the cache.
            if (!hasValidMonthly && !hasValidYearly) {
                Timber.tag(TAG).e("No complete products after combination")
                return@withContext StoreDataState.Error("Failed to load complete product data")
            }

            // Step 5: Cache complete data
            cacheCompleteProducts(completeProducts)

            Timber.tag(TAG).d(
                """
                    Successfully loaded complete products:
                    Monthly: ${completeProducts.monthlyProducts.size}
                    Yearly: ${completeProducts.yearlyProducts.size}
                """.trimIndent()
            )

            // The lists are returned as combined, even if one of them failed areComplete.
            StoreDataState.Ready(
                monthlyProducts = completeProducts.monthlyProducts,
                yearlyProducts = completeProducts.yearlyProducts
            )

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load complete products")
            // Falls back to a fixed text when the exception has no message.
            StoreDataState.Error(e.message ?: "Unknown error occurred")
        }
    }
    
    /**
     * Load cached complete products if available
     */
    suspend fun loadCachedCompleteProducts(): StoreDataState? {
        // A failure while reading the cache is treated the same as having no cache: the result is
        // null.
        return try {
            val cachedProducts = storeCacheManager.getCachedCompleteProducts()

            // Both lists must pass areComplete, which is stricter than the check on a fresh load.
            if (cachedProducts != null &&
                cachedProducts.monthlyProducts.areComplete() &&
                cachedProducts.yearlyProducts.areComplete()
            ) {
                Timber.tag(TAG).d("Loaded valid cached complete products")
                StoreDataState.Ready(
                    monthlyProducts = cachedProducts.monthlyProducts,
                    yearlyProducts = cachedProducts.yearlyProducts
                )
            } else {
                Timber.tag(TAG).d("No valid cached complete products available")
                null
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load cached complete products")
            null
        }
    }
    
    /**
     * Check if products need refresh (cache expired)
     */
    suspend fun shouldRefreshProducts(): Boolean {
        // Any error reading the cache answers true, so the caller goes back to the network instead
        // of keeping possibly stale data.
        return try {
            storeCacheManager.shouldRefreshCompleteProducts()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking cache validity")
            true // Default to refresh on error
        }
    }
    
    // Private helper methods
    
    private suspend fun loadApiProducts(): ApiProductsData {
        Timber.tag(TAG).d("Loading products from API")
        
        // Suspends until the first emission that is neither Loading nor Idle; if the flow
        // completes without such a value, first throws NoSuchElementException, which
        // loadCompleteProducts turns into an Error state.
        val response = getStoreProductsUseCase().first { 
            it !is RequestState.Loading && it !is RequestState.Idle 
        }
        
        return when (response) {
            is RequestState.Success -> {
                val data = response.data
                // A null data body or a null monthly or yearly list maps to an empty list rather
                // than failing.
                val monthlyProducts = mapMonthlyProducts(data.data?.monthly)
                val yearlyProducts = mapYearlyProducts(data.data?.yearly)
                
                Timber.tag(TAG).d("API products loaded: ${monthlyProducts.size} monthly, ${yearlyProducts.size} yearly")
                
                ApiProductsData(monthlyProducts, yearlyProducts)
            }
            is RequestState.Error -> {
                throw Exception("API request failed: ${response.message}")
            }
            else -> {
                // Reached for any other RequestState subtype that passes the filter above.
                throw Exception("Unexpected API state after filtering")
            }
        }
    }
    
    /**
     * Example: storeIds "a", "", null and "a" give the set {"a"}; empty IDs come from the mappers,
     * which replace a missing storeId with "".
     */
    private fun extractSubscriptionIds(apiProducts: ApiProductsData): Set<String> {
        val allProducts = apiProducts.monthlyProducts + apiProducts.yearlyProducts
        return allProducts.mapNotNull { it.id }.filter { it.isNotEmpty() }.toSet()
    }
    
    /**
     * Starts the billing query, then polls billingManager.products.value instead of waiting on a
     * callback. The first non-empty value is accepted as is; matching it to the API IDs happens
     * only in combineApiAndBillingData.
     */
    private suspend fun queryBillingWithTimeout(subscriptionIds: Set<String>): List<ProductDetails> {
        Timber.tag(TAG).d("Querying billing for subscription IDs: $subscriptionIds")
        
        // Trigger billing query
        billingManager.queryProducts(subscriptionIds)
        
        // Wait for billing data with timeout and cancellation support
        val billingResult = kotlinx.coroutines.withTimeoutOrNull(BILLING_TIMEOUT_MS) {
            // Check for billing products periodically
            repeat(20) { // Check 20 times over 10 seconds
                // Lets a cancelled caller stop polling between checks instead of running the full
                // loop.
                coroutineContext.ensureActive() // Check for cancellation
                
                val products = billingManager.products.value
                if (products.isNotEmpty()) {
                    Timber.tag(TAG).d("Billing products received: ${products.size}")
                    return@withTimeoutOrNull products
                }
                kotlinx.coroutines.delay(500) // Check every 500ms
            }
            emptyList()
        }
        
        // Null only when withTimeoutOrNull ran out of time; an empty list from a finished loop
        // passes through unchanged.
        return billingResult ?: run {
            Timber.tag(TAG).w("Billing query timeout after ${BILLING_TIMEOUT_MS}ms")
            throw Exception("Billing service timeout")
        }
    }
    
    /**
     * Joins by productId equal to the API storeId. associateBy keeps the last ProductDetails when
     * a productId repeats, and API products with no billing match are dropped with a warning, so
     * each output list can be shorter than its input.
     */
    private fun combineApiAndBillingData(
        apiProducts: ApiProductsData, 
        billingProducts: List<ProductDetails>
    ): CompleteProductsData {
        Timber.tag(TAG).d("Combining API and billing data")
        
        // Create billing products lookup map
        val billingMap = billingProducts.associateBy { it.productId }
        
        // Combine monthly data
        val completeMonthly = apiProducts.monthlyProducts.mapNotNull { apiProduct ->
            val billingProduct = billingMap[apiProduct.id]
            // CompleteProduct.create runs only for pairs where both the API and billing sides are
            // present.
            if (billingProduct != null) {
                CompleteProduct.create(apiProduct, billingProduct)
            } else {
                Timber.tag(TAG).w("No billing data for monthly product: ${apiProduct.id}")
                null
            }
        }
        
        // Combine yearly data
        val completeYearly = apiProducts.yearlyProducts.mapNotNull { apiProduct ->
            val billingProduct = billingMap[apiProduct.id]
            if (billingProduct != null) {
                CompleteProduct.create(apiProduct, billingProduct)
            } else {
                Timber.tag(TAG).w("No billing data for yearly product: ${apiProduct.id}")
                null
            }
        }
        
        Timber.tag(TAG).d(
            """
            Combined products result:
            Monthly: ${completeMonthly.size} complete (from ${apiProducts.monthlyProducts.size} API)
            Yearly: ${completeYearly.size} complete (from ${apiProducts.yearlyProducts.size} API)
        """.trimIndent()
        )
        
        // Either list may be empty here; loadCompleteProducts decides whether that is an error.
        return CompleteProductsData(completeMonthly, completeYearly)
    }
    
    /**
     * Writes the same products to the cache in two formats. A failure is logged and not rethrown,
     * so loadCompleteProducts still returns Ready.
     */
    private suspend fun cacheCompleteProducts(completeProducts: CompleteProductsData) {
        try {
            // Map complete products back to StoreProduct for the product cache
            val monthlyForCache = completeProducts.monthlyProducts.map { it.toStoreProduct() }
            val yearlyForCache = completeProducts.yearlyProducts.map { it.toStoreProduct() }
            
            // If this write succeeds and the next one throws, the first cache keeps the new data
            // while the second keeps its old data.
            storeCacheManager.cacheCompleteProducts(
                completeProducts.monthlyProducts,
                completeProducts.yearlyProducts
            )

            // Also cache in the StoreProduct format
            storeCacheManager.cacheProducts(monthlyForCache, yearlyForCache)
            
            Timber.tag(TAG).d("Cached complete products successfully")
            
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to cache complete products")
            // Don't throw - caching failure shouldn't break the flow
        }
    }
    
    /**
     * Null entries are skipped. A null storeId becomes "", which extractSubscriptionIds filters
     * out and no billing product matches. The literal "Monthly Andriod" is removed from the name,
     * so "Pro Monthly Andriod" becomes "Pro "; a null name becomes "Monthly Plan", and a blank or
     * null description becomes "". A missing displayOrder becomes Int.MAX_VALUE.
     */
    private fun mapMonthlyProducts(monthlyData: List<StoreProductsResponse.Data.Monthly?>?): List<StoreProduct> {
        return monthlyData?.mapNotNull { monthly ->
            monthly?.let {
                StoreProduct(
                    it.storeId ?: "",
                    it.name?.replace("Monthly Andriod", "") ?: "Monthly Plan",
                    it.description?.takeIf { desc -> desc.isNotBlank() } ?: "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    null,
                    null,
                    "Monthly",
                    "monthly",
                    emptyList(),
                    false,
                    false,
                    displayOrder = it.displayOrder ?: Int.MAX_VALUE
                )
            }
        } ?: emptyList()
    }

    /**
     * Same mapping as mapMonthlyProducts, with "Yearly Andriod" removed from the name, "Yearly
     * Plan" used for a null name, and the yearly period values.
     */
    private fun mapYearlyProducts(yearlyData: List<StoreProductsResponse.Data.Yearly?>?): List<StoreProduct> {
        return yearlyData?.mapNotNull { yearly ->
            yearly?.let {
                StoreProduct(
                    it.storeId ?: "",
                    it.name?.replace("Yearly Andriod", "") ?: "Yearly Plan",
                    it.description?.takeIf { desc -> desc.isNotBlank() } ?: "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    null,
                    null,
                    "Yearly",
                    "yearly",
                    emptyList(),
                    false,
                    false,
                    displayOrder = it.displayOrder ?: Int.MAX_VALUE
                )
            }
        } ?: emptyList()
    }
    
    // Internal data classes for coordination
    private data class ApiProductsData(
        val monthlyProducts: List<StoreProduct>,
        val yearlyProducts: List<StoreProduct>
    )
    
    /**
     * Holds only the products that found a billing match; loadCompleteProducts validates it and
     * returns it as a Ready state.
     */
    private data class CompleteProductsData(
        val monthlyProducts: List<CompleteProduct>,
        val yearlyProducts: List<CompleteProduct>
    )
}
