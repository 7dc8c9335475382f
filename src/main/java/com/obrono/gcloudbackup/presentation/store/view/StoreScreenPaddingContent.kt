/*
 * Builds the store screen body from a single state holder. Each read of uiState.value happens
 * during composition, so any change to the state recomposes the content. A column stacks three
 * parts: a weighted product area chosen by error, loading and cache flags, a subscribe button
 * shown only for a selected product, and an optional ad banner. A dimming overlay is emitted after
 * the column. The subscribe tap goes through haptics and analytics to the view model's billing
 * flow. Callers must invoke this from composition and pass the scaffold's padding.
 */
package com.obrono.gcloudbackup.presentation.store.view

import android.app.Activity
import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreTab
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreUiState
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Scaffold content of the store screen: the product list (or its error/loading state),
 * the subscribe button, the optional bottom banner and the purchase-loading overlay.
 */
internal class StoreScreenPaddingContent(
    private val showTopBar: Boolean,
    private val uiState: State<StoreUiState>,
    private val colorScheme: ColorScheme,
    private val viewModel: StoreViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val fromLeftMenu: Boolean,
    private val activity: Activity?,
    private val showBottomBar: MutableState<Boolean>,
) {
    /**
     * Only the top inset of the scaffold padding is applied, and only when showTopBar is true.
     * Otherwise the content starts at 0 dp.
     */
    @Composable
    fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = if (showTopBar) paddingValues.calculateTopPadding() else 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Branch order matters. An error wins over every loading state. The loading and
            // prices-not-loaded cases show the shimmer only when there is no cached data. With
            // cached data the list is shown even while loading continues.
            when {
                uiState.value.error != null -> {
                    // On error the product area becomes an empty weighted spacer, which keeps the
                    // subscribe button and banner pushed to the bottom of the column.
                    Box(modifier = Modifier.weight(1f))
                }

                (uiState.value.isLoadingUserInfo || uiState.value.isLoadingProducts) &&
                    !uiState.value.hasCachedData -> {
                    ShimmerStoreContent()
                }

                (!uiState.value.billingPricesLoaded) &&
                    !uiState.value.hasCachedData -> {
                    // If billing prices are missing but cached data exists, this case is skipped
                    // and the list is rendered. For example, hasCachedData true with
                    // billingPricesLoaded false falls through to else.
                    ShimmerStoreContent()
                }

                else -> {
                    val tab = uiState.value.selectedTab
                    val monthly = uiState.value.monthlyProducts
                    val yearly = uiState.value.yearlyProducts

                    // The sort reruns only when the tab or either product list changes. Otherwise
                    // the same sorted list is reused across recompositions.
                    val sortedProducts = remember(tab, monthly, yearly) {
                        when (uiState.value.selectedTab) {
                            StoreTab.MONTHLY -> uiState.value.monthlyProducts
                            StoreTab.YEARLY -> uiState.value.yearlyProducts
                        }.sortedWith(ProductPriceComparator())
                    }

                    // A weight of 1f makes the list fill the height left over after the button and
                    // banner are measured.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(bottom = 16.dp),
                    ) {
                        item {
                            LoadingHeaderItem(uiState.value)
                        }

                        // The header is pinned at the top while the product rows scroll beneath
                        // it.
                        stickyHeader {
                            StickyProductHeader(
                                colorScheme = colorScheme,
                                viewModel = viewModel,
                                coroutineScope = coroutineScope,
                                context = context,
                                state = uiState.value
                            )
                        }

                        // When products reload while cached data is present, a single loading item
                        // replaces all product rows and the sticky header stays visible.
                        if (uiState.value.isLoadingProducts) {
                            item {
                                ProductsLoadingItem(colorScheme)
                            }
                        } else {
                            // Each key joins the tab name and the product id, for example
                            // "MONTHLY_" plus the id. The same id under both tabs therefore gets
                            // distinct keys.
                            items(
                                count = sortedProducts.size,
                                key = { index ->
                                    "${uiState.value.selectedTab.name}_${sortedProducts[index].id}"
                                },
                                contentType = { "store_product" }
                            ) { index ->
                                val productRow = remember(sortedProducts, context, viewModel) {
                                    // The row renderer is rebuilt only when the sorted list,
                                    // context or view model changes. Each item then renders its
                                    // own index through it.
                                    StoreScreenItemContent(sortedProducts, uiState, context, viewModel)
                                }
                                with(productRow) { invoke(index) }
                            }
                        }
                    }
                }
            }

            // The subscribe button exists only while a product is selected. With no selection,
            // nothing is emitted here.
            uiState.value.selectedProduct?.let { selectedProduct: StoreProduct ->
                val view: View = LocalView.current
                val activityForSubscribe = activity
                // The tap callback is remembered against its captured values, so the button
                // receives the same lambda until one of them changes.
                val onSubscribeTap: () -> Unit =
                    remember(view, context, activityForSubscribe, viewModel, selectedProduct) {
                        fun() {
                            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                            AnalyticsHelper.logButtonClick(context, "Screen Store - action - Subscribe")
                            // With a null activity the tap still gives haptic feedback and logs
                            // analytics, but no billing flow is started.
                            activityForSubscribe?.let { act ->
                                viewModel.launchBillingFlow(act, selectedProduct)
                            }
                        }
                    }
                Button(
                    onClick = onSubscribeTap,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorScheme.primary
                    )
                ) {
                    SubscribeButtonContent(colorScheme)
                }
            }

            // The banner needs all three conditions: the showBottomBar flag, the ads configuration
            // allowing ads, and the screen being opened from the left menu.
            if (showBottomBar.value && AdsConfig.shouldShowAds() && fromLeftMenu) {
                StyledBottomBanner(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )
            }
        }

        // The overlay is emitted as a sibling after the column rather than inside it. It fills the
        // available size with 30% black, and the progress indicator is centred on top.
        if (uiState.value.isPurchaseLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colorScheme.primary)
            }
        }
    }
}
