/*
 * Draws one face of the unmerge grid as a selectable avatar that is always in selection mode.
 * Whether it is selected comes from the ui state's selectedFaceIds, and both tap and long press
 * toggle that face's id through the view model.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.components.SelectablePersonAvatar
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesViewModel

@Composable
fun LazyGridItemScope.UnmergeFacesItemContent(
    items: List<Person>,
    index: Int,
    viewModel: UnmergeFacesViewModel,
    uiState: State<UnmergeFacesUiState>,
) {
    // index must lie within items, or this lookup throws.
    val item = items[index]
    val displayedItem = item
    val isSelected = item.id in uiState.value.selectedFaceIds
    SelectablePersonAvatar(
        person = displayedItem,
        isSelectionMode = true,
        isSelected = isSelected,
        onClick = remember(viewModel, item) { { viewModel.toggleSelection(item.id) } },
        onLongClick = remember(viewModel, item) { { viewModel.toggleSelection(item.id) } },
    )
}
