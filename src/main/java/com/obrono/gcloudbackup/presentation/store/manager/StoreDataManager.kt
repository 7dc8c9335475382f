/*
 * Loads store products for two billing periods through StoreDataCoordinator and wraps them in a
 * StoreDataResult for callers. loadStoreData reads the cache first and returns it when the
 * coordinator says no refresh is due. Otherwise it fetches fresh products and falls back to the
 * cached ones if that fetch fails. refreshDataInBackground fetches again, compares the result with
 * the lists the caller already shows, and returns a result only when they differ. The class keeps
 * no mutable state of its own; each call goes through the injected coordinator.
 */
package com.obrono.gcloudbackup.presentation.store.manager

import com.obrono.gcloudbackup.data.remote.dto.CompleteProduct
import com.obrono.gcloudbackup.data.remote.dto.StoreDataState
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.data.remote.dto.toStoreProduct
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

@Singleton
class StoreDataManager @Inject constructor(
    private val storeDataCoordinator: StoreDataCoordinator
) {

    companion object {
        private const val TAG = "StoreDataManager"
    }

    /**
     * Success comes from a fresh load. CachedData also carries needsRefresh, which says whether
     * the coordinator considers the cache stale. Error wraps an ErrorInfo.
     */
    sealed class StoreDataResult {
        data class Success(
            val monthlyProducts: List<StoreProduct>,
            val yearlyProducts: List<StoreProduct>,
            val hasMonthlyOffer: Boolean,
            val hasYearlyOffer: Boolean
        ) : StoreDataResult()

        data class CachedData(
            val monthlyProducts: List<StoreProduct>,
            val yearlyProducts: List<StoreProduct>,
            val hasMonthlyOffer: Boolean,
            val hasYearlyOffer: Boolean,
            val needsRefresh: Boolean
        ) : StoreDataResult()

        data class Error(val error: ErrorInfo) : StoreDataResult()
    }

    /**
     * Runs on Dispatchers.IO. A cache miss yields an Error from loadCachedData; that Error is
     * never returned directly and only decides whether a fetch failure has cached data to fall
     * back on.
     */
    suspend fun loadStoreData(): StoreDataResult = withContext(Dispatchers.IO) {
        try {
            Timber.tag(TAG).d("Loading store data")

            // First, try to load cached data
            val cachedResult = loadCachedData()

            // If we have valid cached data that doesn't need refresh, return it
            if (cachedResult is StoreDataResult.CachedData && !cachedResult.needsRefresh) {
                // This labelled return leaves the withContext block, and its value becomes the
                // function's result, so no network fetch happens.
                return@withContext cachedResult
            }

            // Load fresh data
            val freshResult = storeDataCoordinator.loadCompleteProducts()

            // Reached when the cache is missing or needsRefresh is true. Any StoreDataState other
            // than Ready or Error goes to the else branch.
            when (freshResult) {
                is StoreDataState.Ready -> {
                    val successResult = convertToStoreResult(
                        freshResult.monthlyProducts,
                        freshResult.yearlyProducts
                    )
                    Timber.tag(TAG).d("Fresh data loaded successfully")
                    successResult
                }

                is StoreDataState.Error -> {
                    // A stale cache with needsRefresh true is still preferred over an error here.
                    // NETWORK_ERROR is reported only when there was no cache at all.
                    Timber.tag(TAG).e("Failed to load fresh data: ${freshResult.message}")
                    // Return cached data if available, otherwise return error
                    when (cachedResult) {
                        is StoreDataResult.CachedData -> cachedResult

                        else -> StoreDataResult.Error(
                            ErrorInfo(
                                type = ErrorType.NETWORK_ERROR,
                                message = freshResult.message
                            )
                        )
                    }
                }

                else -> {
                    StoreDataResult.Error(
                        ErrorInfo(
                            type = ErrorType.UNKNOWN_ERROR,
                            message = "Unexpected loading state"
                        )
                    )
                }
            }

        } catch (e: Exception) {
            // An exception from the coordinator or from product conversion ends the load with
            // UNKNOWN_ERROR, using the exception message or a fixed fallback text.
            Timber.tag(TAG).e(e, "Error loading store data")
            StoreDataResult.Error(
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = e.message ?: "Failed to load store data"
                )
            )
        }
    }

    /**
     * Returns null to mean the caller should keep its current lists, whether nothing changed, the
     * fetch failed or an exception was thrown. Unlike loadStoreData, it does not switch
     * dispatchers.
     */
    suspend fun refreshDataInBackground(
        currentMonthly: List<StoreProduct>,
        currentYearly: List<StoreProduct>
    ): StoreDataResult? {
        return try {
            val result = storeDataCoordinator.loadCompleteProducts()
            when (result) {
                is StoreDataState.Ready -> {
                    // Check if there are actual changes
                    val newMonthlyProducts =
                        result.monthlyProducts.map { it.toStoreProduct() }
                    val newYearlyProducts = result.yearlyProducts.map { it.toStoreProduct() }

                    // List inequality compares elements pairwise in order using
                    // StoreProduct.equals. The same products in a different order therefore count
                    // as a change and produce a new Success.
                    if (currentMonthly != newMonthlyProducts ||
                        currentYearly != newYearlyProducts
                    ) {
                        Timber.tag(TAG).d("Background refresh detected changes")
                        // Passes the original CompleteProduct lists, so the mapping is done again
                        // inside convertToStoreResult.
                        convertToStoreResult(result.monthlyProducts, result.yearlyProducts)
                    } else {
                        Timber.tag(TAG).d("No changes detected in background refresh")
                        null
                    }
                }

                is StoreDataState.Error -> {
                    Timber.tag(TAG).w("Background refresh failed: ${result.message}")
                    null // Keep current data
                }

                else -> null
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in background refresh")
            null
        }
    }

    /**
     * Any state other than Ready becomes an Error. shouldRefreshProducts is consulted only when
     * the cache holds products.
     */
    private suspend fun loadCachedData(): StoreDataResult {
        val result = storeDataCoordinator.loadCachedCompleteProducts()
        return when (result) {
            is StoreDataState.Ready -> {
                val needsRefresh = storeDataCoordinator.shouldRefreshProducts()
                val monthlyProducts = result.monthlyProducts.map { it.toStoreProduct() }
                val yearlyProducts = result.yearlyProducts.map { it.toStoreProduct() }
                // The offer flags come from CompleteProduct, not from the mapped StoreProduct.
                // Each flag is true if at least one product in that period has an introductory
                // offer, and false for an empty list.
                val hasMonthlyOffer = result.monthlyProducts.any { it.hasIntroductoryOffer }
                val hasYearlyOffer = result.yearlyProducts.any { it.hasIntroductoryOffer }

                Timber.tag(TAG)
                    .d("Loaded cached data, needs refresh: $needsRefresh")

                StoreDataResult.CachedData(
                    monthlyProducts = monthlyProducts,
                    yearlyProducts = yearlyProducts,
                    hasMonthlyOffer = hasMonthlyOffer,
                    hasYearlyOffer = hasYearlyOffer,
                    needsRefresh = needsRefresh
                )
            }

            else -> {
                StoreDataResult.Error(
                    ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = "No cached data available"
                    )
                )
            }
        }
    }

    /**
     * Shared by the fresh load and the background refresh, so both produce Success values built
     * the same way. For example, two monthly products where only one has an introductory offer
     * give hasMonthlyOffer true.
     */
    private fun convertToStoreResult(
        monthlyProducts: List<CompleteProduct>,
        yearlyProducts: List<CompleteProduct>
    ): StoreDataResult.Success {
        val monthlyStoreProducts = monthlyProducts.map { it.toStoreProduct() }
        val yearlyStoreProducts = yearlyProducts.map { it.toStoreProduct() }
        val hasMonthlyOffer = monthlyProducts.any { it.hasIntroductoryOffer }
        val hasYearlyOffer = yearlyProducts.any { it.hasIntroductoryOffer }

        return StoreDataResult.Success(
            monthlyProducts = monthlyStoreProducts,
            yearlyProducts = yearlyStoreProducts,
            hasMonthlyOffer = hasMonthlyOffer,
            hasYearlyOffer = hasYearlyOffer
        )
    }
}
