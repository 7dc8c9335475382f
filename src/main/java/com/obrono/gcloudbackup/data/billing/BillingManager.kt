package com.obrono.gcloudbackup.data.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository
import com.obrono.gcloudbackup.domain.usecase.store.SubmitPurchaseUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.managers.store_purchase_manager.PurchaseWorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

@Singleton
class BillingManager @Inject constructor(
	@ApplicationContext private val context: Context,
	private val submitPurchaseUseCase: SubmitPurchaseUseCase,
	internal val getUserInfoUseCase: GetUserInfoUseCase,
	internal val pendingPurchaseRepository: PendingPurchaseRepository,
	internal val purchaseWorkManager: PurchaseWorkManager,
	internal val errorClassifier: PurchaseErrorClassifier
) {
	
	companion object {
		private const val TAG = "BillingManager"
		private const val MAX_CONNECTION_RETRY_ATTEMPTS = 5
		private const val MAX_IMMEDIATE_RETRIES = 5
		private const val CONNECTION_RETRY_DELAY_MS = 2000L
		
		// Backoff times: 2s, 4s, 8s, 16s, 32s
		internal val RETRY_DELAYS_MS = listOf(2000L, 4000L, 8000L, 16000L, 32000L)
	}
	
	internal val _billingState = MutableStateFlow<BillingState>(BillingState.Initial)
	val billingState: StateFlow<BillingState> = _billingState.asStateFlow()
	
	private val _products = MutableStateFlow<List<ProductDetails>>(emptyList())
	val products: StateFlow<List<ProductDetails>> = _products.asStateFlow()
	
	// Callback for refreshing subscription state after successful purchase
	var onUserInfoRefreshed: (() -> Unit)? = null
	
	private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
		Timber.tag(TAG).d("Purchases updated - Response code: ${billingResult.responseCode}, Sub-response code: ${billingResult.onPurchasesUpdatedSubResponseCode}")
		
		when {
			// An OK result with a null purchase list falls through to the generic error branch.
			billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
				Timber.tag(TAG).d("Processing ${purchases.size} purchases")
				purchases.forEach { purchase ->
					handlePurchase(purchase)
				}
			}
			billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
				Timber.tag(TAG).d("Purchase cancelled by user")
				// Emit a dedicated state for user-cancelled purchases
				_billingState.value = BillingState.UserCancelled
			}
			billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
				Timber.tag(TAG).e("Billing unavailable: ${billingResult.debugMessage}")
				// BILLING_UNAVAILABLE shows a localized message. Other codes expose Play's debug
				// message directly.
				_billingState.value = BillingState.Error(context.getString(R.string.billing_google_play_error))
			}
			else -> {
				Timber.tag(TAG).e("Purchase error: ${billingResult.debugMessage}")
				_billingState.value = BillingState.Error(billingResult.debugMessage)
			}
		}
	}
	
	/**
	 * This property must stay below purchasesUpdatedListener, because Kotlin runs property
	 * initializers in declaration order and an earlier position would hand setListener an
	 * uninitialized listener. Pending purchases are enabled for one-time products, and
	 * handlePurchase ignores any purchase still in the PENDING state.
	 */
	private val billingClient = BillingClient.newBuilder(context)
		.setListener(purchasesUpdatedListener)
		.enablePendingPurchases(
			PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
		)
		.enableAutoServiceReconnection()
		.build()
	
	/**
	 * These fields and coroutineScope must be declared above the init block. An initializer placed
	 * after init would run after startConnection and overwrite what it set, for example resetting
	 * lastConnectionAttempt to 0.
	 */
	private var connectionRetryCount = 0
	private var lastConnectionAttempt = 0L
	private var isConnected = false
	private var pendingSubscriptionIds: Set<String>? = null
	
	/**
	 * Nothing cancels this scope, so work launched on it lives as long as this singleton.
	 */
	internal val coroutineScope = CoroutineScope(Dispatchers.IO)
	
	init {
		Timber.tag(TAG).d("BillingManager initialized")
		startConnection()
	}
	
	internal fun startConnection() {
		Timber.tag(TAG).d("Starting billing connection")
		
		// After five failed setups every later call stops here with an error, until reconnect()
		// clears the counter.
		if (connectionRetryCount >= MAX_CONNECTION_RETRY_ATTEMPTS) {
			Timber.tag(TAG).e("Max connection retry attempts reached")
			_billingState.value = BillingState.Error(context.getString(R.string.billing_failed_to_connect, MAX_CONNECTION_RETRY_ATTEMPTS))
			return
		}
		
		val currentTime = System.currentTimeMillis()
		// This throttle silently drops a call made less than 2000 ms after the previous attempt,
		// once at least one attempt has failed. The scheduled retry waits exactly
		// CONNECTION_RETRY_DELAY_MS, so it passes the check. An extra call from queryProducts
		// inside that window only stores its IDs and returns.
		if (connectionRetryCount > 0 && (currentTime - lastConnectionAttempt) < CONNECTION_RETRY_DELAY_MS) {
			Timber.tag(TAG).d("Waiting before retry attempt ${connectionRetryCount + 1}")
			return
		}
		
		lastConnectionAttempt = currentTime
		
		billingClient.startConnection(object : BillingClientStateListener {
			override fun onBillingSetupFinished(billingResult: BillingResult) {
				Timber.tag(TAG).d("Billing setup finished - Response code: ${billingResult.responseCode}")
				
				when (billingResult.responseCode) {
					BillingClient.BillingResponseCode.OK -> {
						isConnected = true
						connectionRetryCount = 0
						_billingState.value = BillingState.Connected
						
						// Only the most recent ID set survives while disconnected, because
						// queryProducts overwrites pendingSubscriptionIds. It is queried once,
						// then cleared.
						pendingSubscriptionIds?.let { subscriptionIds ->
							Timber.tag(TAG).d("Querying pending subscription IDs: $subscriptionIds")
							queryProducts(subscriptionIds)
							pendingSubscriptionIds = null
						}
					}
					else -> {
						Timber.tag(TAG).e("Billing setup failed (attempt ${connectionRetryCount + 1}/$MAX_CONNECTION_RETRY_ATTEMPTS): ${billingResult.debugMessage}")
						connectionRetryCount++
						
						if (connectionRetryCount >= MAX_CONNECTION_RETRY_ATTEMPTS) {
							Timber.tag(TAG).e("All connection retry attempts exhausted")
							_billingState.value = BillingState.Error(context.getString(R.string.billing_google_play_error))
						} else {
							// Retry on a background coroutine after the retry delay
							coroutineScope.launch {
								delay(CONNECTION_RETRY_DELAY_MS)
								Timber.tag(TAG).d("Retrying start connection (attempt ${connectionRetryCount + 1})")
								startConnection()
							}
						}
					}
				}
			}
			
			// isConnected is cleared so the next queryProducts defers its IDs and calls
			// startConnection again.
			override fun onBillingServiceDisconnected() {
				// The library reconnects automatically, so no new connection is forced here.
				Timber.tag(TAG).w("Billing service disconnected - library will auto-reconnect")
				isConnected = false
			}
		})
	}
	
	fun queryProducts(subscriptionIds: Set<String>) {
		Timber.tag(TAG).d("Querying products: $subscriptionIds")
		
		if (!isConnected) {
			Timber.tag(TAG).d("Billing not connected, storing subscription IDs for later")
			pendingSubscriptionIds = subscriptionIds
			startConnection()
			return
		}
		
		val productList = subscriptionIds.map { subscriptionId ->
			QueryProductDetailsParams.Product.newBuilder()
				.setProductId(subscriptionId)
				.setProductType(BillingClient.ProductType.SUBS)
				.build()
		}
		
		val params = QueryProductDetailsParams.newBuilder()
			.setProductList(productList)
			.build()
		
		billingClient.queryProductDetailsAsync(params) { billingResult, queryProductDetailsResult ->
			Timber.tag(TAG).d("Product query completed - Response code: ${billingResult.responseCode}")
			
			when (billingResult.responseCode) {
				BillingClient.BillingResponseCode.OK -> {
					val productDetailsList = queryProductDetailsResult.productDetailsList
					val unfetchedProducts = queryProductDetailsResult.unfetchedProductList
					
					// Log details about unfetched products for debugging
					unfetchedProducts.forEach { unfetchedProduct ->
						Timber.tag(TAG).w("Unfetched product: ${unfetchedProduct.productId}, type: ${unfetchedProduct.productType}, status code: ${unfetchedProduct.statusCode}")
					}
					
					// If nothing was fetched, the error is set and _products keeps its previous
					// list.
					if (productDetailsList.isEmpty()) {
						Timber.tag(TAG).w("No products found for given IDs")
						_billingState.value = BillingState.Error(context.getString(R.string.billing_no_products_found))
					} else {
						Timber.tag(TAG).d("Found ${productDetailsList.size} products")
						// Log each product's details
						productDetailsList.forEach { productDetails ->
							Timber.tag(TAG).d("""
								Product Details:
								ID: ${productDetails.productId}
								Name: ${productDetails.name}
								Description: ${productDetails.description}
								Type: ${productDetails.productType}
								Subscription Offer Details: ${productDetails.subscriptionOfferDetails?.size ?: 0}
							""".trimIndent())
						}
						_products.value = productDetailsList
						_billingState.value = BillingState.ProductsLoaded(productDetailsList)
					}
				}
				else -> {
					Timber.tag(TAG).e("Product query failed: ${billingResult.debugMessage}")
					// A failed query leaves _products unchanged.
					_billingState.value = BillingState.Error(context.getString(R.string.billing_google_play_error))
				}
			}
		}
	}
	
	fun launchBillingFlow(activity: Activity, productDetails: ProductDetails, useTrialOffer: Boolean = false) {
		Timber.tag(TAG).d("Launching billing flow - Product: ${productDetails.productId}, UseTrial: $useTrialOffer")
		
		// Reset state to Initial to allow new purchase attempts after previous ones
		_billingState.value = BillingState.Initial
		
		// Get the appropriate offer based on trial needs and pricing comparison
		val subscriptionOffers = productDetails.subscriptionOfferDetails
		if (!subscriptionOffers.isNullOrEmpty()) {
			// For Store screen purchases (useTrialOffer = false), prefer discounted paid offers at index 0
			// For trial purchases (useTrialOffer = true), use the first offer
			val selectedOffer = if (useTrialOffer) {
				// Trial flow: use first offer (typically has trial)
				Timber.tag(TAG).d("Using FIRST offer (trial allowed) - index 0")
				subscriptionOffers[0]
			} else {
				// Store flow: compare first and last offers
				val firstOffer = subscriptionOffers.firstOrNull()
				val lastOffer = subscriptionOffers.lastOrNull()
				
				// Get pricing for both offers
				val firstPricingPhase = firstOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
				val lastPricingPhase = lastOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
				
				val firstPrice = firstPricingPhase?.priceAmountMicros ?: 0L
				val lastPrice = lastPricingPhase?.priceAmountMicros ?: 0L
				
				Timber.tag(TAG).d("""
					Analyzing offers for Store screen:
					- First offer price: ${firstPricingPhase?.formattedPrice} ($firstPrice micros)
					- Last offer price: ${lastPricingPhase?.formattedPrice} ($lastPrice micros)
					- Total offers: ${subscriptionOffers.size}
				""".trimIndent())
				
				// If first offer is paid (greater than 0) and less than last offer, use it
				// Otherwise use last offer (regular pricing)
				when {
					// The cheaper first offer is taken only when its first phase is paid and below
					// the last offer's first phase. For example, 990000 micros against 2990000
					// picks index 0. A first phase of 0, such as a free trial, falls through to
					// the last offer. With a single offer, first and last are the same object.
					subscriptionOffers.size > 1 && firstPrice > 0 && firstPrice < lastPrice -> {
						Timber.tag(TAG).d("Using DISCOUNTED PAID offer (index 0) - price: ${firstPricingPhase?.formattedPrice}")
						firstOffer!!
					}
					else -> {
						Timber.tag(TAG).d("Using REGULAR base plan (index ${subscriptionOffers.lastIndex}) - price: ${lastPricingPhase?.formattedPrice}")
						// The list is known to be non-empty here, so lastOffer is non-null and the
						// fallback is never reached.
						lastOffer ?: firstOffer!!
					}
				}
			}
			
			val offerToken = selectedOffer.offerToken
			
			// Log subscription details with pricing information
			val pricingPhase = selectedOffer.pricingPhases.pricingPhaseList.firstOrNull()
			Timber.tag(TAG).d("""
				Selected Offer for Purchase:
				- Token: $offerToken
				- Base Plan ID: ${selectedOffer.basePlanId}
				- Offer ID: ${selectedOffer.offerId ?: "N/A"}
				- Pricing Phases: ${selectedOffer.pricingPhases.pricingPhaseList.size}
				- Price: ${pricingPhase?.formattedPrice}
				- Total Available Offers: ${subscriptionOffers.size}
				- Selected Index: ${subscriptionOffers.indexOf(selectedOffer)}
			""".trimIndent())
			
			val billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(
					listOf(
						BillingFlowParams.ProductDetailsParams.newBuilder()
							.setProductDetails(productDetails)
							.setOfferToken(offerToken)
							.build()
					)
				)
				.build()
			
			// Guard against failures when Google Play Services is not available
			try {
				val billingClient_result = billingClient.launchBillingFlow(activity, billingFlowParams)
				if (billingClient_result.responseCode != BillingClient.BillingResponseCode.OK) {
					Timber.tag(TAG).e("launchBillingFlow failed with response code: ${billingClient_result.responseCode}, message: ${billingClient_result.debugMessage}")
					// A non-OK result from launching is reported at once. Outcomes of a launched
					// flow arrive later through purchasesUpdatedListener.
					_billingState.value = when (billingClient_result.responseCode) {
						BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
							BillingState.Error(context.getString(R.string.billing_google_play_error))
						}
						else -> {
							// Falls back to the local string if the debug message is null.
							BillingState.Error(billingClient_result.debugMessage ?: context.getString(R.string.billing_failed_launch_flow))
						}
					}
				}
			} catch (e: Exception) {
				Timber.tag(TAG).e(e, "Exception launching billing flow - Google Play Services may not be properly configured")
				_billingState.value = BillingState.Error(context.getString(R.string.billing_google_play_error))
			}
		} else {
			Timber.tag(TAG).e("No offer details available for product: ${productDetails.productId}")
			_billingState.value = BillingState.Error(context.getString(R.string.billing_no_offer_details))
		}
	}
	
	private fun handlePurchase(purchase: Purchase) {
		// Log full purchase details
		Timber.tag(TAG).d("""
			Purchase Details:
			ProductID: ${purchase.products.firstOrNull()}
			PurchaseType: ${purchase.purchaseState}
			PurchaseToken: ${purchase.purchaseToken}
			OriginalTransactionID: ${purchase.orderId}
			Receipt Data: ${purchase.originalJson}
			Acknowledged: ${purchase.isAcknowledged}
			Purchase Time: ${purchase.purchaseTime}
			Developer Payload: ${purchase.developerPayload}
		""".trimIndent())
		
		// Only PURCHASED purchases are handled. PENDING and other states change no state and
		// submit nothing.
		if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged) {
				// Clear any pending/retrying purchase submissions now that Google Play returned a new purchase
				Timber.tag(TAG).d("New purchase received - clearing any pending purchase retries")
				// Any unacknowledged purchase clears all queued submissions and all pending rows,
				// including those for other products. This also happens when
				// queryExistingPurchases re-delivers one.
				purchaseWorkManager.cancelAllPurchaseSubmissions()
				
				// Also clear all old pending purchases from Room database
				coroutineScope.launch {
					try {
						pendingPurchaseRepository.deleteAllPendingPurchases()
						Timber.tag(TAG).d("Cleared all pending purchases from database")
					} catch (e: Exception) {
						Timber.tag(TAG).w(e, "Failed to clear pending purchases from database")
					}
				}
				
				// Submit to server before acknowledging with Google Play
				Timber.tag(TAG).d("Submitting purchase to server: ${purchase.purchaseToken}")
				var attempt = 0
				
				// Each call launches a fresh coroutine and reads the shared attempt counter, so a
				// retry is a new coroutine, not a loop. Every attempt saves the pending row again.
				fun attemptSubmit() {
					val productId = purchase.products.firstOrNull() ?: ""
					val purchaseToken = purchase.purchaseToken
					val originalTransactionId = purchase.orderId ?: ""
					val purchaseRequest = PurchaseRequest(productId, 0, purchaseToken, originalTransactionId)
					
					// Submits the receipt to the server, retrying or queueing on failure,
					// and acknowledges with Google Play once the purchase is settled
					coroutineScope.launch {
						// Refreshes user information to get the latest subscription status.
						// Uses the refresh callback if available, otherwise calls the use case directly.
						suspend fun refreshUserInfoAfterAcknowledge() {
							// When a callback is set, the use case is not called here. The
							// callback runs on the main dispatcher.
							onUserInfoRefreshed?.let {
								Timber.tag(TAG).d("Refreshing user info after purchase via callback")
								// Run on main thread since the callback may update UI
								withContext(Dispatchers.Main) {
									it()
								}
							} ?: run {
								Timber.tag(TAG).d("No refresh callback set, calling GetUserInfoUseCase directly")
								try {
									val result = getUserInfoUseCase()
									when (result) {
										is RequestState.Success -> {
											Timber.tag(TAG).d("User info refreshed directly after purchase")
										}
										is RequestState.Error -> {
											Timber.tag(TAG).w("Failed to refresh user info: ${result.message}")
										}
										is RequestState.Loading, RequestState.Idle -> {}
									}
								} catch (e: Exception) {
									Timber.tag(TAG).w(e, "Failed to refresh user info directly")
								}
							}
						}
						
						// Retry delay for a given immediate retry attempt
						fun getRetryDelayForAttempt(retryAttempt: Int): Long {
							val delays = listOf(500L, 500L, 500L, 500L, 500L)
							// Callers pass 1 to 5. Values above 5 return 500 ms. A value of 0 or
							// below would index out of range.
							return if (retryAttempt <= delays.size) delays[retryAttempt - 1] else 500L
						}
						
						try {
							// MAX_IMMEDIATE_RETRIES counts retries after the first try, so up to
							// six immediate submissions run before a WorkManager job is queued.
							Timber.tag(TAG).d("Submitting purchase to server (Attempt ${attempt + 1}/${MAX_IMMEDIATE_RETRIES + 1})")
							
							// 1. Save the pending record to Room before attempting submission; it
							// replaces an earlier record of this purchase token.
							// Room is a local database, so this does not need network connectivity
							pendingPurchaseRepository.savePendingPurchase(purchase)
							
							// 2. Submit to server
							Timber.tag(TAG).d("Calling submitPurchaseUseCase.invoke()")
							val result = submitPurchaseUseCase(purchaseRequest)
								.first { it !is RequestState.Loading && it !is RequestState.Idle }
							Timber.tag(TAG).d("Purchase submission result received: $result")
							
							when (result) {
								is RequestState.Success -> {
									Timber.tag(TAG).d("✅ SUCCESS: Purchase submitted successfully!")
									Timber.tag(TAG).d("Response body: ${result.data}")
									
									// Refresh user info first to get updated backup service level
									Timber.tag(TAG).d("Refreshing user info - isNewSubscription: true")
									refreshUserInfoAfterAcknowledge()
									
									// Hide ads optimistically
									Timber.tag(TAG).i("Hiding ads optimistically after purchase acknowledgment")
									// Ads are hidden before the Play acknowledgement completes.
									// The acknowledgement callback hides them again on success.
									AdsConfig.hideAdsOptimistically()
									
									// Notify UI of success after user info refresh completes
									_billingState.value = BillingState.PurchaseSuccess(purchase)
									
									// The server has it: drop the pending record
									pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
									
									// Now acknowledge with Google Play
									acknowledgePurchase(purchase)
								}
								
								is RequestState.Error -> {
									Timber.tag(TAG).e("❌ FAILED: Purchase submission failed - Error: ${result.message}")
									Timber.tag(TAG).e("HTTP Code: ${result.httpStatus}, Details: ${result.errorCode}")
									
									// Use getUserInfo as the source of truth from the backend.
									Timber.tag(TAG).w("Purchase submission failed. Checking backend user info to see if entitlements were granted anyway...")
									try {
										val userInfoResult = getUserInfoUseCase()
										if (userInfoResult is RequestState.Success) {
											// A missing plan or plan name counts as "free". Any other
											// value is taken as proof that the server granted the
											// purchase, and the purchase is then acknowledged even
											// though the submission failed.
											val backupServiceLevel = userInfoResult.data.data?.user?.plan?.planName?.lowercase() ?: "free"
											if (backupServiceLevel != "free") {
												Timber.tag(TAG).i("User is no longer free! Server side successfully processed the purchase. Acknowledging.")
												
												refreshUserInfoAfterAcknowledge()
												acknowledgePurchase(purchase)
												_billingState.value = BillingState.PurchaseSuccess(purchase)
												pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
												return@launch
											} else {
												Timber.tag(TAG).w("User is still free. Proceeding with retry/failure handling.")
											}
										}
									} catch (e: Exception) {
										Timber.tag(TAG).e(e, "Failed to check user info after failed purchase submission")
									}
									
									// Check if this is actually a duplicate purchase (another device already submitted it)
									// Look for specific duplicate indicators in the error details
									val errorDetails = result.errorCode ?: ""
									val errorMessage = result.message ?: ""
									
									// Treat strong duplicate markers in the error details as duplicates
									val isDuplicate = errorDetails.contains("duplicate", ignoreCase = true) ||
													errorDetails.contains("already been processed", ignoreCase = true) ||
													errorDetails.contains("already linked to your account", ignoreCase = true) ||
													errorDetails.contains("belongs to another user", ignoreCase = true)
									
									Timber.tag(TAG).d("Error analysis - IsDuplicate: $isDuplicate, Details: $errorDetails")
									
									if (isDuplicate) {
										Timber.tag(TAG).w("⚠️ DUPLICATE DETECTED - Purchase already exists, canceling retries")
										
										// Use the server's message for specific collision cases
										val specificMessage = when {
											errorDetails.contains("belongs to another user") ->
												context.getString(R.string.purchase_error_belongs_another_user)
											errorDetails.contains("already been processed") -> errorMessage
											else -> context.getString(R.string.purchase_warning_duplicate_already_linked)
										}
										_billingState.value = BillingState.Warning(specificMessage)
										
										// Acknowledge the duplicate purchase
										try {
											acknowledgePurchase(purchase)
											
											Timber.tag(TAG).d("Refreshing user info after duplicate acknowledge")
											refreshUserInfoAfterAcknowledge()
											
											// Hide ads optimistically for duplicate purchases as well
											Timber.tag(TAG).i("Hiding ads optimistically after duplicate purchase acknowledgment")
											AdsConfig.hideAdsOptimistically()
											
											// Clear from pending purchases since it already exists on server
											pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
										} catch (e: Exception) {
											Timber.tag(TAG).e(e, "Failed to acknowledge duplicate purchase")
										}
										return@launch
									}
									
									// Classify error for non-duplicate errors
									val errorType = errorClassifier.classifyError(result.exception, result.httpStatus, result.errorCode)
									Timber.tag(TAG).d("Error classified as: $errorType")
									
									when (errorType.type) {
										PurchaseErrorType.RETRYABLE_ERROR -> {
											// Network errors, server unavailable, 5xx, 401/403, rate-limit
											if (attempt < MAX_IMMEDIATE_RETRIES) {
												// Short immediate retry
												delay(500)
												attempt++
												attemptSubmit()
											} else {
												// Exhausted immediate retries -> enqueue WorkManager
												Timber.tag(TAG).d("Exhausted MainThread retries, enqueuing WorkManager")
												_billingState.value = BillingState.PendingValidation(
													context.getString(R.string.premium_purchase_queued_message)
												)
												
												persistPurchaseOrShowError(purchase, errorType, result)
											}
										}
										
										// Fatal results are still acknowledged with Google Play.
										// They are also removed from the pending store, so a later
										// launch does not resubmit them.
										PurchaseErrorType.INVALID_PURCHASE, PurchaseErrorType.DUPLICATE_PURCHASE, PurchaseErrorType.ACCOUNT_SUSPENDED,
										PurchaseErrorType.ACCOUNT_DELETED, PurchaseErrorType.ACCOUNT_EXPIRED, PurchaseErrorType.USER_NOT_FOUND,
										PurchaseErrorType.INVALID_PRODUCT, PurchaseErrorType.TRANSACTION_IN_USE -> {
											// Permanent/fatal errors -> stop retries and show UI
											// Acknowledge and delete from pending purchases to avoid getting stuck
											Timber.tag(TAG).e("Fatal error or duplicate, stopping retries and acknowledging purchase")
											val errorMsg = result.message ?: "Purchase validation failed"
											_billingState.value = BillingState.Error(errorMsg)
											
											try {
												acknowledgePurchase(purchase)
												
												// Refresh user info on fatal errors to get actual state from server
												Timber.tag(TAG).d("Refreshing user info after fatal error acknowledge")
												refreshUserInfoAfterAcknowledge()
												
												// Clear from pending purchases to avoid getting stuck in retry loop
												pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
											} catch (e: Exception) {
												Timber.tag(TAG).e(e, "Failed to acknowledge purchase after fatal error")
											}
											
											// Show appropriate message to user
											_billingState.value = BillingState.Warning(
												context.getString(R.string.purchase_warning_already_processed)
											)
										}
										
										PurchaseErrorType.CONCURRENT_PURCHASE -> {
											// Retry queue logic
											if (attempt < MAX_IMMEDIATE_RETRIES) {
												_billingState.value = BillingState.PendingValidation(
													context.getString(R.string.premium_purchase_queued_message)
												)
												
												// attempt is 0 to 4 here, so the argument is 1 to 5
												// and always maps to a 500 ms entry.
												val delayMs = getRetryDelayForAttempt(attempt + 1)
												delay(delayMs)
												attempt++
												attemptSubmit()
											} else {
												// Exhausted immediate retries -> enqueue WorkManager
												Timber.tag(TAG).d("Exhausted MainThread retries, enqueuing WorkManager")
												_billingState.value = BillingState.PendingValidation(
													context.getString(R.string.premium_purchase_queued_message)
												)
												
												persistPurchaseOrShowError(purchase, errorType, result)
											}
										}
										
										// UNKNOWN follows the RETRYABLE timing but emits no state
										// until the immediate retries run out.
										PurchaseErrorType.UNKNOWN_ERROR -> {
											// Unknown errors: Default to retryable
											Timber.tag(TAG).w("Unknown error type, defaulting to retryable")
											if (attempt < MAX_IMMEDIATE_RETRIES) {
												val delayMs = getRetryDelayForAttempt(attempt + 1)
												delay(delayMs)
												attempt++
												attemptSubmit()
											} else {
												Timber.tag(TAG).d("Exhausted MainThread retries, enqueuing WorkManager")
												_billingState.value = BillingState.PendingValidation(
													context.getString(R.string.premium_purchase_queued_message)
												)
												
												persistPurchaseOrShowError(purchase, errorType, result)
											}
										}
									}
								}
								
								is RequestState.Loading, RequestState.Idle -> {
									Timber.tag(TAG).d("Purchase submission still loading")
								}
							}
						} catch (e: Exception) {
							Timber.tag(TAG).e(e, "❌ EXCEPTION: Purchase submission threw exception")
							Timber.tag(TAG).e("Exception message: ${e.message}")
							Timber.tag(TAG).e("Exception stacktrace:", e)
							
							// Handle network exceptions - check entitlements before giving up
							when (e) {
								is java.io.IOException, is java.net.SocketTimeoutException, is java.net.UnknownHostException -> {
									Timber.tag(TAG).d("Network exception on attempt ${attempt + 1}: ${e.message}")
									
									// Before retrying, check if server processed the purchase despite the network error
									if (attempt == 0) {
										// Only check on first attempt
										Timber.tag(TAG).d("Checking getUserInfo() as safety net before retrying purchase submission")
										try {
											val userInfoResult = getUserInfoUseCase()
											if (userInfoResult is RequestState.Success) {
												val backupServiceLevel = userInfoResult.data.data?.user?.plan?.planName?.lowercase() ?: "free"
												if (backupServiceLevel != "free") {
													Timber.tag(TAG).i("Purchase already processed successfully despite network error. Acknowledging.")
													
													refreshUserInfoAfterAcknowledge()
													
													// Acknowledge since server already has it
													acknowledgePurchase(purchase)
													_billingState.value = BillingState.PurchaseSuccess(purchase)
													
													// The server has it: drop the pending record
													pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
													return@launch
												}
											}
										} catch (statusCheckException: Exception) {
											Timber.tag(TAG).w(statusCheckException, "Status check failed, continuing with retry logic")
										}
									}
									
									// Transition to PendingRetry and retry
									_billingState.value = BillingState.PendingRetry
									
									attempt++
									attemptSubmit()
								}
								else -> {
									Timber.tag(TAG).e(e, "Unexpected exception during purchase submission")
									
									// Check if this is actually a duplicate error before marking transaction as failed
									val errorMessage = e.message ?: ""
									// This message check also accepts "already exist", which the
									// error-details check above does not. If acknowledgement
									// throws here, execution continues to the status check below.
									if (errorMessage.contains("already been processed", ignoreCase = true) ||
										errorMessage.contains("already linked to your account", ignoreCase = true) ||
										errorMessage.contains("already exist", ignoreCase = true) ||
										errorMessage.contains("duplicate", ignoreCase = true)) {
										
										Timber.tag(TAG).w("Exception appears to be duplicate error - acknowledging purchase")
										
										// Acknowledge the duplicate purchase
										try {
											acknowledgePurchase(purchase)
											_billingState.value = BillingState.Warning(
												context.getString(R.string.purchase_warning_already_processed)
											)
											
											Timber.tag(TAG).d("Refreshing user info after exception-based duplicate acknowledge")
											refreshUserInfoAfterAcknowledge()
											
											// Hide ads optimistically for duplicate purchases caught in exceptions
											Timber.tag(TAG).i("Hiding ads optimistically after duplicate purchase exception acknowledgment")
											AdsConfig.hideAdsOptimistically()
											
											// Clear from pending purchases
											pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
											return@launch
										} catch (ackException: Exception) {
											Timber.tag(TAG).e(ackException, "Failed to acknowledge duplicate purchase after exception")
										}
									}
									
									// For non-duplicate exceptions, check whether the purchase was actually processed
									Timber.tag(TAG).d("Attempting cloud status verification as last resort")
									try {
										val userInfoResult = getUserInfoUseCase()
										if (userInfoResult is RequestState.Success) {
											val backupServiceLevel = userInfoResult.data.data?.user?.plan?.planName?.lowercase() ?: "free"
											// If the server still reports "free", the local row is
											// deleted and the purchase is acknowledged anyway,
											// ending recovery for it.
											if (backupServiceLevel != "free") {
												Timber.tag(TAG).i("Purchase was already processed by server! Acknowledging and moving to success state.")
												
												refreshUserInfoAfterAcknowledge()
												
												// Acknowledge since server already has it
												acknowledgePurchase(purchase)
												_billingState.value = BillingState.PurchaseSuccess(purchase)
												
												// The server has it: drop the pending record
												pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
												return@launch
											} else {
												Timber.tag(TAG).w("Purchase not processed by server. Discarding from recovery queue.")
												_billingState.value = BillingState.Error(context.getString(R.string.billing_failed_to_process_premium))
												// Remove from local DB and acknowledge with Google
												pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
												try {
													acknowledgePurchase(purchase)
												} catch (ackException: Exception) {
													Timber.tag(TAG).e(ackException, "Failed to acknowledge purchase during cleanup")
												}
												return@launch
											}
										}
									} catch (statusCheckException: Exception) {
										Timber.tag(TAG).w(statusCheckException, "Both submission and cloud audit failed")
									}
									
									// As last resort, move to the recovery status screen
									_billingState.value = BillingState.ProcessingStatus
								}
							}
						}
					}
				}
				
				attemptSubmit()
			} else {
				// An already acknowledged purchase is reported as success without contacting the
				// server.
				Timber.tag(TAG).d("Purchase already acknowledged")
				_billingState.value = BillingState.PurchaseSuccess(purchase)
			}
		}
	}
	
	/**
	 * Acknowledges purchase with Google Play, retrying on failure.
	 */
	internal fun acknowledgePurchase(purchase: Purchase) {
		Timber.tag(TAG).d("Acknowledging purchase with Google Play: ${purchase.purchaseToken}")
		
		var attempt = 0
		
		fun attemptAcknowledge() {
			val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.purchaseToken)
				.build()
			
			billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					Timber.tag(TAG).i("Purchase acknowledged successfully with Google Play")
					
					// Remove the local pending record for this product
					coroutineScope.launch {
						removePendingPurchaseAfterAcknowledge(purchase)
					}
					
					// Emit success state
					_billingState.value = BillingState.PurchaseSuccess(purchase)
					
					// Hide ads optimistically immediately for premium purchases.
					Timber.tag(TAG).i("Hiding ads optimistically after purchase acknowledgment")
					AdsConfig.hideAdsOptimistically()
					
					// Notify the refresh callback so the UI picks up the new subscription state
					coroutineScope.launch {
						onUserInfoRefreshed?.let {
							Timber.tag(TAG).d("Refreshing user info after purchase via callback")
							// Run on main thread since the callback may update UI
							withContext(Dispatchers.Main) {
								it()
							}
						}
					}
					
					// Fetch the updated backup service level from the backend
					coroutineScope.launch {
						try {
							val result = getUserInfoUseCase()
							when (result) {
								is RequestState.Success -> {
									Timber.tag(TAG).d("User info refreshed directly after purchase")
								}
								is RequestState.Error -> {
									Timber.tag(TAG).w("Failed to refresh user info: ${result.message}")
								}
								is RequestState.Loading, RequestState.Idle -> {}
							}
						} catch (e: Exception) {
							Timber.tag(TAG).w(e, "Failed to refresh user info directly")
						}
					}
				} else {
					val debugMessage = billingResult.debugMessage
					Timber.tag(TAG).e("Failed to acknowledge purchase with Google Play: $debugMessage")
					
					// On failure there are up to three retries, at 2 s, 4 s and 8 s
					// (RETRY_DELAYS_MS[0..2]), so Google Play is called at most four times. After
					// that the raw debug message becomes the error state.
					if (attempt < 3) {
						attempt++
						val delayMs = RETRY_DELAYS_MS.getOrElse(attempt - 1) { 2000L }
						Timber.tag(TAG).d("Retrying purchase acknowledgment (attempt $attempt) in ${delayMs}ms")
						
						coroutineScope.launch {
							delay(delayMs)
							attemptAcknowledge()
						}
					} else {
						_billingState.value = BillingState.Error(debugMessage)
					}
				}
			}
		}
		
		attemptAcknowledge()
	}
	
	fun mapToStoreProduct(productDetails: ProductDetails): StoreProduct {
		Timber.tag(TAG).d("DEBUG_FEATURES: Mapping ProductDetails to StoreProduct: ${productDetails.productId}")
		Timber.tag(TAG).d("DEBUG_FEATURES: Product description: ${productDetails.description}")
		
		// The card shows the first offer's first phase. This need not be the offer that
		// launchBillingFlow selects.
		val subscriptionOffer = productDetails.subscriptionOfferDetails?.firstOrNull()
		val pricingPhase = subscriptionOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
		
		// Log the raw product details for debugging pricing issues
		Timber.tag(TAG).d("""
			Product Details for mapping:
			ID: ${productDetails.productId}
			Name: ${productDetails.name}
			Description: ${productDetails.description}
			Offer Details: ${subscriptionOffer != null}
			Pricing Phases: ${pricingPhase != null}
			Formatted Price: ${pricingPhase?.formattedPrice}
			Price Amount: ${pricingPhase?.priceAmountMicros}
			Currency Code: ${pricingPhase?.priceCurrencyCode}
		""".trimIndent())
		
		val subscriptionId = subscriptionOffer?.basePlanId ?: ""
		// Only base plan IDs containing "monthly" count as monthly. Every other ID, including an
		// empty one, is treated as yearly.
		val isMonthly = subscriptionId.contains("monthly", ignoreCase = true)
		
		// Map known currency codes to symbols, otherwise use the code as is
		val currencyCode = pricingPhase?.priceCurrencyCode?.uppercase() ?: ""
		// Only USD, EUR and GBP get symbols. Any other currency shows its code as Play returned
		// it, or "" when there is no pricing phase.
		val currencySymbol = when (currencyCode) {
			"USD" -> "$"
			"EUR" -> "€"
			"GBP" -> "£"
			else -> pricingPhase?.priceCurrencyCode ?: ""
		}
		
		return StoreProduct(
			id = productDetails.productId,
			title = productDetails.name,
			description = productDetails.description,
			price = pricingPhase?.formattedPrice ?: "",
			rawPrice = pricingPhase?.priceAmountMicros?.toString() ?: "",
			currencyCode = pricingPhase?.priceCurrencyCode ?: "",
			currencySymbol = currencySymbol,
			hasDiscount = false,
			discountPrice = null,
			discountPercentage = null,
			offerPeriod = if (isMonthly) "Monthly" else "Yearly",
			type = if (isMonthly) "monthly" else "yearly",
			features = parseProductFeatures(productDetails.description, isMonthly),
			isPopular = false,
			isBestValue = false
		)
	}
	
	private fun parseProductFeatures(description: String, isMonthly: Boolean): List<String> {
		Timber.tag(TAG).d("DEBUG_FEATURES: parseProductFeatures called with description: '$description', isMonthly: $isMonthly")
		
		val features = mutableListOf<String>()
		
		// Strategy: Break description into meaningful chunks
		// Look for common separators like •, -, newline, or parse by natural breaks
		when {
			// The first separator found wins: bullet, then dash, then newline, then periods. Any
			// '-' in the text, even inside a word, selects the dash split. For example, "Premium •
			// Unlimited backup • Auto sync" drops "Premium" and yields two features.
			description.contains("•") -> {
				// Most structured: bullet points
				features.addAll(description
					.split("•")
					.drop(1) // Drop title part
					.map { it.trim() }
					.filter { it.isNotEmpty() && it.length <= 50 }
					.take(5) // Maximum 5 features
				)
			}
			description.contains("-") -> {
				// Second most structured: dash separators
				features.addAll(description
					.split("-")
					.drop(1) // Drop title part
					.map { it.trim() }
					.filter { it.isNotEmpty() && it.length <= 50 }
					.take(5) // Maximum 5 features
				)
			}
			description.contains("\n") -> {
				// Third strategy: Split by newlines
				features.addAll(description
					.split("\n")
					.map { it.trim() }
					.filter { it.isNotEmpty() && it.length <= 50 && !it.contains("subscription", ignoreCase = true) }
					.take(5) // Maximum 5 features
				)
			}
			else -> {
				// Fallback: Parse by natural breaks (periods)
				if (description.length <= 50) {
					// If description is short, use it directly
					features.add(description.trim())
				} else {
					// Split by periods but limit to make features
					features.addAll(description
						.split(".")
						.take(3) // Take max 3 sentences
						.map { it.trim() }
						.filter { it.isNotEmpty() && it.length <= 50 }
					)
				}
			}
		}
		
		// If parsing produced very few features, use structured fallback
		if (features.isEmpty() || features.size < 2) {
			Timber.tag(TAG).d("Using fallback features due to insufficient parsed features")
			return listOfNotNull(
				context.getString(R.string.billing_feature_unlimited_backup),
				context.getString(R.string.billing_feature_automatic_sync),
				context.getString(R.string.billing_feature_priority_support),
				if (isMonthly) context.getString(R.string.billing_feature_monthly_billing) else context.getString(R.string.billing_feature_save_yearly)
			)
		}
		
		// Add subscription-specific features if we have room
		if (!isMonthly && features.none { it.contains("save", ignoreCase = true) }) {
			features.add(context.getString(R.string.billing_feature_save_yearly_plan))
		}
		
		// Cap total features at 4
		Timber.tag(TAG).d("DEBUG_FEATURES: Final parsed features: $features")
		val limitedFeatures = features.take(4)
		Timber.tag(TAG).d("DEBUG_FEATURES: Returning features (limited to 4): $limitedFeatures")
		
		return limitedFeatures
	}
	
	fun queryExistingPurchases() {
		Timber.tag(TAG).d("Querying existing purchases")
		
		val params = QueryPurchasesParams.newBuilder()
			.setProductType(BillingClient.ProductType.SUBS)
			.build()
		
		billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
			Timber.tag(TAG).d("Existing purchases query completed - Response code: ${billingResult.responseCode}")
			
			when (billingResult.responseCode) {
				BillingClient.BillingResponseCode.OK -> {
					Timber.tag(TAG).d("Found ${purchases.size} existing purchases")
					purchases.forEach { purchase ->
						Timber.tag(TAG).d("""
							Existing Purchase:
							Token: ${purchase.purchaseToken}
							Products: ${purchase.products}
							State: ${purchase.purchaseState}
							Acknowledged: ${purchase.isAcknowledged}
						""".trimIndent())
					}
					// Every returned subscription goes through handlePurchase, so unacknowledged
					// ones are submitted again and acknowledged ones are reported as success.
					purchases.forEach { purchase ->
						handlePurchase(purchase)
					}
				}
				else -> {
					Timber.tag(TAG).e("Failed to query existing purchases: ${billingResult.debugMessage}")
					_billingState.value = BillingState.Error(context.getString(R.string.billing_google_play_error))
				}
			}
		}
	}
	
	fun reconnect() {
		Timber.tag(TAG).d("Reconnecting billing service")
		// Both fields are cleared so neither the attempt cap nor the 2000 ms throttle blocks this
		// explicit call.
		connectionRetryCount = 0
		lastConnectionAttempt = 0
		startConnection()
	}
}
