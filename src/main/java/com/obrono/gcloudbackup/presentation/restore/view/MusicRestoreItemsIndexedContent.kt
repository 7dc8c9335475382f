/*
 * Renders one music restore entry as a TreeItemCard for a given list index. The selection flags
 * come from the current MusicRestoreUiState, and the click, menu and long-press handlers are
 * action objects kept across recompositions with remember.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

// Content of one music entry inside a month group of the restore list.
class MusicRestoreItemsIndexedContent(
    private val items: List<Any?>,
    private val monthGroup: MonthGroup,
    private val uiState: State<MusicRestoreUiState>,
    private val viewModel: MusicRestoreViewModel,
    private val selectedMusic: MutableState<Any?>,
    private val showMusicActionsBottomSheet: MutableState<Any?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The entry at index must be a RestoreItem, or the cast throws.
        val item = items[index] as RestoreItem
        // Last is judged by the month group's size, so with 5 group items only index 4 gives true.
        val isLast = index == monthGroup.items.size - 1
        // Reading uiState.value during composition makes this card recompose when the UI state
        // changes.
        val isSelected = uiState.value.selectedItemIds.contains(item.id)
        val isMultiSelectionMode = uiState.value.isMultiSelectionMode
        TreeItemCard(
            item = item,
            isTreeItemLast = isLast,
            isSelected = isSelected,
            isMultiSelectionMode = isMultiSelectionMode,
            onClick = remember(uiState, viewModel, item) {
                // The action gets the State holder itself, so it can read the state current at
                // click time.
                MusicRestoreItemClickAction(
                    viewModel = viewModel,
                    item = item,
                    uiStateProvider = uiState,
                    selectedMusic = selectedMusic,
                    showMusicActionsBottomSheet = showMusicActionsBottomSheet
                )
            },
            onMenuClick = remember(viewModel, item) {
                // Built again only when viewModel or item changes; otherwise the same instance is
                // reused.
                MusicRestoreItemMenuAction(
                    viewModel = viewModel,
                    item = item
                )
            },
            onLongClick = remember(viewModel, item) {
                MusicRestoreItemLongPressAction(
                    viewModel = viewModel,
                    item = item
                )
            }
        )
    }
}
