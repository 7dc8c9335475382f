/*
 * Shows the people grid inside a pull-to-refresh box, built from the current people UI state and
 * the view model's click handlers. The caller supplies the view model, grid scroll state and UI
 * state holder, then calls invoke with the box's scope.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obrono.gcloudbackup.presentation.ai.components.FilteredPeopleGrid
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleViewModel

// Grid content of the people screen's pull-to-refresh box.
internal class PeopleGridSlot(
    private val viewModel: PeopleViewModel,
    private val gridState: LazyGridState,
    private val uiState: State<PeopleUiState>,
) {
    @Composable
    fun invoke(boxScope: BoxScope) {
        with(boxScope) {
            // Reading the State value here subscribes this composition to it, so the grid
            // recomposes whenever the UI state changes.
            val state = uiState.value

            // Remembering the handler keyed on viewModel keeps the same function reference across
            // recompositions. A new reference is made only when the view model changes.
            val onPersonClick = remember(viewModel) { viewModel::onPersonClick }
            val onPersonLongClick = remember(viewModel) { viewModel::onPersonLongClick }

            FilteredPeopleGrid(
                state.persons,
                state.searchQuery,
                state.isSelectionMode,
                state.selectedPersonIds,
                onPersonClick,
                onPersonLongClick,
                Modifier.Companion.fillMaxSize(),
                gridState,
                state.isLoadingMore,
            )
        }
    }
}
