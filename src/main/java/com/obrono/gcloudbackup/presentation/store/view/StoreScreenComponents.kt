package com.obrono.gcloudbackup.presentation.store.view

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.presentation.store.components.StaticRibbonBadge
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreTab
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreUiState
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Plans in their display order; equal orders go by price, cheapest first.
 */
internal class ProductPriceComparator : Comparator<StoreProduct> {
    override fun compare(a: StoreProduct, b: StoreProduct): Int {
        val byOrder = a.displayOrder.compareTo(b.displayOrder)
        if (byOrder != 0) return byOrder
        val priceA = a.rawPrice.toDoubleOrNull() ?: Double.MAX_VALUE
        val priceB = b.rawPrice.toDoubleOrNull() ?: Double.MAX_VALUE
        return priceA.compareTo(priceB)
    }
}

/**
 * Tapping a plan selects it; buying is the subscribe button's job.
 */
internal class ProductClickHandler(
    private val context: Context,
    private val viewModel: StoreViewModel,
    private val product: StoreProduct
) : () -> Unit {
    override fun invoke() {
        AnalyticsHelper.logButtonClick(context, "Screen Store - action - Select ${product.id}")
        viewModel.selectProduct(product)
    }
}

@Composable
internal fun ProductItem(
    product: StoreProduct,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) colorScheme.primary else colorScheme.outline.copy(alpha = 0.3f)
        ),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) colorScheme.primaryContainer else colorScheme.surface
        )
    ) {
        Box {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = product.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = product.price,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = colorScheme.primary
                        )
                        val regular = product.regularPrice
                        if (regular != null && regular != product.price) {
                            Text(
                                text = regular,
                                style = MaterialTheme.typography.bodySmall,
                                textDecoration = TextDecoration.LineThrough
                            )
                        }
                    }
                }
                if (product.description.isNotEmpty()) {
                    Text(product.description, style = MaterialTheme.typography.bodyMedium)
                }
                product.features.forEach { feature ->
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
                        Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = colorScheme.primary)
                        Spacer(Modifier.width(8.dp))
                        Text(feature, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            when {
                product.isBestValue -> StaticRibbonBadge(
                    text = stringResource(R.string.store_best_value),
                    modifier = Modifier.align(Alignment.TopEnd)
                )
                product.isPopular -> StaticRibbonBadge(
                    text = stringResource(R.string.store_popular),
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }
        }
    }
}

/**
 * A thin bar over the list while cached products are refreshed in the background.
 */
@Composable
internal fun LoadingHeaderItem(state: StoreUiState) {
    if (state.isBackgroundRefreshing || state.isRefreshing) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    } else {
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Monthly and yearly tabs, each marked when one of its plans has an offer or a free trial.
 */
@Composable
internal fun StickyProductHeader(
    colorScheme: ColorScheme,
    viewModel: StoreViewModel,
    coroutineScope: CoroutineScope,
    context: Context,
    state: StoreUiState
) {
    TabRow(
        selectedTabIndex = state.selectedTab.ordinal,
        containerColor = colorScheme.background,
        contentColor = colorScheme.primary
    ) {
        StoreTab.entries.forEach { tab ->
            val hasOffer = when (tab) {
                StoreTab.MONTHLY -> state.hasMonthlyOffer
                StoreTab.YEARLY -> state.hasYearlyOffer
            }
            val hasTrial = when (tab) {
                StoreTab.MONTHLY -> state.isFreeTrialAvailableMonthly
                StoreTab.YEARLY -> state.isFreeTrialAvailableYearly
            }
            Tab(
                selected = state.selectedTab == tab,
                onClick = {
                    AnalyticsHelper.logButtonClick(context, "Screen Store - action - Tab ${tab.name}")
                    viewModel.selectTab(tab)
                },
                text = {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(
                                if (tab == StoreTab.MONTHLY) R.string.store_tab_monthly else R.string.store_tab_yearly
                            )
                        )
                        if (hasTrial) {
                            Text(stringResource(R.string.store_free_trial), style = MaterialTheme.typography.labelSmall)
                        } else if (hasOffer) {
                            Text(stringResource(R.string.store_special_offer), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            )
        }
    }
}

@Composable
internal fun ProductsLoadingItem(colorScheme: ColorScheme) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = colorScheme.primary)
    }
}

/**
 * Grey plan placeholders while nothing is known yet.
 */
@Composable
internal fun ShimmerStoreContent() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
        )
        repeat(3) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
            )
        }
    }
}

@Composable
internal fun RowScope.SubscribeButtonContent(colorScheme: ColorScheme) {
    Text(
        text = stringResource(R.string.store_subscribe),
        color = colorScheme.onPrimary,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}
