/*
 * Runs the store screen's state: a single StoreUiState in a MutableStateFlow, shown to the screen
 * as a read-only StateFlow and filled first from StoreCacheManager, then with prices from Google
 * Play Billing ProductDetails. The init block starts three collectors on BillingManager's flows,
 * which stay alive until the view model is cleared. onScreenResume is the main entry point. It
 * applies cached products once, decides whether to reload products, reconnects billing and
 * refreshes user info. updateProductPrices merges billing offers into the StoreProduct lists,
 * picks introductory and regular prices, sets the offer flags and writes the priced lists back to
 * the cache. Work moves between the IO and Main dispatchers, and every state change is a copy of
 * the current StoreUiState.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.billing.BillingState
import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Several dependencies and _uiState are internal rather than private, so module code holding this
 * instance can reach them, such as the collector objects created in init.
 */
@HiltViewModel
class StoreViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val storeDataCoordinator: StoreDataCoordinator,
    internal val getUserInfoUseCase: GetUserInfoUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    internal val storeCacheManager: StoreCacheManager,
    val billingManager: BillingManager
) : ViewModel() {

    /**
     * This is the only writable copy of the screen state, and every method here changes it by
     * copying the current value; the screen reads it through uiState.
     */
    internal val _uiState = MutableStateFlow(StoreUiState())
    val uiState: StateFlow<StoreUiState> = _uiState.asStateFlow()

    /**
     * Used only by loadCachedUserInfo to turn the stored user JSON back into a
     * FullUserInfoResponse user.
     */
    private val gson = Gson()

    /**
     * All three collectors run in viewModelScope, so they are cancelled with the view model. Two
     * of them collect billingState independently, so every billing state emitted reaches both the
     * Error handler below and BillingStateCollector.
     */
    init {
        Timber.d("StoreViewModel initialized")

        // Monitor billing state
        viewModelScope.launch {
            // Only Error changes state here, and it clears isLoading, which launchBillingFlow
            // sets. Other billing states leave the screen as it is.
            billingManager.billingState.collect { state ->
                when (state) {
                    is BillingState.Error -> {
                        // The billing message is logged and also stored as a BILLING_ERROR so the
                        // screen can show it.
                        Timber.e("Billing error: ${state.message}")
                        _uiState.update {
                            it.copy(
                                error = ErrorInfo(ErrorType.BILLING_ERROR, state.message),
                                isLoading = false
                            )
                        }
                    }
                    else -> Unit
                }
            }
        }

        // Monitor products changes and update prices accordingly
        viewModelScope.launch {
            // Each ProductDetails list that billingManager emits is handed, together with this
            // instance, to ProductsCollector.
            billingManager.products.collect(ProductsCollector(this@StoreViewModel))
        }

        // Purchase outcomes hide the purchase loader
        viewModelScope.launch {
            // This is a second, separate subscription to the same billingState flow as the Error
            // handler above.
            billingManager.billingState.collect(BillingStateCollector(this@StoreViewModel))
        }
    }

    // Called when the screen becomes visible to the user
    fun onScreenResume() {
        // The cache and refresh work below runs in its own IO coroutine. billing reconnect and the
        // user info load start right away and do not wait for it.
        Timber.d("DEBUG_FEATURES: Store screen resumed - checking cache and loading data")

        // Check if we have cached data and load it
        viewModelScope.launch(Dispatchers.IO) {
            // The outer catch keeps any failure in the cache or refresh path inside this
            // coroutine, where it is logged and dropped.
            try {
                // Always load cached data first if we don't have it yet
                if (!_uiState.value.hasCachedData) {
                    // hasCachedData turns true only after cached products have been applied, so
                    // later resumes skip rereading the cache.
                    loadCachedDataInBackground()
                }

                // Check if cache is still valid
                val shouldRefresh = try {
                    // If the cache check throws, the code refreshes anyway, so a broken cache can
                    // never block a reload.
                    storeCacheManager.shouldRefreshProducts()
                } catch (e: Exception) {
                    Timber.e(e, "Error checking cache validity")
                    // Returning true here sends a failed cache check down the refresh path below.
                    true // Default to refreshing on error
                }

                // shouldRefresh comes only from StoreCacheManager. The product lists are checked
                // only when the cache is still valid.
                if (shouldRefresh) {
                    Timber.d("DEBUG_FEATURES: Cache expired, refreshing products from Play Store")
                    // Passes true when cached products are already on screen and false on a first
                    // load with nothing cached.
                    loadCompleteProducts(isBackgroundRefresh = _uiState.value.hasCachedData)
                } else {
                    // Cache is valid - no need to query Play Store
                    // If we don't have products loaded, load them
                    if (_uiState.value.monthlyProducts.isEmpty() && _uiState.value.yearlyProducts.isEmpty()) {
                        Timber.d("DEBUG_FEATURES: No cached data, loading fresh products from Play Store")
                        // A valid cache with both lists empty still needs a load, so this is
                        // treated as a foreground load rather than a background one.
                        loadCompleteProducts(isBackgroundRefresh = false)
                    } else {
                        // We have products cached and cache is valid - use cached data only
                        Timber.d("DEBUG_FEATURES: Using cached products - cache is still valid, no API call needed")
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error in onScreenResume")
            }
        }

        // Reconnect billing if needed
        billingManager.reconnect()

        // Always refresh user info to get latest plan status
        viewModelScope.launch { loadUserInfo(fromCache = true) }
    }

    /**
     * Applies cached products to the state with offer flags computed from them. It then starts a
     * billing price query for their ids and finally loads cached user info. When nothing is
     * cached, only the user info step runs.
     */
    private suspend fun loadCachedDataInBackground() {
        try {
            val cachedProducts = storeCacheManager.getCachedProducts()
            if (cachedProducts != null) {
                // Check if cached products have prices attached
                val hasPrice = cachedProducts.monthlyProducts.any { it.price.isNotEmpty() } ||
                          cachedProducts.yearlyProducts.any { it.price.isNotEmpty() }

                // A cache without prices is only logged; the cached lists are still applied and
                // the billing query below fills in prices.
                if (!hasPrice) {
                    Timber.w("Cached products don't have prices, will need to fetch from billing")
                }

                Timber.d("Loaded cached products: ${cachedProducts.monthlyProducts.size} monthly, ${cachedProducts.yearlyProducts.size} yearly")

                // Check for offers
                val hasMonthlyOffer = cachedProducts.monthlyProducts.any { product ->
                    product.introductoryPrice != null &&
                    product.regularPrice != null &&
                    product.introductoryPrice != product.regularPrice &&
                    !product.introductoryPrice.contains("Free", ignoreCase = true)
                }

                // An offer counts only when both prices exist, differ, and the intro price does
                // not mention Free. For example, intro "$0.99" with regular "$4.99" counts, "Free
                // trial" does not, and equal prices do not. updateProductPrices applies the same
                // rule.
                val hasYearlyOffer = cachedProducts.yearlyProducts.any { product ->
                    product.introductoryPrice != null &&
                    product.regularPrice != null &&
                    product.introductoryPrice != product.regularPrice &&
                    !product.introductoryPrice.contains("Free", ignoreCase = true)
                }

                Timber.d("Cached products: hasMonthlyOffer=$hasMonthlyOffer, hasYearlyOffer=$hasYearlyOffer")

                // Writes the cached lists on Main and clears both loading flags, so cached
                // products appear without a spinner.
                withContext(Dispatchers.Main) {
                    _uiState.value = _uiState.value.copy(
                        monthlyProducts = cachedProducts.monthlyProducts,
                        yearlyProducts = cachedProducts.yearlyProducts,
                        hasCachedData = true,
                        hasMonthlyOffer = hasMonthlyOffer,
                        hasYearlyOffer = hasYearlyOffer,
                        isLoading = false,
                        isLoadingProducts = false
                    )
                }

                // Query billing for the actual product prices (when online)
                if (cachedProducts.monthlyProducts.isNotEmpty() || cachedProducts.yearlyProducts.isNotEmpty()) {
                    // Ids are taken from both tabs, with null and empty ids dropped. toSet removes
                    // duplicates, so an id listed on both tabs is queried once.
                    val productIds = (cachedProducts.monthlyProducts + cachedProducts.yearlyProducts)
                        .mapNotNull { it.id }
                        .filter { it.isNotEmpty() }
                        .toSet()

                    // If every cached product lacks an id, no billing query is made.
                    if (productIds.isNotEmpty()) {
                        Timber.d("Querying billing for cached product IDs: $productIds")
                        // The price query is launched as its own coroutine and not awaited, so
                        // loadCachedUserInfo below runs without waiting for billing.
                        viewModelScope.launch(Dispatchers.IO) {
                            querySubscriptionProducts(productIds)
                        }
                    }
                }
            }

            // Also load cached user info
            loadCachedUserInfo()

        } catch (e: Exception) {
            // Any failure while reading or applying the cache is logged, and the method returns
            // without retrying.
            Timber.e(e, "Error loading cached data")
        }
    }

    /**
     * A variant of the cache load. It writes products through update without computing offer
     * flags, then loads cached user info in the background. Only when nothing is cached does it
     * call loadCompleteProducts after that. If reading the cache throws, it falls back to
     * loadCompleteProducts.
     */
    private suspend fun loadCachedDataImmediately() {
        try {
            val cachedProducts = storeCacheManager.getCachedProducts()
            if (cachedProducts != null) {
                // Only cached data that exists reaches the state update below; a null cache leaves
                // the state unchanged here.
                Timber.d("Loaded cached products immediately: ${cachedProducts.monthlyProducts.size} monthly, ${cachedProducts.yearlyProducts.size} yearly")

                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        isLoadingProducts = false,
                        monthlyProducts = cachedProducts.monthlyProducts,
                        yearlyProducts = cachedProducts.yearlyProducts,
                        hasCachedData = true
                    )
                }
            }

            // Load cached user info in background
            viewModelScope.launch(Dispatchers.IO) {
                // User info and the product load run one after the other in this single IO
                // coroutine, so products load only after cached user info is applied.
                loadCachedUserInfo()
                // A full product load happens only when there was no cached product set at all. An
                // empty cached set does not trigger one.
                if (cachedProducts == null) {
                    loadCompleteProducts()
                }
            }
        } catch (e: Exception) {
            // The fallback starts in a new viewModelScope coroutine, because this catch block may
            // be running inside the caller's coroutine.
            Timber.e(e, "Error loading cached data immediately")
            // Fall back to loading fresh products
            viewModelScope.launch {
                // Runs on viewModelScope's default dispatcher, unlike the IO launch above.
                loadCompleteProducts()
            }
        }
    }

    /**
     * A non-suspending entry point that runs loadCachedDataImmediately on viewModelScope's default
     * Main dispatcher.
     */
    private fun loadCachedData() {
        viewModelScope.launch {
            // Any exception is handled inside loadCachedDataImmediately, so this launch only needs
            // to start it.
            loadCachedDataImmediately()
        }
    }

    /**
     * Reads the stored user JSON, parses it into a user and wraps it in a FullUserInfoResponse
     * holding only that user. applyCachedUserInfo then receives it on Main. Read or parse failures
     * are logged and leave the state untouched.
     */
    internal suspend fun loadCachedUserInfo() {
        try {
            withContext(Dispatchers.IO) {
                // first() takes the current stored value and stops collecting. A missing key
                // yields the default empty string, which the check below treats as nothing cached.
                val cachedData = getPreferenceUseCase("settings_user_data", "").first()
                if (cachedData.isNotEmpty()) {
                    val cachedUser = gson.fromJson(cachedData, FullUserInfoResponse.Data.User::class.java)
                    // Only the user field is filled; the response has no other data from the
                    // cache.
                    val cachedResponse = FullUserInfoResponse(
                        data = FullUserInfoResponse.Data(user = cachedUser)
                    )
                    // The result is applied on Main while the read and parse stay on IO.
                    withContext(Dispatchers.Main) {
                        applyCachedUserInfo(cachedResponse)
                    }
                    Timber.d("Loaded cached user info")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error loading cached user info")
        }
    }

    // Call this method when returning from Google Play subscription completion
    fun refreshUserInfo() {
        Timber.d("Refreshing user info after subscription update")
        // Unlike onScreenResume, which passes fromCache = true, this and retry ask for fresh user
        // info.
        viewModelScope.launch { loadUserInfo(fromCache = false) } // Force fresh data from API
    }

    fun hasProductsLoaded(): Boolean {
        // True when either tab has at least one product, whether or not prices have arrived yet.
        return _uiState.value.monthlyProducts.isNotEmpty() || _uiState.value.yearlyProducts.isNotEmpty()
    }

    fun setBillingConnectionError(message: String) {
        // Only the product spinner is cleared here; isLoading stays as it was.
        _uiState.update {
            it.copy(
                error = ErrorInfo(ErrorType.BILLING_ERROR, message),
                isLoadingProducts = false
            )
        }
    }

    fun selectTab(tab: StoreTab) {
        Timber.d("Tab selected: $tab")
        // The selection is cleared on every tab switch, so a product chosen on one tab never stays
        // selected after moving to the other.
        _uiState.update { it.copy(selectedProduct = null, selectedTab = tab) }
    }

    fun selectProduct(product: StoreProduct) {
        Timber.d("Product selected: ${product.id}")
        _uiState.update {
            // The also block only logs the new state; the returned state is the copy itself.
            it.copy(selectedProduct = product).also { newState ->
                Timber.d("Updated UI state - Selected product: ${newState.selectedProduct?.id}")
            }
        }
    }

    /**
     * Three independent actions start here: a fresh user info fetch in its own coroutine, a
     * billing reconnect, and a cache-invalidating product reload. None of them waits for the
     * others.
     */
    fun retry() {
        Timber.d("DEBUG_FEATURES: retry() called - will invalidate cache and refresh products")
        // retry fetches user info fresh.
        viewModelScope.launch { loadUserInfo(fromCache = false) }
        billingManager.reconnect()

        // Clear cache to force fresh data from BillingManager
        forceProductRefresh()
    }

    fun getCurrentProducts(): List<StoreProduct> {
        // The when has no else branch, so every StoreTab value must map to one list here; a new
        // tab value would need a branch.
        return when (_uiState.value.selectedTab) {
            StoreTab.MONTHLY -> _uiState.value.monthlyProducts
            StoreTab.YEARLY -> _uiState.value.yearlyProducts
        }
    }

    fun isProductSelected(product: StoreProduct): Boolean {
        // Products are matched by id rather than by equality. updateProductPrices replaces
        // products with priced copies, so an older selected copy still matches its new version.
        val isSelected = _uiState.value.selectedProduct?.id == product.id
        Timber.d("Checking if product ${product.id} is selected: $isSelected (Current selected: ${_uiState.value.selectedProduct?.id})")
        return isSelected
    }

    fun launchBillingFlow(activity: Activity, product: StoreProduct) {
        Timber.d("Launching billing flow for product: ${product.id}")

        // The lookup uses billingManager's current ProductDetails, not the displayed list. A
        // product shown from cache cannot be bought until billing has delivered details for its
        // id.
        val productDetails = billingManager.products.value.find { it.productId == product.id }
        if (productDetails != null) {
            // isLoading is set before the purchase sheet opens; the Error handler in init clears
            // it on billing errors.
            _uiState.update { it.copy(isLoading = true) }
            billingManager.launchBillingFlow(activity, productDetails, false)
        } else {
            // A missing product reports UNKNOWN_ERROR and leaves isLoading untouched, so no loader
            // is left running.
            Timber.e("Product not found: ${product.id}")
            _uiState.update {
                it.copy(error = ErrorInfo(ErrorType.UNKNOWN_ERROR, "Product not found"))
            }
        }
    }

    // Expose offers state
    fun hasMonthlyOffer(): Boolean {
        return _uiState.value.hasMonthlyOffer
    }

    fun hasYearlyOffer(): Boolean {
        return _uiState.value.hasYearlyOffer
    }

    /**
     * For each product on both tabs, finds the ProductDetails with the same id and builds a priced
     * copy; products without a match are kept as they are. The new lists then set the offer flags
     * and billingPricesLoaded, and are written back to the cache. All of this happens inside one
     * _uiState.update.
     */
    internal suspend fun updateProductPrices(billingProducts: List<com.android.billingclient.api.ProductDetails>) {
        Timber.d("=== updateProductPrices called with ${billingProducts.size} billing products ===")
        _uiState.update { currentState ->
            Timber.d("Current state has ${currentState.monthlyProducts.size} monthly, ${currentState.yearlyProducts.size} yearly products")

            // Create new products with prices for monthly
            val monthlyWithPrices = currentState.monthlyProducts.map { product ->
                val billingProduct = billingProducts.find { it.productId == product.id }
                    if (billingProduct != null) {
                        // Handle new pricing structure with base plans and offers
                        var introPrice: String? = null
                        var regularPrice: String? = null
                        var billingPeriod: String? = null

                        // subscriptionOfferDetails is null for products that are not
                        // subscriptions, and every use below guards against null.
                        val offers = billingProduct.subscriptionOfferDetails

                        // Debug: Show all available offers
                        val productId = product.id
                        // A null offer list is counted as zero offers for logging.
                        val offerCount = offers?.size ?: 0
                        Timber.d("Product $productId: Has $offerCount offers")
                        offers?.forEachIndexed { index, offer ->
                            val phase = offer.pricingPhases?.pricingPhaseList?.firstOrNull()
                            Timber.d("  Offer $index: price=${phase?.priceAmountMicros} micros (${phase?.formattedPrice})")
                        }

                        // Focus on filtering out zero-price offers, then select best option
                        val bestOffer = if (offers != null && offers.size > 1) {
                            // With several offers, take the last one
                            offers.lastOrNull()
                        } else {
                            // For single offer or empty list, select the first paid offer, else the first one
                            val paidOffer = offers?.firstOrNull { offer ->
                                (offer.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros ?: 0L) > 0
                            }
                            // With one offer, that offer is chosen whether or not it is paid. With
                            // no offers, or a null list, bestOffer is null, so every price stays
                            // null and the display price becomes empty.
                            paidOffer ?: offers?.firstOrNull()
                        }

                        // Extract price information
                        val pricingPhases = bestOffer?.pricingPhases?.pricingPhaseList
                        // With two or more offers, only the first pricing phase of the first and
                        // last offers is compared. bestOffer's phases are used here only by the
                        // free-price fallback below.
                        if (offers != null && offers.size > 1) {
                            // Compare first and last offers to find which is which
                            val firstOffer = offers.firstOrNull()
                            val lastOffer = offers.lastOrNull()

                            val firstPhase = firstOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
                            val lastPhase = lastOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()

                            // A missing phase counts as 0 micros, so an offer without phases falls
                            // into the free branch.
                            val firstPrice = firstPhase?.priceAmountMicros ?: 0L
                            val lastPrice = lastPhase?.priceAmountMicros ?: 0L

                            // Examples: first 0, last 4990000 gives intro and regular both from
                            // the last offer, so there is no offer. First 2990000, last 4990000
                            // gives intro from the first and regular from the last, which is an
                            // offer. First 5990000, last 4990000 falls to else and uses the last
                            // offer for both.
                            when {
                                // First is free, last is paid
                                firstPrice == 0L -> {
                                    introPrice = lastPhase?.formattedPrice
                                    regularPrice = lastPhase?.formattedPrice
                                    billingPeriod = lastPhase?.billingPeriod
                                }
                                // First is intro price, last is regular
                                firstPrice < lastPrice -> {
                                    introPrice = firstPhase?.formattedPrice
                                    regularPrice = lastPhase?.formattedPrice
                                    billingPeriod = firstPhase?.billingPeriod
                                }
                                // Otherwise use last as the paying offer
                                else -> {
                                    introPrice = lastPhase?.formattedPrice
                                    regularPrice = lastPhase?.formattedPrice
                                    billingPeriod = lastPhase?.billingPeriod
                                }
                            }
                        } else {
                            // Single or no offers
                            val primaryPhase = pricingPhases?.firstOrNull()
                            // In the single-offer case the second phase, if present, is the
                            // regular price. Phases [$0.99, $4.99] give intro $0.99 and regular
                            // $4.99. A single phase makes regular equal intro, so there is no
                            // offer.
                            val lastPhase = pricingPhases?.getOrNull(1)

                            introPrice = primaryPhase?.formattedPrice
                            regularPrice = lastPhase?.formattedPrice ?: introPrice
                            billingPeriod = primaryPhase?.billingPeriod
                        }

                        // Log what we found with more detail
                        Timber.d("""
                            *** SELECTED for $productId:
                            Total offers: $offerCount
                            Introductory price: ${introPrice}
                            Regular price: ${regularPrice}
                            Period: ${billingPeriod}
                        """.trimIndent())

                        // CRITICAL VALIDATION: Ensure we never show free price
                        val displayPrice = introPrice ?: regularPrice ?: ""
                        // displayPrice prefers the intro price. When it reads as free, for example
                        // "Free" or "$0.00", the first phase of bestOffer priced above 0 micros is
                        // used instead. If there is none, the free string is kept.
                        val finalDisplayPrice = when {
                            // If we somehow got a free price, try to find a real one
                            displayPrice.contains("Free", ignoreCase = true) ||
                            displayPrice.contains("JOD 0", ignoreCase = true) ||
                            displayPrice.contains("0.00", ignoreCase = true) -> {
                                // Look for ANY paid offer
                                val paidPhase = pricingPhases?.firstOrNull {
                                    it.priceAmountMicros > 0L
                                }
                                Timber.w("WARNING: ${product.id} had FREE price '${displayPrice}', using fallback: ${paidPhase?.formattedPrice}")
                                // In the multi-offer case bestOffer is the last offer, so the
                                // fallback searches only the last offer's phases.
                                paidPhase?.formattedPrice ?: displayPrice
                            }
                            else -> displayPrice
                        }

                        // The final price goes to price. The raw intro and regular strings are
                        // kept separately and drive the offer flags.
                        Timber.d("Final price for ${product.id}: $finalDisplayPrice")

                        // Update product with all price info
                        product.copy(
                            price = finalDisplayPrice,
                            introductoryPrice = introPrice,
                            introductoryPeriod = billingPeriod,
                            regularPrice = regularPrice
                        )
                    } else {
                        // A product with no matching billing details keeps its cached price and
                        // offer fields.
                        product
                    }
            }

            // Create new products with prices for yearly
            val yearlyWithPrices = currentState.yearlyProducts.map { product ->
                val billingProduct = billingProducts.find { it.productId == product.id }
                    // The yearly mapping repeats the monthly rules line for line and only logs
                    // less, so any change to price selection must be made in both blocks.
                    if (billingProduct != null) {
                        // Handle new pricing structure with base plans and offers
                        var introPrice: String? = null
                        var regularPrice: String? = null
                        var billingPeriod: String? = null

                        // As in the monthly block, a null offer list leaves every price null.
                        val offers = billingProduct.subscriptionOfferDetails

                        // Focus on filtering out zero-price offers, then select best option
                        val bestOffer = if (offers != null && offers.size > 1) {
                            // With several offers, take the last one
                            offers.lastOrNull()
                        } else {
                            // For single offer or empty list, select the first paid offer, else the first one
                            val paidOffer = offers?.firstOrNull { offer ->
                                (offer.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros ?: 0L) > 0
                            }
                            // With one offer it is used even if free; with none, bestOffer is
                            // null.
                            paidOffer ?: offers?.firstOrNull()
                        }

                        // Extract price information
                        val pricingPhases = bestOffer?.pricingPhases?.pricingPhaseList
                        // Here, too, only the first phase of the first and last offers is compared
                        // when there are two or more offers.
                        if (offers != null && offers.size > 1) {
                            // Compare first and last offers to find which is which
                            val firstOffer = offers.firstOrNull()
                            val lastOffer = offers.lastOrNull()

                            val firstPhase = firstOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
                            val lastPhase = lastOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()

                            // A missing phase counts as 0 micros and takes the free branch,
                            // exactly as in the monthly block.
                            val firstPrice = firstPhase?.priceAmountMicros ?: 0L
                            val lastPrice = lastPhase?.priceAmountMicros ?: 0L

                            when {
                                // First is free, last is paid
                                firstPrice == 0L -> {
                                    introPrice = lastPhase?.formattedPrice
                                    regularPrice = lastPhase?.formattedPrice
                                    billingPeriod = lastPhase?.billingPeriod
                                }
                                // First is intro price, last is regular
                                firstPrice < lastPrice -> {
                                    introPrice = firstPhase?.formattedPrice
                                    regularPrice = lastPhase?.formattedPrice
                                    billingPeriod = firstPhase?.billingPeriod
                                }
                                // Otherwise use last as the paying offer
                                else -> {
                                    introPrice = lastPhase?.formattedPrice
                                    regularPrice = lastPhase?.formattedPrice
                                    billingPeriod = lastPhase?.billingPeriod
                                }
                            }
                        } else {
                            // Single or no offers
                            val primaryPhase = pricingPhases?.firstOrNull()
                            // A second phase, if present, becomes the regular price; a single
                            // phase makes regular equal intro.
                            val lastPhase = pricingPhases?.getOrNull(1)

                            introPrice = primaryPhase?.formattedPrice
                            regularPrice = lastPhase?.formattedPrice ?: introPrice
                            billingPeriod = primaryPhase?.billingPeriod
                        }

                        // Log what we found with more detail
                        Timber.d("""
                            *** SELECTED for yearly ${product.id}:
                            Total offers: ${offers?.size ?: 0}
                            Introductory price: ${introPrice}
                            Regular price: ${regularPrice}
                            Period: ${billingPeriod}
                        """.trimIndent())

                        // CRITICAL VALIDATION: Ensure we never show free price
                        val displayPrice = introPrice ?: regularPrice ?: ""
                        // The same free-price check and fallback as the monthly block, searching
                        // only bestOffer's phases.
                        val finalDisplayPrice = when {
                            // If we somehow got a free price, try to find a real one
                            displayPrice.contains("Free", ignoreCase = true) ||
                            displayPrice.contains("JOD 0", ignoreCase = true) ||
                            displayPrice.contains("0.00", ignoreCase = true) -> {
                                // Look for ANY paid offer
                                val paidPhase = pricingPhases?.firstOrNull {
                                    it.priceAmountMicros > 0L
                                }
                                Timber.w("WARNING: ${product.id} had FREE price '${displayPrice}', using fallback: ${paidPhase?.formattedPrice}")
                                paidPhase?.formattedPrice ?: displayPrice
                            }
                            else -> displayPrice
                        }

                        Timber.d("Final price for ${product.id}: $finalDisplayPrice")

                        // Update product with all price info
                        product.copy(
                            price = finalDisplayPrice,
                            introductoryPrice = introPrice,
                            introductoryPeriod = billingPeriod,
                            regularPrice = regularPrice
                        )
                    } else {
                        // A yearly product with no billing match keeps its cached fields
                        // unchanged.
                        product
                    }
            }

            // Log the products for debugging
            Timber.d("""
                Updated products with prices:
                Monthly products: ${monthlyWithPrices.map { "${it.id}: ${it.price}" }}
                Yearly products: ${yearlyWithPrices.map { "${it.id}: ${it.price}" }}
            """.trimIndent())

            // Check if any products have offers
            val hasMonthlyOffer = monthlyWithPrices.any { product ->
                product.introductoryPrice != null &&
                product.regularPrice != null &&
                product.introductoryPrice != product.regularPrice &&
                !product.introductoryPrice.contains("Free", ignoreCase = true)
            }

            // Both flags are recomputed from the priced lists with the same rule as the cache
            // path, so they replace whatever the cache load set.
            val hasYearlyOffer = yearlyWithPrices.any { product ->
                product.introductoryPrice != null &&
                product.regularPrice != null &&
                product.introductoryPrice != product.regularPrice &&
                !product.introductoryPrice.contains("Free", ignoreCase = true)
            }

            // Re-cache with prices and offer info
            viewModelScope.launch(Dispatchers.IO) {
                // The write runs in a separate IO coroutine started from inside the update. Once
                // done, the cache holds the priced copies, so the next cache load finds prices and
                // offer data.
                storeCacheManager.cacheProducts(monthlyWithPrices, yearlyWithPrices)
                Timber.d("Re-cached products with updated prices")
            }

            // Update UI with products that have prices
            currentState.copy(
                monthlyProducts = monthlyWithPrices,
                yearlyProducts = yearlyWithPrices,
                hasMonthlyOffer = hasMonthlyOffer,
                hasYearlyOffer = hasYearlyOffer,
                billingPricesLoaded = true
            )
        }
    }

    /**
     * Force a product refresh by invalidating cache and reloading
     */
    fun forceProductRefresh() {
        // Invalidation and reload run one after the other in one coroutine, so the reload always
        // starts after the cache has been invalidated.
        Timber.d("DEBUG_FEATURES: Force refreshing product cache to pick up new descriptions/features")
        viewModelScope.launch {
            try {
                // Invalidate the cached products to force fresh data from BillingManager
                storeCacheManager.invalidateProductCache()

                // Reload products
                loadCompleteProducts(isBackgroundRefresh = true)

                // loadCompleteProducts handles its own errors, so this log follows any finished
                // reload, failed or not.
                Timber.d("Successfully refreshed product cache and reloaded data")
            } catch (e: Exception) {
                // This catches failures from invalidateProductCache and anything
                // loadCompleteProducts lets escape. The refresh then stops here and is not
                // retried.
                Timber.e(e, "Error during force product refresh")
            }
        }
    }
}
