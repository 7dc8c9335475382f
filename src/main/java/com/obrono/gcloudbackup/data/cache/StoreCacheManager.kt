/*
 * Caches store product data in preferences through the get and set preference use cases,
 * serializing with Gson and stamping a write time so reads can reject stale entries. Plain
 * StoreProduct lists live under separate monthly, yearly and timestamp keys with a one-hour
 * lifetime, while CompleteProduct lists are stored as one JSON object carrying its own timestamp
 * and data version, with a thirty-minute lifetime. A raw billing JSON string is kept with no
 * expiry. The cache and clear methods and the data readers catch exceptions and log them, so a
 * failed read becomes a null miss and a failed write is skipped. The invalidate and clear methods
 * reset keys to an empty string and a zero timestamp, which the readers treat as absent, and a
 * diff helper compares old and new product lists by id.
 */
package com.obrono.gcloudbackup.data.cache

import com.obrono.gcloudbackup.data.remote.dto.CompleteProduct
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.data.remote.dto.areComplete
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Holds no in-memory cache; the only field is the Gson instance, so every read goes back to
 * preferences and all callers share the same keys.
 */
@Singleton
class StoreCacheManager @Inject constructor(
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    private val gson = Gson()

    companion object {
        private const val USER_INFO_CACHE_DURATION_MS = 5 * 60 * 1000L // 5 minutes
        // Read by isProductsCacheValid: an entry aged 3,600,000 ms or more counts as expired.
        private const val PRODUCTS_CACHE_DURATION_MS = 60 * 60 * 1000L // 1 hour
        // Read by isCompleteProductsCacheValid: an entry aged 1,800,000 ms or more counts as
        // expired.
        private const val COMPLETE_PRODUCTS_CACHE_DURATION_MS = 30 * 60 * 1000L // 30 minutes
    }

    /**
     * Built on read from three separate preference keys rather than stored as one object;
     * timestamp is the stored write time, not the read time.
     */
    data class CachedProducts(
        val monthlyProducts: List<StoreProduct>,
        val yearlyProducts: List<StoreProduct>,
        val timestamp: Long
    )

    /**
     * Serialized whole into a single key, so lists, timestamp and version are written together;
     * instances built in cacheCompleteProducts take the default version 2, which the reader
     * requires.
     */
    data class CachedCompleteProducts(
        val monthlyProducts: List<CompleteProduct>,
        val yearlyProducts: List<CompleteProduct>,
        val timestamp: Long,
        val dataVersion: Int = 2
    ) {
        /**
         * Both lists must pass the areComplete list extension for the entry to count as complete.
         */
        fun areComplete(): Boolean {
            return monthlyProducts.areComplete() && yearlyProducts.areComplete()
        }
    }

    suspend fun cacheProducts(
        monthlyProducts: List<StoreProduct>,
        yearlyProducts: List<StoreProduct>
    ) {
        // Products with an empty price are dropped before writing. If both lists end up empty
        // nothing is written and the previous lists and timestamp stay. Example: monthly [A price
        // "", B price "1"] and yearly [] store [B] and an empty JSON array.
        try {
            // ✅ SAFETY CHECK: Don't cache empty or invalid products
            val validMonthly = monthlyProducts.filter { it.price.isNotEmpty() }
            val validYearly = yearlyProducts.filter { it.price.isNotEmpty() }

            if (validMonthly.isEmpty() && validYearly.isEmpty()) {
                Timber.w("Not caching products without prices")
                return
            }

            val monthlyJson = gson.toJson(validMonthly)
            val yearlyJson = gson.toJson(validYearly)
            // One timestamp covers both lists; it is written after them and controls the age of
            // both on read.
            val timestamp = System.currentTimeMillis()

            setPreferenceUseCase("store_cached_monthly_products", monthlyJson)
            setPreferenceUseCase("store_cached_yearly_products", yearlyJson)
            setPreferenceUseCase("store_products_cache_timestamp", timestamp)

            Timber.d("Cached ${validMonthly.size} monthly and ${validYearly.size} yearly products with prices")
        } catch (e: Exception) {
            Timber.e(e, "Failed to cache store products")
        }
    }

    suspend fun cacheCompleteProducts(
        monthlyProducts: List<CompleteProduct>,
        yearlyProducts: List<CompleteProduct>
    ) {
        try {
            // Validate products are complete before caching
            if (!monthlyProducts.areComplete() || !yearlyProducts.areComplete()) {
                Timber.w("Not caching incomplete products")
                return
            }

            val timestamp = System.currentTimeMillis()
            val cachedData = CachedCompleteProducts(
                monthlyProducts = monthlyProducts,
                yearlyProducts = yearlyProducts,
                timestamp = timestamp
            )

            val json = gson.toJson(cachedData)
            setPreferenceUseCase("store_cached_complete_products", json)

            Timber.d("Cached ${monthlyProducts.size} monthly and ${yearlyProducts.size} yearly complete products")
        } catch (e: Exception) {
            Timber.e(e, "Failed to cache complete products")
        }
    }

    suspend fun getCachedProducts(): CachedProducts? {
        return try {
            // The three async reads are children of coroutineScope, so if one throws the others
            // are cancelled and the exception reaches the catch, giving null.
            coroutineScope {
                // ✅ PARALLEL RETRIEVAL
                val timestampDeferred = async {
                    // Default 0L stands for no stored timestamp, which isProductsCacheValid
                    // rejects.
                    getPreferenceUseCase("store_products_cache_timestamp", 0L).first()
                }
                val monthlyJsonDeferred = async {
                    getPreferenceUseCase("store_cached_monthly_products", "").first()
                }
                val yearlyJsonDeferred = async {
                    getPreferenceUseCase("store_cached_yearly_products", "").first()
                }

                val timestamp = timestampDeferred.await()
                val monthlyJson = monthlyJsonDeferred.await()
                val yearlyJson = yearlyJsonDeferred.await()

                // Check if cache is still valid
                if (!isProductsCacheValid(timestamp)) {
                    Timber.d("Products cache expired or invalid")
                    return@coroutineScope null
                }

                // Only both keys empty means a miss; one empty side becomes an empty list below.
                if (monthlyJson.isEmpty() && yearlyJson.isEmpty()) {
                    Timber.d("No cached products found")
                    return@coroutineScope null
                }

                // The TypeToken keeps the element type so Gson builds StoreProduct objects and not
                // generic maps.
                val monthlyType = object : TypeToken<List<StoreProduct>>() {}.type
                val yearlyType = object : TypeToken<List<StoreProduct>>() {}.type

                val monthlyProducts = if (monthlyJson.isNotEmpty()) {
                    gson.fromJson<List<StoreProduct>>(monthlyJson, monthlyType)
                } else {
                    emptyList()
                }

                val yearlyProducts = if (yearlyJson.isNotEmpty()) {
                    gson.fromJson<List<StoreProduct>>(yearlyJson, yearlyType)
                } else {
                    emptyList()
                }

                // ✅ VALIDATION: Check if cached products have meaningful data
                val monthlyHasPrices = monthlyProducts.any { it.price.isNotEmpty() }
                val yearlyHasPrices = yearlyProducts.any { it.price.isNotEmpty() }

                if (!monthlyHasPrices && !yearlyHasPrices) {
                    Timber.w("Cached products don't have valid prices, invalidating cache")
                    return@coroutineScope null
                }

                Timber.d("Retrieved cached products: ${monthlyProducts.size} monthly, ${yearlyProducts.size} yearly")

                CachedProducts(
                    monthlyProducts = monthlyProducts,
                    yearlyProducts = yearlyProducts,
                    timestamp = timestamp
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to retrieve cached products")
            null
        }
    }

    suspend fun getCachedCompleteProducts(): CachedCompleteProducts? {
        return try {
            // Checks run in order: missing, expired, old version, incomplete; any failure returns
            // null, and a parse error also lands in the catch as null.
            val json = getPreferenceUseCase("store_cached_complete_products", "").first()

            if (json.isEmpty()) {
                Timber.d("No cached complete products found")
                return null
            }

            val type = object : TypeToken<CachedCompleteProducts>() {}.type
            val cachedData = gson.fromJson<CachedCompleteProducts>(json, type)

            // Check if cache is still valid
            if (!isCompleteProductsCacheValid(cachedData.timestamp)) {
                Timber.d("Complete products cache expired")
                return null
            }

            // CRITICAL: Check data version and completeness
            if (cachedData.dataVersion < 2) {
                Timber.d("Complete products cache is from older version, invalidating")
                return null
            }

            // Completeness is checked again on read because Gson restores the stored JSON without
            // running any validation.
            if (!cachedData.areComplete()) {
                Timber.w("Cached complete products are not actually complete")
                return null
            }

            Timber.d("Retrieved cached complete products: ${cachedData.monthlyProducts.size} monthly, ${cachedData.yearlyProducts.size} yearly")
            cachedData

        } catch (e: Exception) {
            Timber.e(e, "Failed to retrieve cached complete products")
            null
        }
    }

    suspend fun cacheBillingProducts(billingProductsJson: String) {
        try {
            // Stored as given with no timestamp or check; only clearCache resets it,
            // invalidateProductCache leaves it.
            setPreferenceUseCase("store_cached_billing_products", billingProductsJson)
            Timber.d("Cached billing products data")
        } catch (e: Exception) {
            Timber.e(e, "Failed to cache billing products")
        }
    }

    suspend fun getCachedBillingProducts(): String? {
        return try {
            val json = getPreferenceUseCase("store_cached_billing_products", "").first()
            // An empty stored value is reported as null, the same as a read failure.
            if (json.isNotEmpty()) {
                Timber.d("Retrieved cached billing products")
                json
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to retrieve cached billing products")
            null
        }
    }

    fun isProductsCacheValid(timestamp: Long): Boolean {
        // Zero means never written or reset by invalidate or clear. Example: written at T and
        // checked at T+59 min gives age 3,540,000 < 3,600,000, valid; at T+60 min the age equals
        // the limit and is invalid. A future timestamp gives a negative age and counts as valid.
        if (timestamp == 0L) return false
        val cacheAge = System.currentTimeMillis() - timestamp
        return cacheAge < PRODUCTS_CACHE_DURATION_MS
    }

    fun isCompleteProductsCacheValid(timestamp: Long): Boolean {
        // Same rule as isProductsCacheValid with the 1,800,000 ms limit.
        if (timestamp == 0L) return false
        val cacheAge = System.currentTimeMillis() - timestamp
        return cacheAge < COMPLETE_PRODUCTS_CACHE_DURATION_MS
    }

    suspend fun shouldRefreshProducts(): Boolean {
        // Looks only at the timestamp, not the lists or prices, so it can return false while
        // getCachedProducts returns null. It has no catch, so a preference error reaches the
        // caller.
        val timestamp = getPreferenceUseCase("store_products_cache_timestamp", 0L).first()
        return !isProductsCacheValid(timestamp)
    }

    /**
     * Checks only age, not version or completeness, so it can return false while
     * getCachedCompleteProducts rejects the entry; parse or read errors return true.
     */
    suspend fun shouldRefreshCompleteProducts(): Boolean {
        return try {
            val json = getPreferenceUseCase("store_cached_complete_products", "").first()

            if (json.isEmpty()) return true

            val type = object : TypeToken<CachedCompleteProducts>() {}.type
            val cachedData = gson.fromJson<CachedCompleteProducts>(json, type)

            !isCompleteProductsCacheValid(cachedData.timestamp)
        } catch (e: Exception) {
            Timber.e(e, "Error checking complete products cache validity")
            true // If error, force refresh
        }
    }

    /**
     * Clears the cached product data so the next request reloads it from the Play Store.
     */
    suspend fun invalidateProductCache() {
        // Resets both product caches but leaves the billing JSON and the user-info timestamp.
        try {
            // Clear product cache to force fresh data from Play Store
            setPreferenceUseCase("store_cached_monthly_products", "")
            setPreferenceUseCase("store_cached_yearly_products", "")
            setPreferenceUseCase("store_cached_complete_products", "")
            setPreferenceUseCase("store_products_cache_timestamp", 0L)

            Timber.d("Invalidated product cache - will refresh from Play Store on next request")
        } catch (e: Exception) {
            Timber.e(e, "Failed to invalidate product cache")
        }
    }

    /**
     * Also resets the billing JSON and the store_user_info_cache_timestamp key, which no other
     * method here reads or writes.
     */
    suspend fun clearCache() {
        try {
            // Clear all cached data
            setPreferenceUseCase("store_cached_monthly_products", "")
            setPreferenceUseCase("store_cached_yearly_products", "")
            setPreferenceUseCase("store_cached_billing_products", "")
            setPreferenceUseCase("store_cached_complete_products", "")
            setPreferenceUseCase("store_products_cache_timestamp", 0L)
            setPreferenceUseCase("store_user_info_cache_timestamp", 0L)

            Timber.d("Cleared all store cache")
        } catch (e: Exception) {
            Timber.e(e, "Failed to clear store cache")
        }
    }

    /**
     * Check if products have changed compared to cached version
     */
    fun findChangedProducts(
        oldProducts: List<StoreProduct>,
        newProducts: List<StoreProduct>
    ): ProductChanges {
        // associateBy keeps the last product for a repeated id, so duplicates compare against the
        // later entry.
        val oldMap = oldProducts.associateBy { it.id }
        val newMap = newProducts.associateBy { it.id }

        val added = newProducts.filter { it.id !in oldMap }
        val removed = oldProducts.filter { it.id !in newMap }
        // updated holds the new versions. Example: old [a price 1], new [a price 2, b] gives added
        // [b], removed [] and updated [a with price 2].
        val updated = newProducts.filter { product ->
            val oldProduct = oldMap[product.id]
            oldProduct != null && hasProductChanged(oldProduct, product)
        }

        if (added.isNotEmpty() || removed.isNotEmpty() || updated.isNotEmpty()) {
            // Logging only; the !! holds because updated contains only ids found in oldMap.
            Timber.d("""
                Product changes detected:
                Added: ${added.size} products
                Removed: ${removed.size} products  
                Updated: ${updated.size} products
                Updated details: ${updated.map { "${it.id}: ${getChangeDescription(oldMap[it.id]!!, it)}" }}
            """.trimIndent())
        }

        return ProductChanges(added, removed, updated)
    }

    /**
     * Any one differing field out of the ten marks the product updated; id is not compared since
     * matching is by id.
     */
    private fun hasProductChanged(oldProduct: StoreProduct, newProduct: StoreProduct): Boolean {
        return oldProduct.price != newProduct.price ||
                oldProduct.title != newProduct.title ||
                oldProduct.description != newProduct.description ||
                oldProduct.features != newProduct.features ||
                oldProduct.hasDiscount != newProduct.hasDiscount ||
                oldProduct.discountPrice != newProduct.discountPrice ||
                oldProduct.discountPercentage != newProduct.discountPercentage ||
                oldProduct.introductoryPrice != newProduct.introductoryPrice ||
                oldProduct.regularPrice != newProduct.regularPrice ||
                oldProduct.displayOrder != newProduct.displayOrder
    }

    /**
     * Describes fewer fields than hasProductChanged checks: title, discountPrice,
     * discountPercentage and regularPrice changes add no text, so an updated product can log an
     * empty description.
     */
    private fun getChangeDescription(oldProduct: StoreProduct, newProduct: StoreProduct): String {
        val changes = mutableListOf<String>()
        if (oldProduct.price != newProduct.price) changes.add("price: ${oldProduct.price} → ${newProduct.price}")
        if (oldProduct.description != newProduct.description) changes.add("description changed")
        if (oldProduct.features != newProduct.features) changes.add("features: [${oldProduct.features.joinToString(", ")}] → [${newProduct.features.joinToString(", ")}]")
        if (oldProduct.hasDiscount != newProduct.hasDiscount) changes.add("discount: ${oldProduct.hasDiscount} → ${newProduct.hasDiscount}")
        if (oldProduct.introductoryPrice != newProduct.introductoryPrice) changes.add("intro price: ${oldProduct.introductoryPrice} → ${newProduct.introductoryPrice}")
        if (oldProduct.displayOrder != newProduct.displayOrder) changes.add("displayOrder: ${oldProduct.displayOrder} → ${newProduct.displayOrder}")
        return changes.joinToString("; ")
    }

    data class ProductChanges(
        val added: List<StoreProduct>,
        val removed: List<StoreProduct>,
        val updated: List<StoreProduct>
    ) {
        /**
         * Uses the same condition as the log guard in findChangedProducts.
         */
        fun hasChanges(): Boolean = added.isNotEmpty() || removed.isNotEmpty() || updated.isNotEmpty()
    }
}
