/*
 * Renders one row of a lazy store list: invoke looks up the product by index, marks it selected
 * when its id matches the selected product in the current UI state, and shows it in a padded Box
 * with a remembered click handler, followed by a spacer.
 */
package com.obrono.gcloudbackup.presentation.store.view

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreUiState
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreViewModel

class StoreScreenItemContent(
    private val items: List<StoreProduct>,
    private val uiState: State<StoreUiState>,
    private val context: Context,
    private val viewModel: StoreViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val product = items[index]
        val state = uiState.value
        // Matching is by id only, and a null selection leaves every row unselected.
        val isSelected = state.selectedProduct?.id == product.id
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The click handler is kept across recompositions while its inputs stay the same
            val onClick = remember(context, viewModel, product) {
                ProductClickHandler(context, viewModel, product)
            }
            ProductItem(
                product = product,
                isSelected = isSelected,
                onClick = onClick
            )
        }
        // The 12dp gap follows every row, the last one included.
        Spacer(Modifier.height(12.dp))
    }
}
