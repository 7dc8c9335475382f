/*
 * Shows a four-column lazy grid of grouped faces for unmerging: three full-width rows (header,
 * info banner and a selection header) come first, then one cell per entry of uiState's
 * groupedFaces, then an optional full-width loading row. The class is itself a composable function
 * of BoxScope, so it can be passed wherever such a content lambda is expected.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesViewModel

/**
 * Every input is fixed when the object is built, and the selection header receives allSelected
 * from here.
 */
internal class UnmergeFacesGridContent(
    private val gridState: LazyGridState,
    private val uiState: State<UnmergeFacesUiState>,
    private val isDark: Boolean,
    private val accentColor: Long,
    private val infoBgColor: Long,
    private val infoTextColor: Long,
    private val allSelected: Boolean,
    private val viewModel: UnmergeFacesViewModel,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // With Fixed(4), 10 faces fill face rows of 4, 4 and 2 cells below the three spanning
        // rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    UnmergeFacesHeader(isDark, accentColor, uiState)
                }
                item(span = { GridItemSpan(maxLineSpan) }) {
                    UnmergeFacesInfoBanner(infoBgColor, infoTextColor)
                }
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // Color(accentColor) reads the Long as a packed ARGB value for this item only,
                    // while the other items receive the raw Long.
                    UnmergeFacesHeaderItem(allSelected, viewModel, uiState, Color(accentColor))
                }

                // The list is read once so keys and items come from the same snapshot
                val groupedFaces = uiState.value.groupedFaces
                items(
                    count = groupedFaces.size,
                    key = UnmergeFacesItemKey({ it.id }, groupedFaces),
                    contentType = UnmergeFacesItemContentType(UnmergeFacesDefaultKey, groupedFaces)
                ) { index ->
                    UnmergeFacesItemContent(groupedFaces, index, viewModel, uiState)
                }

                if (uiState.value.isLoadingMore) {
                    // This row appears after the last face only while isLoadingMore is true, and
                    // it spans all four columns.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        UnmergeFacesLoadingItem(accentColor)
                    }
                }
            },
        )
    }
}
