/*
 * Draws the data-selection screen body: a scrollable column with the storage header and data
 * sections, a full-width surface filled by DataSelectionSurfaceContent, an optional ad banner, and
 * overlays for permission dialogs, errors, a free-trial drawer and a purchase spinner. Each
 * invocation reads uiState, adState, showBottomBar and shouldShowAds, so the layout recomposes as
 * those State holders change. User actions go back through DataSelectionViewModel (dismissing
 * dialogs, starting a trial purchase, saving selections) and DataSelectionAdViewModel, and
 * permission requests go out through the activity result launchers passed in. The trial drawer is
 * fed by scanning the billing manager's products for the first offer whose opening pricing phase
 * costs nothing.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.ProductDetails
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.data_selection.components.StorageCapacityHeader
import com.obrono.gcloudbackup.presentation.data_selection.components.TrialOfferDrawer
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdViewModel
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel
import com.obrono.gcloudbackup.ui.theme.ErrorRed
import kotlin.text.Regex
import kotlin.text.RegexOption
import timber.log.Timber

/**
 * Implements the composable function type taking PaddingValues, so an instance can be passed
 * wherever such content is expected. It keeps no state of its own: everything comes from the
 * constructor, and State values are read inside invoke so that changes trigger recomposition.
 */
internal class DataSelectionScreenContent(private val viewModel: DataSelectionViewModel,
                                          private val scrollState: ScrollState,
                                          private val showBack: Boolean,
                                          private val contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
                                          private val callLogsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
                                          private val callLogsSinglePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
                                          private val messagesPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
                                          private val activity: ComponentActivity?,
                                          private val uiState: State<DataSelectionUiState>,
                                          private val view: View,
                                          private val context: Context,
                                          private val adState: State<DataSelectionAdState>,
                                          private val adViewModel: DataSelectionAdViewModel,
                                          private val showBottomBar: MutableState<Boolean>,
                                          private val shouldShowAds: State<Boolean>
                ) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(innerPadding: PaddingValues) {

        // Box children are stacked in declaration order, so the main column is at the bottom, then
        // permission dialogs, the error card, the trial drawer and finally the loading overlay on
        // top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the scrolling part only the height left after the surface and
                // banner are measured, so those two stay fixed below the scrolled content.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scrollState)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top
                ) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // Storage Capacity Header
                    StorageCapacityHeader(
                        totalCapacity = uiState.value.userPlanSize,
                        usedCapacity = uiState.value.alreadyBackedUpSize,
                        selectedNewCapacity = uiState.value.newlySelectedSize,
                        planType = uiState.value.planType,
                        isFreePlan = uiState.value.isFreePlan,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The launchers and activity are handed down so the section rows can request
                    // permissions themselves; activity may be null.
                    DataSectionsContent(
                        uiState.value,
                        viewModel,
                        contactsPermissionLauncher,
                        callLogsPermissionLauncher,
                        callLogsSinglePermissionLauncher,
                        messagesPermissionLauncher,
                        activity
                    )

                    Spacer(modifier = Modifier.height(24.dp))
                }

                // The trailing this is the enclosing Column's ColumnScope, passed so the surface
                // content can use column-scoped modifiers.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.background,
                    shadowElevation = 0.dp,
                    content = DataSelectionSurfaceContent( view, context, uiState, viewModel, showBack, activity, adState, adViewModel, this))

                // The banner needs all three flags; with showBack false it never appears, whatever
                // the ad flags say.
                if (showBottomBar.value && shouldShowAds.value && showBack) {
                    StyledBottomBanner(modifier = Modifier.fillMaxWidth())
                }
            }

            // The queue is walked in reverse, so its first entry is composed last among the
            // dialogs.
            uiState.value.visiblePermissionDialogQueue
                .reversed()
                .forEach { permission ->
                    val provider: PermissionTextProvider = when (permission) {
                        Manifest.permission.READ_CONTACTS -> ContactsPermissionTextProvider(context)
                        Manifest.permission.READ_CALL_LOG -> CallLogsPermissionTextProvider(context)
                        // Any permission other than these three maps to no provider, and
                        // return@forEach skips it without drawing a dialog.
                        Manifest.permission.READ_SMS -> MessagesPermissionTextProvider(context)
                        else -> return@forEach
                    }

                    // isPermanentlyDeclined is true whenever the rationale check does not return
                    // true, which includes the case of a null activity.
                    PermissionDialog(
                        permissionTextProvider = provider,
                        isPermanentlyDeclined = activity?.shouldShowRequestPermissionRationale(permission) != true,
                        onDismiss = viewModel::dismissDialog,
                        onOkClick = {
                            viewModel.dismissDialog()
                            when (permission) {
                                "android.permission.READ_CONTACTS" -> {
                                    // Accepting the contacts dialog asks for both READ_CONTACTS
                                    // and WRITE_CONTACTS through the multi-permission launcher,
                                    // whereas call logs and SMS re-request only the single
                                    // permission shown.
                                    contactsPermissionLauncher.launch(
                                        arrayOf(
                                            Manifest.permission.READ_CONTACTS,
                                            Manifest.permission.WRITE_CONTACTS
                                        )
                                    )
                                }

                                "android.permission.READ_CALL_LOG" -> {
                                    // Uses the single-permission launcher, passing READ_CALL_LOG
                                    // again.
                                    callLogsSinglePermissionLauncher.launch(permission)
                                }

                                "android.permission.READ_SMS" -> {
                                    messagesPermissionLauncher.launch(permission)
                                }
                            }
                        },
                        onGoToAppSettingsClick = {
                            viewModel.dismissDialog()
                            Timber.d("DataSelectionScreen: Opening app settings for permission: $permission")
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.packageName, null)
                                )
                            )
                        }
                    )
                }

            // Shown only while error is non-null; the card sits at the bottom centre on a 10%
            // alpha ErrorRed background, and ErrorMessageContent is invoked with the card's
            // ColumnScope as receiver.
            uiState.value.error?.let {
                Card(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = ErrorRed.copy(alpha = 0.1f)
                    ),
                    content = { ErrorMessageContent(it).invoke(this) }
                )
            }

            // Trial Offer Drawer
            if (uiState.value.showTrialDrawer && uiState.value.trialOfferAvailable) {
                // Find the first product with a free trial offer
                val productsList = viewModel.billingManager.products.value
                // Keyed on the products list, so the scan runs again only when that list changes;
                // otherwise the cached Pair, or null, is reused across recompositions.
                val trialData = remember(productsList) {
                    var result: Pair<StoreProduct, Int>? = null

                    // Products are checked in list order and the outer loop breaks on the first
                    // match, so at most one product is chosen.
                    for (productDetail in viewModel.billingManager.products.value) {
                        // Products without subscription offer details, or with an empty list of
                        // them, are skipped.
                        val offerDetails = productDetail.subscriptionOfferDetails ?: continue
                        if (offerDetails.isEmpty()) continue

                        // Look for offer with FREE first phase
                        var freeTrialOffer: ProductDetails.SubscriptionOfferDetails? = null

                        // Only the first offer whose first pricing phase is priced at 0 micros is
                        // taken; later free offers of the same product are not examined.
                        for (offer in offerDetails) {
                            val phases = offer.pricingPhases.pricingPhaseList
                            if (phases.isEmpty()) continue

                            val firstPhase = phases[0]
                            if (firstPhase.priceAmountMicros == 0L) {
                                freeTrialOffer = offer
                                break
                            }
                        }

                        // If the chosen free offer has fewer than two phases, the whole product is
                        // skipped, even when another of its offers might qualify. For example,
                        // phases [free P7D, paid P1M at 1990000 micros] pass, while a lone free
                        // phase does not.
                        if (freeTrialOffer != null) {
                            val phases = freeTrialOffer.pricingPhases.pricingPhaseList
                            if (phases.size < 2) continue

                            val freePhase = phases[0]
                            if (freePhase.priceAmountMicros != 0L) {
                                Timber.w("DataSelection: First phase is not free (${freePhase.priceAmountMicros}), skipping")
                                // Will continue to next product
                                continue
                            }

                            // The free phase's billing period string is turned into a day count by
                            // extractDaysFromPeriod; the second phase supplies the paid price
                            // shown after the trial.
                            val days = extractDaysFromPeriod(freePhase.billingPeriod)
                            val paidPhase = phases[1]

                            Timber.d("DataSelection: Found FREE trial - Product: ${productDetail.productId}, Days: $days, Price: ${freePhase.formattedPrice}")

                            // Extract storage size from product title
                            val titleStorageRegex = Regex("""(\d+\s*(?:GB|TB|MB))""", RegexOption.IGNORE_CASE)
                            val productSize = titleStorageRegex.find(productDetail.title)?.value

                            // Paid-phase values fill the price fields: formatted price, micros as
                            // a string (1990000 becomes "1990000"), currency code and billing
                            // period. The free phase's formatted price and billing period come
                            // near the end, followed by the paid formatted price again.
                            val storeProduct = StoreProduct(
                                productDetail.productId,
                                productDetail.title,
                                productDetail.description,
                                paidPhase.formattedPrice,
                                paidPhase.priceAmountMicros.toString(),
                                paidPhase.priceCurrencyCode,
                                "",
                                false,
                                null,
                                null,
                                paidPhase.billingPeriod,
                                "monthly",
                                emptyList(),
                                false,
                                false,
                                freePhase.formattedPrice,
                                freePhase.billingPeriod,
                                paidPhase.formattedPrice
                            )

                            // Records the match and stops scanning this product's offers; the
                            // outer loop stops too, because result is set only here.
                            result = Pair(storeProduct, days)
                            break
                        }
                    }
                    result
                }

                // When no product qualifies, the drawer is not drawn, even though showTrialDrawer
                // and trialOfferAvailable are both true.
                if (trialData != null) {
                    val (storeProduct, trialDays) = trialData

                    // Does nothing when activity is null; the trailing Unit makes the lambda's
                    // type () -> Unit.
                    val onStartTrial = {
                        activity?.let {
                            viewModel.startTrialPurchase(it, storeProduct)
                        }
                        Unit
                    }

                    // Every branch first closes the drawer and then leads to saveSelections,
                    // either right away or from the ad's dismissal callback.
                    val onContinue: () -> Unit = {
                        viewModel.dismissTrialDrawer()
                        // Only show ad if not from auth
                        if (showBack) {
                            activity?.let {
                                Timber.d("DataSelection: Attempting to show interstitial ad on Continue with Free Plan")
                                Timber.d("DataSelection: Ad state before show - isLoaded: ${adState.value.isLoaded}, isLoading: ${adState.value.isLoading}")
                                // The callback saves the selections after the interstitial closes;
                                // the Boolean result tells whether showing began.
                                val adShown = adViewModel.showInterstitialAdOnClose(it) {
                                    Timber.d("DataSelection: Ad dismissed after Continue with Free Plan, calling saveSelections")
                                    viewModel.saveSelections()
                                }
                                Timber.d("DataSelection: Ad show result: $adShown")
                                // If the ad was not shown, the selections are saved at once
                                // instead of waiting for a callback.
                                if (!adShown) {
                                    Timber.d("DataSelection: Ad not shown, saving immediately")
                                    viewModel.saveSelections()
                                }
                            } ?: run {
                                Timber.d("DataSelection: No activity available, saving immediately")
                                viewModel.saveSelections()
                            }
                        } else {
                            // From auth flow, skip ad
                            Timber.d("DataSelection: Skipping ad show because isFromAuth = true (auth flow)")
                            // With showBack false no ad is attempted, matching the banner rule
                            // above.
                            viewModel.saveSelections()
                        }
                    }

                    val onDismiss: () -> Unit = {
                        viewModel.dismissTrialDrawer()
                    }

                    TrialOfferDrawer(
                        trialProduct = storeProduct,
                        trialDays = trialDays,
                        onStartTrial = onStartTrial,
                        onContinueFree = onContinue,
                        onDismiss = onDismiss
                    )
                }

            }

            // Purchase Loading Dialog
            if (uiState.value.isPurchaseLoading) {
                // Drawn last in the Box, this half-transparent black layer covers the whole screen
                // area while isPurchaseLoading is true, with the loading card centred on it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .clickable(enabled = false) { },
                    contentAlignment = Alignment.Center
                ) {
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                    ) {
                        PurchaseLoadingContent()
                    }
                }
            }
        }

    }


}
